/*
 * Each test restarts map 1 from the default save and moves the player with arrow game actions or
 * keypad numbers. It then checks his sequence numbers, position and bounds against the known
 * layout: a one-tile step under the start, ground at 112, a two-tile wall at x 256, a ladder at
 * column 6 and a pit further left. Sequences are waited for in turn, so each chain of waits also
 * checks the order of his states.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Map 1: the player starts on a one-tile step at column 11; the ground's top is at y 112. */
public class PlayerMovesTest {

    /**
     * The bottom of his bounds when he stands on the ground. Each tile is 16 pixels, so the step
     * puts him at 96, the wall at 80 and the ledge at 64.
     */
    static final int GROUND = 112;

    @Before
    public void begin() {
        restart();
    }

    /** Walks left off the starting step and stands on the ground. */
    static void toGround() {
        // Keeping bounds.right below 170 keeps him clear of the step, whose side is at x 176.
        walkUntil(action(LEFT), "he reaches the ground", () -> player().bounds.bottom == GROUND
                && player().bounds.right < 170);
    }

    @Test
    public void startShowsMap1WithThePlayerAndAFullHud() {
        // At the start he faces right on the step with 3 hearts and 5 bullets, and the camera's 96
        // by 65 view holds all of his bounds.
        GameLevel level = engine.level;
        Player p = player();
        assertEquals(80, level.mapWidth);
        assertEquals(0, p.sequence);
        assertEquals(3, p.health);
        assertEquals(5, p.ammo);
        assertEquals(96, p.bounds.bottom);
        assertTrue(level.cameraX <= p.bounds.left && p.bounds.right <= level.cameraX + 96);
        assertTrue(level.cameraY <= p.bounds.top && p.bounds.bottom <= level.cameraY + 65);
    }

    @Test
    public void walkTurnsThenWalksWhileHeldAndAWallStopsHim() {
        // A tap only turns him; sequence 1 faces left and 0 faces right. Holding for 12 frames
        // walks him, and after release his x holds still over 4 frames while the camera has
        // followed him left.
        tap(action(LEFT));
        waitFor("he turns left", 1000, () -> player().isSequence(1));
        int camera = engine.level.cameraX;
        press(action(LEFT));
        frames(12);
        release(action(LEFT));
        waitFor("he stops", 2000, Play::standing);
        int x = player().x;
        frames(4);
        assertEquals(x, player().x);
        assertTrue(x < 150);
        assertTrue(engine.level.cameraX < camera);

        tap(action(RIGHT));
        waitFor("he turns right", 1000, () -> player().isSequence(0));
        // Twenty frames of walking right is enough to reach the step from there.
        press(action(RIGHT));
        frames(20);
        release(action(RIGHT));
        // The starting step's left side, at x 176, stops him.
        assertEquals(177, player().bounds.right);
        assertEquals(GROUND, player().bounds.bottom);
    }

    @Test
    public void walkingOffAnEdgeFallsToTheFloorBelow() {
        // Walking right off the step's edge gives sequence 4, falling, then 0 on the ground beyond
        // x 192.
        press(action(RIGHT));
        waitFor("he falls", 3000, () -> player().isSequence(4));
        release(action(RIGHT));
        waitFor("he lands", 3000, () -> player().isSequence(0));
        assertEquals(GROUND, player().bounds.bottom);
        assertTrue(player().x > 192);
    }

    @Test
    public void keypadJumpsRightAndLeftInAnArcAndLands() {
        int x = player().x;
        // Keypad 3 jumps right through takeoff 87, rising 6, top 8 and falling 4 to landing 0. y
        // shrinks going up, so the y at the top is below the y when he started rising. Keypad 1
        // mirrors this with 7, 5 and 1.
        press(Canvas.KEY_NUM3);
        waitFor("he takes off", 1000, () -> player().isSequence(87));
        release(Canvas.KEY_NUM3);
        waitFor("he rises", 1000, () -> player().isSequence(6));
        int top = player().y;
        waitFor("he passes the top", 1000, () -> player().isSequence(8));
        assertTrue(player().y < top);
        waitFor("he falls", 1000, () -> player().isSequence(4));
        waitFor("he lands", 2000, () -> player().isSequence(0));
        assertEquals(GROUND, player().bounds.bottom);
        assertTrue(player().x > x + 10);

        x = player().x;
        tap(Canvas.KEY_NUM1);
        waitFor("he rises left", 1000, () -> player().isSequence(7));
        waitFor("he falls left", 2000, () -> player().isSequence(5));
        waitFor("he lands", 2000, () -> player().isSequence(1));
        assertTrue(player().x < x - 10);
    }

    @Test
    public void heClimbsTheStepAndGrabsThenPullsOntoTheHighWall() {
        toGround();
        // Against the one-tile step, keypad 3 climbs him onto it (63), ending at bottom 96.
        holdUntil(action(RIGHT), "the step stops him", () -> player().bounds.right == 177);
        waitFor("he stands", 1000, () -> player().isSequence(0));
        tap(Canvas.KEY_NUM3);
        waitFor("he climbs the step", 2000, () -> player().isSequence(63));
        waitFor("he stands on the step", 2000, () -> player().isSequence(0));
        assertEquals(96, player().bounds.bottom);

        // Off the step's far side and on to the wall at x 256, two tiles high.
        holdUntil(action(RIGHT), "the wall stops him", () -> player().bounds.right == 257);
        waitFor("he stands", 1000, () -> player().isSequence(0));
        // Against the two-tile wall, the same key makes him hang (53) with bounds.right 256, and
        // he keeps hanging without input. Up then pulls him up (55) and over (63) to stand at
        // bottom 80.
        tap(Canvas.KEY_NUM3);
        waitFor("he hangs from the corner", 2000, () -> player().isSequence(53));
        assertEquals(256, player().bounds.right);
        frames(5);
        assertTrue(player().isSequence(53));
        tap(action(UP));
        waitFor("he pulls up", 1000, () -> player().isSequence(55));
        waitFor("he climbs over", 2000, () -> player().isSequence(63));
        waitFor("he stands on the wall", 3000, () -> player().isSequence(0));
        assertEquals(80, player().bounds.bottom);
        assertTrue(player().bounds.left >= 256);
    }

