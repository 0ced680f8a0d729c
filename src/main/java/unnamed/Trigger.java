/*
 * A switch sprite that acts on the Sentry whose id equals targetId. activate calls that Sentry's
 * idle; if none is found it plays sequence 1, which updateFrame returns to 0 once it ends. It
 * animates only while drawn.
 */
package unnamed;

public final class Trigger extends Sprite {
  private int targetId;
  
  public Trigger(GameLevel level, SpriteSheet sheet, int x, int y, int targetId) {
    super(level, sheet, x, y);
    this.targetId = targetId;
    this.sequences = new CellGrid(2);
    this.sequences.allocateSteps(2);
    this.sequences.setStart(0, 0);
    this.sequences.setEnd(0, 0);
    this.sequences.setStart(1, 1);
    this.sequences.setEnd(1, 1);
    configure(0, 4, 0, 0, 0, 0, true, 1, 0, 40);
    configure(1, 20, 1, 1, 0, 0, true, 1, 0, 40);
    this.y += getHeight();
    this.x += getWidth();
    setSequenceSimple(0);
    this.skipBounds = true;
    this.visible = true;
  }
  
  public final void updateFrame() {
    if (!this.drawn)
      return; 
    super.updateFrame();
    if (this.ended && this.sequence == 1) setSequenceSimple(0); 
  }
  
  public final void activate() {
    Sentry sentry = this.map.findElevator(this.targetId);
    if (sentry == null) {
      setSequenceSimple(1);
      return;
    } 
    sentry.idle();
  }
}
