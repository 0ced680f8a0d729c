/*
 * Builds chasers, bolts, pickups and triggers by hand on a paused map 1 and calls onCollide or the
 * tile step directly, so each rule is checked without frames moving anything. Outcomes are read
 * from health, sequence, the removed flag, the count of kind-3 crates in level.sprites and the
 * save record.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the objects rest on, applied to a paused map 1. */
public class RulesTest {

    GameLevel level;

    @Before
    public void pause() {
        restart();
        level = engine.level;
        // Two frames after pausing let any frame already running finish.
        engine.setPaused(true);
        frames(2);
    }

    Chaser chaser(int ammo) {
        // The last argument is the ammo the chaser drops as a crate on defeat: 2 gives a crate of
        // amount 2, and 0 gives none.
        Chaser c = new Chaser(level, level.spriteBank.getOrLoad("SHOO"), 600, 98, 0, 2, 1, 4, 1, 1, 2, ammo);
        level.addSprite(c);
        return c;
    }

    Projectile bolt(Sprite owner, Sprite at) {
        // The bolt starts inside the target's bounds, 2 pixels in from its left and 5 down from
        // its top, so the two overlap at once.
        return new Projectile(owner, level.spriteBank.getOrLoad("BULL"), at.bounds.left + 2, at.bounds.top + 5,
                Projectile.FACING_LEFT, 1, 70);
    }

    int crates() {
        int n = 0;
        for (int i = 0; i < level.sprites.size(); i++) {
            Object s = level.sprites.elementAt(i);
            if (s instanceof Explosion && ((Explosion) s).kind == 3) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void chaserTakesNoDamageFromItsOwnBoltsNorWhileHitProof() {
        // Its own bolt is used up and does no harm. In sequence 18 the chaser takes nothing from
        // his bolt, and that bolt is not used up.
        Chaser c = chaser(2);
        Projectile own = bolt(c, c);
        c.onCollide(own);
        assertTrue("its own bolt is used up", own.removed);
        assertEquals(2, c.health);

        c.setSequenceSimple(18);
        Projectile his = bolt(level.player, c);
        c.onCollide(his);
        assertEquals(2, c.health);
        assertFalse(his.removed);
    }

    @Test
    public void chaserIsHurtThenDefeatedAndDropsItsAmmo() {
        // The first bolt takes health from 2 to 1 and turns it to sequence 12, with no crate yet.
        // The second kills it with sequence 4 and puts a crate of amount 2 at index 0.
        Chaser c = chaser(2);
        int crates = crates();
        Projectile first = bolt(level.player, c);
        c.onCollide(first);
        assertEquals(1, c.health);
        assertTrue(first.removed);
        assertEquals("hurt facing its way", 12, c.sequence);
        assertEquals(crates, crates());

        c.onCollide(bolt(level.player, c));
        assertTrue(c.isDead());
        assertEquals("defeat", 4, c.sequence);
        assertEquals(crates + 1, crates());
        Explosion crate = (Explosion) level.sprites.elementAt(0);
        assertEquals(2, crate.amount);

        Chaser empty = chaser(0);
        empty.setHealth(1);
        empty.onCollide(bolt(level.player, empty));
        assertTrue(empty.isDead());
        assertEquals("no ammo, no crate", crates + 1, crates());
    }

    @Test
    public void aTouchCostsThePlayerOnceAndLeavesHimHitProofWhileKnockedBack() {
        Player p = level.player;
        // The chaser sits at his top-left corner. Two touches in a row cost only one heart (3 to
        // 2), since the first knocks him back (28 or 29), and a bolt during that costs nothing.
        Chaser c = new Chaser(level, level.spriteBank.getOrLoad("SHOO"), p.bounds.left, p.bounds.top, 0, 2, 1, 4,
                1, 1, 2, 0);
        p.onCollide(c);
        p.onCollide(c);
        assertEquals(2, p.health);
        assertTrue("knocked back", p.isSequence(28) || p.isSequence(29));
        p.onCollide(bolt(c, p));
        assertEquals(2, p.health);
    }

    @Test
    public void belowTheMapASpriteMeetsNoTile() {
        Player p = level.player;
        // Bounds are refreshed at y 250 and again at 260, below the map. Resolving tiles leaves y
        // at 260 and bit 8 of flags[0] unset.
        p.x = 36;
        p.y = 250;
        p.updateBounds();
        p.y = 260;
        p.updateBounds();
        p.resolveTileCollisions();
        assertEquals("he falls on in the pit", 260, p.y);
        assertEquals(0, p.flags[0] & 8);
    }

    @Test
    public void pickupsAreCappedAndStayWhenFull() {
        Player p = level.player;
        // Pickups are capped: ammo 4 plus a crate of 3 makes 5, and health 2 plus 5 makes 3. Each
        // pickup stays while its count is full.
        Explosion ammo = new Explosion(level, level.spriteBank.getOrLoad("BOXB"), p.x, p.y, 3, 3);
        p.onCollide(ammo);
        assertFalse("five bullets leave it", ammo.removed);
        p.ammo = 4;
        p.onCollide(ammo);
        assertTrue(ammo.removed);
        assertEquals(5, p.ammo);

        Explosion heal = new Explosion(level, level.spriteBank.getOrLoad("HEAL"), p.x, p.y, 0, 5);
        p.onCollide(heal);
        assertFalse("full health leaves it", heal.removed);
        p.setHealth(2);
        p.onCollide(heal);
        assertTrue(heal.removed);
        assertEquals(3, p.health);
    }

    @Test
    public void triggersWriteTheSaveRecordThatLoadLevelReads() {
        Player p = level.player;
        // The checkpoint stores his x as restartX and its own y plus 18 as restartY, with map 1
        // and no map start, then removes itself; placed at y 70, for example, it stores 70 + 32 -
        // 14 = 88. The exit trigger stores map 2 at 0,0 from the map's start and asks the engine
        // for a reload.
        ActionTrigger checkpoint = new ActionTrigger(ActionTrigger.CHECKPOINT, p.x - 4, p.y - 10, 1);
        checkpoint.onCollide(p);
        SaveData save = DataManager.getInstance().loadData();
        assertEquals(p.x, save.restartX);
        assertEquals(p.y - 10 + 32 - 14, save.restartY);
        assertEquals(1, save.map);
        assertFalse("restart at the checkpoint", save.getMapStart());
        assertTrue(checkpoint.removed);

        new ActionTrigger(ActionTrigger.EXIT_LEVEL, p.x - 4, p.y - 10, 2).onCollide(p);
        save = DataManager.getInstance().loadData();
        assertEquals(2, save.map);
        assertEquals(0, save.restartX);
        assertEquals(0, save.restartY);
        assertTrue("the map's own start", save.getMapStart());
        assertTrue(engine.reload);
    }
}
