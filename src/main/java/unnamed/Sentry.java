package unnamed;

public final class Sentry extends Barrier {
  public int range;
  
  public Sentry(GameLevel paramGameLevel, SpriteSheet paramSpriteSheet, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5) {
    super(paramGameLevel, paramSpriteSheet, paramInt1, paramInt2, paramInt4, paramInt5, 0, 50000, (byte)1);
    this.range = paramInt3;
    setSequenceSimple(2);
  }
  
  /**
   * Starts sequence 1 only from sequences other than 0, 1 and 3.
   */
  public final void idle() {
    if (!isSequence(0) && !isSequence(1) && !isSequence(3)) setSequenceSimple(1); 
  }
  
  public final void onCollide(Sprite paramSprite) {
    super.onCollide(paramSprite);
    if (paramSprite == null) return; 
    Bounds bounds = paramSprite.bounds;
    if (!overlaps(bounds)) return; 
    if (paramSprite instanceof Player) {
      Object o = null;
      // A hit by the player switches sequence 3 to 0; other sequences ignore it.
      if (overlaps2(bounds)) if (isSequence(3)) setSequenceSimple(0);  
    } 
  }
}
