package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import main.MainMIDlet;

/**
 * The game's canvas and loop: about 15 frames a second it hands the held keys to the player and
 * repaints, which updates and draws the level.
 */
public final class Engine extends Canvas implements Runnable {

    private static final int FRAME_MILLIS = 66;

    private static Engine instance = null;

    public GameLevel level;
    public int keys;
    public boolean running;
    public boolean reload;

    private Engine() {
        level = new GameLevel();
        level.loadLevel();
        running = true;
    }

    public static final Engine getInstance() {
        if (instance == null) {
            instance = new Engine();
            new Thread(instance).start();
        }
        return instance;
    }

    public final void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The host may paint at any time, so the level is updated and loaded under its lock.
            synchronized (level) {
                if (!level.paused) {
                    level.player.handleInput(keys);
                }
            }
            repaint();
            serviceRepaints();
            // A reload asked for while the level was rendered waits until the frame is done.
            if (reload) {
                synchronized (level) {
                    reload = false;
                    level.loadLevel();
                }
            }
            long left = FRAME_MILLIS - (System.currentTimeMillis() - start);
            if (left > 0) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        synchronized (level) {
            level.render(g);
        }
    }

    protected final void keyPressed(int keyCode) {
        keys |= keyBit(keyCode);
        setPaused(false);
    }

    protected final void keyReleased(int keyCode) {
        keys &= ~keyBit(keyCode);
    }

    /**
     * The bit Player.handleInput tests for a key: the keypad by number, since not every device gives
     * its keys game actions, then the game actions of the arrows and select.
     */
    private int keyBit(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
                return 0x1000;
            case KEY_NUM8:
                return 0x200;
            case KEY_NUM4:
                return 0x10;
            case KEY_NUM6:
                return 0x20;
            case KEY_NUM5:
                return 0x100;
            case KEY_NUM1:
                return 0x2000;
            case KEY_NUM3:
                return 0x4000;
            case KEY_NUM7:
                return 0x40;
            case KEY_NUM9:
                return 0x80;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 0x1000;
            case DOWN:
                return 0x200;
            case LEFT:
                return 0x10;
            case RIGHT:
                return 0x20;
            case FIRE:
                return 0x100;
        }
        return 0;
    }

    public final void setPaused(boolean paused) {
        level.paused = paused;
    }

    public final void nextLevel() {
        reload = true;
    }

    public final void levelComplete() {
        reload = true;
    }

    public final void gameOver() {
        reload = true;
    }

    public final void openScreen(String text) {
        Alert alert = new Alert(null, text, null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        // The Alert takes the keys' releases, so none stays held when the game comes back.
        keys = 0;
        Display.getDisplay(MainMIDlet.getInstance()).setCurrent(alert, this);
    }

    public final void exit() {
        running = false;
        MainMIDlet.getInstance().notifyDestroyed();
    }
}
