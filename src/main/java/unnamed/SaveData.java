package unnamed;

/**
 * Settings record; a flag byte counts as on whenever it is nonzero.
 */
public final class SaveData {
  public int score;
  
  public int level;
  
  public byte lives;
  
  public byte musicOn;
  
  public byte vibrateOn;
  
  public SaveData() {}
  
  /**
   * musicOn is normalised to 0 or 1, but vibrateOn is stored exactly as given.
   */
  public SaveData(int paramInt1, int paramInt2, byte paramByte, boolean paramBoolean, byte paramByte1) {
    this.score = paramInt1;
    this.level = paramInt2;
    this.lives = paramByte;
    setMusicOn(paramBoolean);
    this.vibrateOn = paramByte1;
  }
  
  public final boolean getMusicOn() { return (this.musicOn != 0); }
  
  public final void setMusicOn(boolean paramBoolean) {
    if (paramBoolean) {
      this.musicOn = 1;
    } else {
      this.musicOn = 0;
    } 
  }
  
  public final void setVibrateOn(boolean paramBoolean) {
    if (paramBoolean) {
      this.vibrateOn = 1;
    } else {
      this.vibrateOn = 0;
    } 
  }
}
