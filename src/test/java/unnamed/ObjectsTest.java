/*
 * Each test restarts map 1 at a restart point just west of one object and drives the player with
 * held or tapped keys. It then watches sequence numbers, positions and membership of level.sprites
 * to check that object's behaviour. Sprites are found by class with Play.find, which returns the
 * first match, so several tests rely on the order of the sprites in the list.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import main.MainMIDlet;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** The objects of map 1, east of the first wall; the ground's top is at y 112. */
public class ObjectsTest {

    @Test
    public void healthPickupIsTakenOnlyBelowFullHealth() {
        // At full health, 3, he walks over the pickup and it stays. The mine beyond drops him to
        // 2, and walking back left then takes the pickup and brings him back to 3.
        restartAt(322, 98);
        Sprite heal = find(Explosion.class);
        holdUntil(action(RIGHT), "he passes the pickup", () -> player().x > 350);
        assertTrue("left at full health", engine.level.sprites.contains(heal));
        // The mine further on costs one heart.
        holdUntil(action(RIGHT), "the mine hurts him", () -> player().health == 2);
        // Sequences 0 or 1 mean standing, so walking back starts only once the mine's knock-back
        // is over.
        waitFor("he recovers", 3000, Play::standing);
        holdUntil(action(LEFT), "he takes the pickup", () -> !engine.level.sprites.contains(heal));
        assertEquals(3, player().health);
    }

    @Test
    public void ammoCrateRefillsUpToFiveOnlyBelowFive() {
        restartAt(380, 98);
        // The health pickup comes first in the map, the crate next.
        java.util.Vector sprites = engine.level.sprites;
        // The crate is the sprite right after the first Explosion, which is the health pickup;
        // kind 3 marks an ammo crate.
        Sprite box = (Sprite) sprites.elementAt(sprites.indexOf(find(Explosion.class)) + 1);
        assertEquals(3, ((Explosion) box).kind);
        // A tap only turns him to face left before he walks.
        tap(action(LEFT));
        walkUntil(action(LEFT), "he passes the crate", () -> player().x < 360);
        assertTrue("left with five bullets", engine.level.sprites.contains(box));
        // Thirty frames outlast the shot cooldown of about 25 frames, so the tap fires one bolt,
        // leaving 4 of 5 bullets.
        frames(30);
        tap(action(FIRE));
        waitFor("he shoots", 2000, () -> player().ammo == 4);
        waitFor("he aims", 2000, () -> player().isSequence(18));
        // Left again leaves the aim.
        tap(action(LEFT));
        waitFor("he stands", 3000, Play::standing);
        // Back below five, walking onto the crate takes it and refills him to 5.
        holdUntil(action(RIGHT), "he takes the crate", () -> !engine.level.sprites.contains(box));
        assertEquals(5, player().ammo);
    }

    @Test
    public void mineChangesNearThePlayerAndBlowsUpOnTouch() {
        // The mine's sequence goes from 0 to 1 once he comes within 32 pixels, centre to centre.
        // Touching it removes it, costs one heart (3 to 2) and adds an Effect.
        restartAt(340, 98);
        MinePickup mine = (MinePickup) find(MinePickup.class);
        assertEquals(0, mine.sequence);
        holdUntil(action(RIGHT), "the mine notices him", () -> mine.sequence == 1);
        assertTrue(mine.getCenterX() - player().getCenterX() < 32);
        holdUntil(action(RIGHT), "he touches it", () -> !engine.level.sprites.contains(mine));
        assertEquals(2, player().health);
        assertNotNull("an explosion plays", find(Effect.class));
    }

