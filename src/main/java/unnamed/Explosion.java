/*
 * A sprite that plays every frame of its sheet as a single sequence and carries kind and amount
 * values for other code to read; it advances only while drawn and skips bounds.
 */
package unnamed;

public final class Explosion extends Sprite {
  public int kind;
  
  public int amount;
  
  public Explosion(GameLevel level, SpriteSheet sheet, int x, int y, int kind, int amount) {
    super(level, sheet, x, y);
    this.sequences = new CellGrid(1);
    this.sequences.allocateSteps(1);
    this.sequences.setStart(0, 0);
    this.sequences.setEnd(0, 0);
    configure(0, 2, 0, sheet.frameCount - 1, 0, 0, true, 1, 0, 0);
    this.kind = kind;
    this.amount = amount;
    setSequenceSimple(0);
    this.skipBounds = true;
  }
  
  public final void updateFrame() {
    if (!this.drawn)
      return; 
    super.updateFrame();
  }
}
