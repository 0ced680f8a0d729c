package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A zone with no image that acts when the player touches it, then removes itself.
 */
public final class ActionTrigger extends Sprite {

    /**
     * Possible action for the Action Trigger to perform
     */
    final public static byte EXIT_LEVEL = 1;
    final public static byte TOAST = 2;
    final public static byte CHECKPOINT = 3;
    public String text;
    public int value;

    /**
     * @param type  Type of operation to perform
     *              {@link #EXIT_LEVEL} Move to next level
     *              {@link #TOAST} Display text in toast popup
     *              {@link #CHECKPOINT} Store the player's position as the restart point
     * @param posX  X position {@link Sprite#x}
     * @param posY  Y position {@link Sprite#y}
     * @param value Level number to transfer to {@link #EXIT_LEVEL}
     */
    public ActionTrigger(int type, int posX, int posY, int value) {
        super(null, null, posX, posY);
        this.type = type;
        this.value = value;
        visible = true;
        active = false;
        this.bounds.left = x;
        this.bounds.right = x + GameLevel.TILE_WIDTH * 2;
        this.bounds.top = y;
        this.bounds.bottom = y + GameLevel.TILE_WIDTH * 2;
    }

    /**
     * Perform the specified game operation when touched by the player
     *
     * @param s Sprite to check against
     */
    public final void onCollide(Sprite s)
    {
        if (!(s instanceof Player)) {
            return;
        }
        if (!overlaps(s.bounds)) {
            return;
        }
        switch (type) {
            case EXIT_LEVEL: {
                // A target of 127 exits instead of loading a level.
                if (value == 127) {
                    Engine.getInstance().exit();
                    break;
                }
                SaveData s2 = DataManager.getInstance().loadData();
                s2.restartX = 0;
                s2.restartY = 0;
                s2.map = (byte) value;
                s2.setMapStart(true);
                DataManager.getInstance().saveData(s2);
                Engine.getInstance().nextLevel();
                break;
            }
            case TOAST: {
                Engine.getInstance().openScreen(text);
                break;
            }
            case CHECKPOINT: {
                SaveData s2 = DataManager.getInstance().loadData();
                // Saves the player's x and a y taken from this trigger's bounds less the player's
                // frame height, e.g. y 100 and height 24 give 108. The false mapStart flag makes
                // loadLevel place the player there.
                s2.restartX = s.x;
                s2.restartY = this.bounds.bottom - s.sheet.getFrameHeight(0);
                s2.setMapStart(false);
                DataManager.getInstance().saveData(s2);
                break;
            }
        }
        // Every trigger type fires once; render drops it from the actor list on its next pass.
        removed = true;
    }

    public ActionTrigger(int posX, int posY, String text) {
        super(null, null, posX, posY);
        this.type = TOAST;
        this.text = text;
        visible = true;
        active = false;
        this.bounds.left = x;
        this.bounds.right = x + GameLevel.TILE_WIDTH * 2;
        this.bounds.top = y;
        this.bounds.bottom = y + GameLevel.TILE_WIDTH * 2;
    }

    /**
     * Draws nothing.
     */
    public final void draw(Graphics g, int cameraX, int cameraY) {

    }

    public final void updateFrame() {
    }

    public final int getWidth() {
        return GameLevel.TILE_WIDTH * 2;
    }

    public final int getHeight() {
        return GameLevel.TILE_WIDTH * 2;
    }

}