    @Test
    public void chaserPatrolsAimsFiresAndIsDefeatedByTwoBolts() {
        // The chaser patrols left at least 8 pixels from where it started, without going more than
        // 16 past minX. It turns with sequence 25 and takes sequence 20 when he walks into view.
        restartAt(470, 98);
        Chaser chaser = (Chaser) find(Chaser.class);
        int home = chaser.x;
        waitFor("it patrols left", 5000, () -> chaser.x < home - 8);
        assertTrue(chaser.x >= chaser.minX - 16);
        waitFor("it turns at its range", 8000, () -> chaser.isSequence(25));
        holdUntil(action(RIGHT), "it sees him", () -> chaser.isSequence(20));
        waitFor("its bolt hurts him", 10000, () -> player().health < 3);
        // Health is read only after the hit reaction, sequence 10 or 11, so a bolt that hurt him
        // twice would show 1 here.
        waitFor("it reacts", 1000, () -> chaser.isSequence(10) || chaser.isSequence(11));
        assertEquals("one bolt costs its power once", 2, player().health);
        waitFor("he recovers", 3000, () -> player().isSequence(0));
        // Each of his bolts takes one of the chaser's 2 points; defeat shows as sequence 6 or 7.
        holdUntil(action(FIRE), "his bolts hurt it", () -> chaser.health < 2);
        holdUntil(action(FIRE), "it is defeated", () -> chaser.health == 0);
        waitFor("it lies defeated", 3000, () -> chaser.isSequence(6) || chaser.isSequence(7));
        // The crate dropped on defeat is placed first in level.sprites, so find returns it ahead
        // of the map's own pickups; it holds 2 bullets.
        Explosion crate = (Explosion) find(Explosion.class);
        assertEquals(3, crate.kind);
        assertEquals(2, crate.amount);
    }

    @Test
    public void bossPatrolsWithTurningRotorsAndTwoBoltsBlowItUp() {
        // The boss's frame changes on its own while it patrols, and sequence 1 marks its turn at
        // or past minX. Held fire removes it with health 0 and an Effect, and he keeps all 3
        // hearts.
        restartAt(690, 98);
        RoboBoss boss = (RoboBoss) find(RoboBoss.class);
        int frame = boss.frame;
        waitFor("its rotors turn", 2000, () -> boss.frame != frame);
        waitFor("it turns at its range", 8000, () -> boss.isSequence(1));
        assertTrue(boss.x <= boss.minX);
        holdUntil(action(FIRE), "his bolts blow it up", () -> !engine.level.sprites.contains(boss));
        assertEquals(0, boss.health);
        assertNotNull("an explosion plays", find(Effect.class));
        assertEquals(3, player().health);
    }

    @Test
    public void touchingTheBossCostsItsDamageAndDestroysIt() {
        // Touching the boss removes it and lowers his health from 3 by exactly its damage field.
        restartAt(690, 98);
        RoboBoss boss = (RoboBoss) find(RoboBoss.class);
        holdUntil(action(RIGHT), "he touches it", () -> !engine.level.sprites.contains(boss));
        assertEquals(3 - boss.damage, player().health);
    }

    @Test
    public void movingPlatformPausesAtItsPointsAndCarriesThePlayer() {
        // The platform pauses with sequence 3 at x 848 and with sequence 2 at x 880, 32 pixels
        // apart. A rider moved at least 28 of those pixels was carried, and his bottom sits one
        // pixel below the platform's top.
        restartAt(820, 98);
        Barrier platform = (Barrier) find(Barrier.class);
        waitFor("it pauses at its left point", 8000, () -> platform.isSequence(3));
        assertEquals(848, platform.x);
        holdUntil(action(RIGHT), "he steps on", () -> player().bounds.right > 852);
        waitFor("he stands", 2000, () -> player().isSequence(0));
        int x = player().x;
        waitFor("it pauses at its right point", 8000, () -> platform.isSequence(2));
        assertEquals(880, platform.x);
        assertTrue("carried", player().x >= x + 28);
        assertEquals(platform.bounds.top + 1, player().bounds.bottom);
    }

