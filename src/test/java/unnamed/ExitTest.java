/*
 * Restarts map 1 just before its exit and holds right until a new Player stands in a map whose
 * mapWidth is 20. It then checks that the save names map 2 at its own start. A further reload
 * proves the save now opens map 2, and holding right through map 2's exit stops the engine loop
 * and the bridge drops the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import main.MainMIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Ends the MIDlet, so it runs in a JVM of its own. */
public class ExitTest {

    @Test
    public void map1sExitLoadsMap2AndMap2sExitEndsTheGame() {
        restartAt(996, 66);
        Player first = player();
        // Comparing with the old Player tells a fresh level from the same one, and non-null actors
        // show the load has finished.
        holdUntil(action(RIGHT), "map 2 loads", () -> engine.level.player != first
                && engine.level.actors != null && engine.level.mapWidth == 20);
        SaveData save = DataManager.getInstance().loadData();
        assertEquals(2, save.map);
        assertTrue("map 2's own start", save.getMapStart());
        assertTrue("at map 2's start", player().x < 64);

        reload();
        assertEquals("the next start opens map 2", 20, engine.level.mapWidth);
        MainMIDlet midlet = MainMIDlet.getInstance();
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        holdUntil(action(RIGHT), "the game ends", () -> !engine.running);
        waitFor("the MIDlet is destroyed", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
