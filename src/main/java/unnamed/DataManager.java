/*
 * Builds a lookup table of packed resources and stores the game's save record. The constructor
 * reads the index headers of /01.data to /04.data, in that order, into one array of at most 35
 * entries. getOffset, getLength and getDataPath then find an entry by its four-character key.
 * saveData writes a SaveData as five text records into an RMS record store named after this class,
 * and loadData reads them back by record ID, so the two must keep the same record order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DataManager {
  private static DataManager instance = null;
  
  private ResourceEntry[] entries;
  
  private int entryCount = 0;
  
  /**
   * Written into the vibrateOn save field by setEnabled.
   */
  public boolean enabled = true;
  
  private RecordStore store;
  
  private String storeName;
  
  public DataManager() {
    this.entries = new ResourceEntry[35];
    loadFile((byte)1);
    loadFile((byte)2);
    loadFile((byte)3);
    loadFile((byte)4);
    this.storeName = getClass().getName() + "game";
  }
  
  public static final DataManager getInstance() {
    if (instance == null)
      instance = new DataManager(); 
    return instance;
  }
  
  /**
   * Example: a key indexed from group 3 gives "/03.data".
   */
  public final String getDataPath(String key) { return new StringBuffer().append("/0").append(findEntry(key).group).append(".data").toString(); }
  
  /**
   * Each header holds a 2-byte little-endian entry count, then for each entry a 4-byte key and a
   * little-endian 4-byte offset and length. Entries are appended after those of earlier files,
   * entryCount grows only after the loop finishes, and any exception is caught and ignored.
   */
  private void loadFile(byte group) {
    InputStream inputStream;
    try { 
      inputStream = getClass().getResourceAsStream(new StringBuffer().append("/0").append(group).append(".data").toString());
      short s = readShort(inputStream.read(), inputStream.read());
      for (int i = this.entryCount; i < this.entryCount + s; i++) {
        this.entries[i] = new ResourceEntry();
        byte[] arrayOfByte = new byte[4];
        new DataInputStream(inputStream).readFully(arrayOfByte);
        this.entries[i].key = new String(arrayOfByte);
        this.entries[i].offset = readInt(inputStream.read(), inputStream.read(), inputStream.read(), inputStream.read());
        this.entries[i].length = readInt(inputStream.read(), inputStream.read(), inputStream.read(), inputStream.read());
        this.entries[i].group = group;
      } 
      this.entryCount += s;
      inputStream.close();
      System.gc();
    } catch (Exception exception) {} }
  
  public final int getOffset(String key) { return findEntry(key).offset; }
  
  public final int getLength(String key) { return findEntry(key).length; }
  
  /**
   * A linear scan that returns the first entry whose key equals key, or null when none matches.
   */
  private ResourceEntry findEntry(String key) {
    byte b;
    int i;
    for (b = 0, i = this.entries.length; b < i; b++) {
      if (key.compareTo(this.entries[b].key) == 0) return this.entries[b]; 
    } 
    return null;
  }
  
  /**
   * Little-endian: bytes 0x2C and 0x01 give 0x012C = 300.
   */
  public static final short readShort(int b0, int b1) {
    return (short)(b0 + (b1 << 8));
  }
  
  /**
   * Little-endian over four bytes: 0x10, 0x02, 0, 0 give 528.
   */
  public static final int readInt(int b0, int b1, int b2, int b3) {
    return b0 + (b1 << 8) + (b2 + (b3 << 8) << 16);
  }
  
  public final void setEnabled(boolean enabled) {
    this.enabled = enabled;
    saveSound(enabled);
  }
  
  /**
   * Rewrites the whole save record, changing only vibrateOn to the current enabled value.
   */
  private void saveSound(boolean enabled) {
    SaveData saveData = loadData();
    saveData.setVibrateOn(this.enabled);
    saveData(saveData);
  }
  
  public final void saveData(SaveData saveData) {
    try {
      // When any record store exists this one is deleted and recreated, so the five addRecord
      // calls receive IDs 1 to 5 in the order loadData reads them.
      if (RecordStore.listRecordStores() != null) RecordStore.deleteRecordStore(this.storeName); 
      this.store = RecordStore.openRecordStore(this.storeName, true);
      String str1 = String.valueOf(saveData.restartX);
      String str2 = String.valueOf(saveData.restartY);
      String str3 = String.valueOf(saveData.map);
      String str4 = String.valueOf(saveData.mapStart);
      String str5 = String.valueOf(saveData.vibrateOn);
      this.store.addRecord(str1.getBytes(), 0, (str1.getBytes()).length);
      this.store.addRecord(str2.getBytes(), 0, (str2.getBytes()).length);
      this.store.addRecord(str3.getBytes(), 0, (str3.getBytes()).length);
      this.store.addRecord(str4.getBytes(), 0, (str4.getBytes()).length);
      this.store.addRecord(str5.getBytes(), 0, (str5.getBytes()).length);
    } catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    } finally {
      try {
        this.store.closeRecordStore();
      } catch (RecordStoreException recordStoreException) {
        recordStoreException.printStackTrace();
      } 
    } 
  }
  
  public final SaveData loadData() {
    SaveData saveData = null;
    try {
      // With no record store at all, the defaults (restart 0, 0, map 1, mapStart on, vibrateOn 0)
      // are written and returned.
      if (RecordStore.listRecordStores() == null) {
        saveData = new SaveData(0, 0, (byte)1, true, (byte)0);
        saveData(saveData);
        return saveData;
      } 
      this.store = RecordStore.openRecordStore(this.storeName, true);
      saveData = new SaveData();
      // Records 1 to 5 hold restartX, restartY, map, mapStart and vibrateOn as decimal text. A
      // failure after the object is created returns it with every field still zero; a failure
      // while opening returns null.
      int i = Integer.parseInt(new String(this.store.getRecord(1)));
      int j = Integer.parseInt(new String(this.store.getRecord(2)));
      byte b1 = Byte.parseByte(new String(this.store.getRecord(3)));
      byte b2 = Byte.parseByte(new String(this.store.getRecord(4)));
      byte b3 = Byte.parseByte(new String(this.store.getRecord(5)));
      saveData.restartX = i;
      saveData.restartY = j;
      saveData.map = b1;
      saveData.mapStart = b2;
      saveData.vibrateOn = b3;
    } catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    } catch (NumberFormatException numberFormatException) {
      numberFormatException.printStackTrace();
    } 
    try {
      this.store.closeRecordStore();
    } catch (RecordStoreException recordStoreException) {
      recordStoreException.printStackTrace();
    } 
    return saveData;
  }
}