    @Test
    public void computerCallsTheElevatorWhichCarriesHimBackUp() {
        // Fire at the computer gives him sequence 80 and sends the lift down: sequence 1 while
        // moving, 3 when down at y 111. Stepping on starts it up with sequence 0, until sequence 2
        // at y 79, where his bottom is 80.
        restartAt(910, 98);
        Sentry lift = (Sentry) find(Sentry.class);
        walkUntil(action(RIGHT), "he is at the computer", () -> player().bounds.right > 930);
        tap(action(FIRE));
        waitFor("he rises", 1000, () -> player().isSequence(80));
        waitFor("the lift comes down", 2000, () -> lift.isSequence(1));
        waitFor("the lift is down", 12000, () -> lift.isSequence(3));
        assertEquals(111, lift.y);
        holdUntil(action(RIGHT), "he steps on", () -> player().bounds.left > 964);
        waitFor("the lift goes up", 2000, () -> lift.isSequence(0));
        waitFor("the lift is up", 12000, () -> lift.isSequence(2));
        assertEquals(79, lift.y);
        assertEquals(80, player().bounds.bottom);
    }

    @Test
    public void messageShowsOverTheGameOnce() throws Exception {
        // Walking right from x 620 shows the message as an Alert, with the engine behind it.
        restartAt(620, 98);
        Display display = Display.getDisplay(MainMIDlet.getInstance());
        press(action(RIGHT));
        waitFor("the message shows", 15000, () -> display.getCurrent() instanceof Alert);
        Alert alert = (Alert) display.getCurrent();
        assertEquals("Call the lift from the computer", alert.getString());
        DisplayAccess host = MIDletBridge.getMIDletAccess(MainMIDlet.getInstance()).getDisplayAccess();
        // While the Alert is current, the key's release goes to the host's display and not to the
        // engine. engine.keys reads 0 only because openScreen cleared it.
        host.keyReleased(action(RIGHT));
        host.commandAction(Alert.DISMISS_COMMAND, alert);
        waitFor("the game comes back", 2000, () -> display.getCurrent() == engine);
        assertEquals("no key held", 0, engine.keys);
        waitFor("he stands", 3000, Play::standing);
        // After a walk back, passing the same spot again leaves the engine current, so the message
        // shows a single time.
        walkUntil(action(LEFT), "he walks back", () -> player().x < 630);
        holdUntil(action(RIGHT), "he passes it again", () -> player().x > 680);
        assertSame(engine, display.getCurrent());
    }

    @Test
    public void checkpointIsWhereTheLevelRestartsAfterDeath() {
        // Setting health to 0 kills him at the checkpoint. The level reloads with a new Player at
        // full health, within 8 pixels of that spot and on the ground at 112.
        restartAt(420, 98);
        walkUntil(action(RIGHT), "he reaches the checkpoint", () -> player().bounds.right > 452);
        int x = player().x;
        player().setHealth(0);
        Player dead = player();
        waitFor("the level restarts", 3000, () -> player() != dead && engine.level.actors != null);
        assertEquals(3, player().health);
        assertTrue(Math.abs(player().x - x) <= 8);
        assertEquals(112, player().bounds.bottom);
    }

    @Test
    public void animatedTilePlaysItsFrames() {
        // The first Effect here is an animated tile of 4 frames; it steps through to index 3,
        // wraps to 0 and stays in the level.
        restartAt(270, 66);
        Effect tile = (Effect) find(Effect.class);
        assertEquals(4, tile.sheet.frameCount);
        int frame = tile.imageIndex;
        waitFor("it changes frame", 1000, () -> tile.imageIndex != frame);
        waitFor("it plays its last frame", 1000, () -> tile.imageIndex == 3);
        waitFor("it starts again", 1000, () -> tile.imageIndex == 0);
        assertTrue(engine.level.sprites.contains(tile));
    }

    @Test
    public void pausingTheMidletStopsTheLevelUntilAKeyIsPressed() {
        restartAt(690, 98);
        RoboBoss boss = (RoboBoss) find(RoboBoss.class);
        // pauseApp sets level.paused. Two frames let any frame already running end before x is
        // sampled, and over ten more the boss stays still. A key press clears the pause through
        // keyPressed.
        MIDletBridge.getMIDletAccess(MainMIDlet.getInstance()).pauseApp();
        assertTrue(engine.level.paused);
        frames(2);
        int x = boss.x;
        frames(10);
        assertEquals(x, boss.x);
        tap(action(LEFT));
        assertFalse(engine.level.paused);
        waitFor("it moves again", 2000, () -> boss.x != x);
    }
}
