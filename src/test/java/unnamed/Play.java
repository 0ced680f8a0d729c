package unnamed;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import main.MainMIDlet;

/**
 * Runs main.MainMIDlet in MicroEmulator's headless host inside the test JVM and drives its
 * Engine with keys.
 */
final class Play {

    interface Condition {
        boolean holds();
    }

    static Engine engine;

    static synchronized Engine start() {
        if (engine == null) {
            org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                "main.MainMIDlet"});
            waitFor("the MIDlet shows the Engine", 20000, () -> MainMIDlet.getInstance() != null
                    && MainMIDlet.getInstance().getCurrentDisplayable() instanceof Engine);
            engine = (Engine) MainMIDlet.getInstance().getCurrentDisplayable();
        }
        return engine;
    }

    /** Starts map 1 afresh, from a default save, with no keys held. */
    static Engine restart() {
        start();
        DataManager.getInstance().saveData(new SaveData(0, 0, (byte) 1, true, (byte) 0));
        engine.keys = 0;
        reload();
        return engine;
    }

    /** Asks the Engine for a reload and waits until the new level is in place. */
    static void reload() {
        Player old = engine.level.player;
        engine.levelComplete();
        waitFor("the level reloads", 5000, () -> engine.level.actors != null && engine.level.player != old);
        frames(2);
    }

    static Player player() {
        return engine.level.player;
    }

    static int action(int gameAction) {
        return engine.getKeyCode(gameAction);
    }

    static void press(int keyCode) {
        engine.keyPressed(keyCode);
    }

    static void release(int keyCode) {
        engine.keyReleased(keyCode);
    }

    /** Presses a key for a couple of frames. */
    static void tap(int keyCode) {
        press(keyCode);
        frames(2);
        release(keyCode);
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int keyCode, String what, Condition c) {
        press(keyCode);
        try {
            waitFor(what, 8000, c);
        } finally {
            release(keyCode);
        }
    }

    static void frames(int n) {
        try {
            Thread.sleep(n * 70L);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, long millis, Condition c) {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static final int UP = Canvas.UP, DOWN = Canvas.DOWN, LEFT = Canvas.LEFT, RIGHT = Canvas.RIGHT,
            FIRE = Canvas.FIRE;
}