    @Test
    public void upAndDownClimbTheLadderAndDownFromItsTopTakesHimOntoIt() {
        toGround();
        // The ladder is column 6, x 96 to 112.
        holdUntil(action(LEFT), "he is at the ladder", () -> player().getCenterX() < 108);
        waitFor("he stands", 1000, () -> player().isSequence(1));
        // Holding up climbs (14), and at the top he climbs over (89) to stand on the ledge at
        // bottom 64, three tiles above the ground.
        press(action(UP));
        waitFor("he climbs", 1000, () -> player().isSequence(14));
        waitFor("he climbs over the top", 4000, () -> player().isSequence(89));
        release(action(UP));
        waitFor("he stands on the ledge", 3000, () -> player().isSequence(1));
        assertEquals(64, player().bounds.bottom);

        // Down at the ladder's top steps him onto it (66); he holds on (15) and climbs down (14)
        // until he stands on the ground.
        press(action(DOWN));
        waitFor("he steps onto the ladder", 1000, () -> player().isSequence(66));
        waitFor("he is on the ladder", 1000, () -> player().isSequence(15));
        waitFor("he climbs down", 1000, () -> player().isSequence(14));
        waitFor("he reaches the ground", 4000, Play::standing);
        release(action(DOWN));
        assertEquals(GROUND, player().bounds.bottom);
    }

    @Test
    public void downCrouchesAndSidewaysCrawls() {
        toGround();
        // The keypad works as the arrows do.
        tap(Canvas.KEY_NUM8);
        waitFor("he crouches", 1000, () -> player().isSequence(11));
        assertEquals(GROUND, player().bounds.bottom);
        int x = player().x;
        press(Canvas.KEY_NUM4);
        waitFor("he crawls left", 1000, () -> player().isSequence(13));
        frames(6);
        release(Canvas.KEY_NUM4);
        assertTrue(player().x < x);
        tap(Canvas.KEY_NUM2);
        waitFor("he stands", 1000, () -> player().isSequence(1));

        x = player().x;
        press(Canvas.KEY_NUM9);
        waitFor("he crawls right from standing", 1000, () -> player().isSequence(12));
        frames(6);
        release(Canvas.KEY_NUM9);
        assertTrue(player().x > x);
        tap(Canvas.KEY_NUM7);
        waitFor("he crawls left from crouching", 1000, () -> player().isSequence(13));
    }

    @Test
    public void fireShootsABoltThatWallsAndRangeEnd() {
        // The cooldown after the start runs 25 frames.
        frames(30);
        // Keypad 5 fires: one Projectile appears and ammo drops from 5 to 4. The bolt flying right
        // ends within 8 pixels of the wall at 256.
        tap(Canvas.KEY_NUM5);
        waitFor("a bolt flies", 2000, () -> count(Projectile.class) == 1);
        assertEquals(4, player().ammo);
        Projectile bolt = (Projectile) find(Projectile.class);
        int x = bolt.x;
        waitFor("it moves right", 1000, () -> bolt.x > x);
        // The wall at x 256 ends it short of its 70-pixel range.
        waitFor("the wall stops it", 2000, () -> count(Projectile.class) == 0);
        assertTrue(bolt.x < 256 + 8 && bolt.x >= 256 - 8);

        // Firing leaves him aiming, so a right tap brings him back to standing before the left tap
        // turns him.
        tap(action(RIGHT));
        waitFor("he stands", 2000, () -> player().isSequence(0));
        tap(action(LEFT));
        frames(30);
        tap(action(FIRE));
        waitFor("a bolt flies left", 2000, () -> count(Projectile.class) == 1);
        Projectile left = (Projectile) find(Projectile.class);
        waitFor("its range ends it", 3000, () -> count(Projectile.class) == 0);
        // Fired left from about x 180 with nothing in the way, the bolt ends only at its range,
        // past x 120; ammo is then 3.
        assertTrue(left.x < 180 - 60);
        assertEquals(3, player().ammo);

        // With no bullets, fire makes no bolt and ammo stays at 0.
        player().ammo = 0;
        frames(30);
        tap(action(FIRE));
        frames(10);
        assertEquals(0, count(Projectile.class));
        assertEquals(0, player().ammo);
    }

    @Test
    public void fallingIntoThePitRestartsTheLevelFromTheSave() {
        // Holding left from the start runs him into the pit. The level reloads with a new Player
        // at the default save's map start, x 180 on the step.
        Player first = player();
        press(action(LEFT));
        waitFor("the level restarts", 8000, () -> player() != first && engine.level.actors != null);
        release(action(LEFT));
        frames(2);
        assertEquals(180, player().x);
        assertEquals(96, player().bounds.bottom);
    }
}
