package unnamed;

public final class Explosion extends Sprite {
  public int kind;
  
  public int lifetime;
  
  public Explosion(GameLevel paramGameLevel, SpriteSheet paramSpriteSheet, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
    super(paramGameLevel, paramSpriteSheet, paramInt1, paramInt2);
    this.sequences = new CellGrid(1);
    this.sequences.allocateStates(1);
    this.sequences.setStart(0, 0);
    this.sequences.setEnd(0, 0);
    // One sequence covering every frame of the sheet, from 0 to frameCount - 1.
    configure(0, 2, 0, paramSpriteSheet.frameCount - 1, 0, 0, true, 1, 0, 0);
    this.kind = paramInt3;
    this.lifetime = paramInt4;
    setSequenceSimple(0);
    this.skipBounds = true;
  }
  
  /**
   * Frames advance only after it has been drawn.
   */
  public final void updateFrame() {
    if (!this.drawn)
      return; 
    super.updateFrame();
  }
}
