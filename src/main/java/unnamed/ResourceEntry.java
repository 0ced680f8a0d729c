/*
 * One resource index entry: a four-character key, a byte offset and length, and the number of the
 * .data file it came from.
 */
package unnamed;

public final class ResourceEntry {
  public String key;
  
  public int length;
  
  public int offset;
  
  public byte group;
}
