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
        return startFrom(new SaveData(0, 0, (byte) 1, true, (byte) 0));
    }

    /** Starts map 1 with the player at a restart point, as a checkpoint saves it. */
    static Engine restartAt(int x, int y) {
        return startFrom(new SaveData(x, y, (byte) 1, false, (byte) 0));
    }

    private static Engine startFrom(SaveData save) {
        start();
        // Paused, the old level can't touch a checkpoint and overwrite this save; loadLevel resumes.
        synchronized (engine.level) {
            engine.setPaused(true);
        }
        DataManager.getInstance().saveData(save);
        engine.keys = 0;
        reload();
        return engine;
    }

    /** The first sprite of a class in the level, or null. */
    static Sprite find(Class<?> kind) {
        for (int i = 0; i < engine.level.sprites.size(); i++) {
            Object s = engine.level.sprites.elementAt(i);
            if (kind.isInstance(s)) {
                return (Sprite) s;
            }
        }
        return null;
    }

    static int count(Class<?> kind) {
        int n = 0;
        for (int i = 0; i < engine.level.sprites.size(); i++) {
            if (kind.isInstance(engine.level.sprites.elementAt(i))) {
                n++;
            }
        }
        return n;
    }

    /** Asks the Engine for a reload and waits until the new level is in place. */
    static void reload() {
        // Lets a reload that the last game asked for finish first.
        waitFor("the level settles", 5000, () -> !engine.reload && engine.level.actors != null);
        frames(2);
        waitFor("the level settles", 5000, () -> !engine.reload && engine.level.actors != null);
        Player old = engine.level.player;
        MainMIDlet.getInstance().setDisplayable(engine);
        engine.levelComplete();
        waitFor("the level reloads", 5000, () -> !engine.reload && engine.level.actors != null
                && engine.level.player != old);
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

    static boolean standing() {
        return player().isSequence(0) || player().isSequence(1);
    }

    /** Walks with a key until the condition holds, then lets him come to a stand. */
    static void walkUntil(int keyCode, String what, Condition c) {
        holdUntil(keyCode, what, c);
        waitFor("he stands", 3000, Play::standing);
    }

    /** Holds a key until the condition holds. */
    static void holdUntil(int keyCode, String what, Condition c) {
        press(keyCode);
        try {
            waitFor(what, 15000, c);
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
