package unnamed;

/**
 * The save record: the map to load, a restart point and a setting; a flag byte counts as on whenever it is nonzero.
 */
public final class SaveData {
  public int restartX;
  
  public int restartY;
  
  public byte map;
  
  public byte mapStart;
  
  public byte vibrateOn;
  
  public SaveData() {}
  
  /**
   * mapStart is normalised to 0 or 1, but vibrateOn is stored exactly as given.
   */
  public SaveData(int restartX, int restartY, byte map, boolean mapStart, byte vibrateOn) {
    this.restartX = restartX;
    this.restartY = restartY;
    this.map = map;
    setMapStart(mapStart);
    this.vibrateOn = vibrateOn;
  }
  
  public final boolean getMapStart() { return (this.mapStart != 0); }
  
  public final void setMapStart(boolean mapStart) {
    if (mapStart) {
      this.mapStart = 1;
    } else {
      this.mapStart = 0;
    } 
  }
  
  public final void setVibrateOn(boolean vibrateOn) {
    if (vibrateOn) {
      this.vibrateOn = 1;
    } else {
      this.vibrateOn = 0;
    } 
  }
}
