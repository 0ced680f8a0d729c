/*
 * A Barrier identified by id, which Trigger looks up through findElevator. It starts in sequence
 * 2, and idle moves it to 1 unless it is in 0, 1 or 3. A player overlapping both of its bounds
 * tests while it is in 3 sets it to 0.
 */
package unnamed;

public final class Sentry extends Barrier {
  public int id;
  
  public Sentry(GameLevel level, SpriteSheet sheet, int x, int y, int id, int direction, int distance) {
    super(level, sheet, x, y, direction, distance, 0, 50000, (byte)1);
    this.id = id;
    setSequenceSimple(2);
  }
  
  public final void idle() {
    if (!isSequence(0) && !isSequence(1) && !isSequence(3)) setSequenceSimple(1); 
  }
  
  public final void onCollide(Sprite other) {
    super.onCollide(other);
    if (other == null) return; 
    Bounds otherBounds = other.bounds;
    if (!overlaps(otherBounds)) return; 
    if (other instanceof Player) {
      if (overlaps2(otherBounds)) if (isSequence(3)) setSequenceSimple(0);  
    } 
  }
}
