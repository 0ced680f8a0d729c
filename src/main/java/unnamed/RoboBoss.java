/*
 * Boss sprite that patrols between minX and maxX around its starting x and shares the level's
 * slashAnim sequences. It is drawn from three sheets, with two rotors animated by its own tick and
 * frame counters in opposite order. Projectiles not fired by itself lower its health. On death it
 * spawns an explosion, and its next update swaps to a death sequence and marks it removed.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;

// Boss enemy
public final class RoboBoss extends Sprite
{
    public RoboBoss(GameLevel gameLevel, SpriteSheet spriteSheet, int x, int y, int direction, int health, int damage, int unusedA, int range, int bodyFrame, int unusedB)
    {
        super(gameLevel, spriteSheet, x, y);
        this.damage = damage;
        this.range = range;
        visible = true;
        paused = true;
        this.health = health;
        maxHealth = health;

        sequences = map.slashAnim;
        spriteIndex = bodyFrame;

        bodyImage = map.spriteBank.getOrLoad("R2HE");
        rotorImage = map.spriteBank.getOrLoad("R2AR");

        anchorX = x;
        // range is scaled by 16 and clamped to the map. With x 40 and range 3, minX is max(0, -8)
        // = 0 and maxX is 88 if the map is wide enough.
        minX = Math.max(0, anchorX - (range << 4));
        maxX = Math.min(map.mapWidth << 4, anchorX + (range << 4));

        // direction 0 starts in sequence 0, and any other value starts in 1.
        if(direction == 0)
            setSequenceSimple(0);
        else
            setSequenceSimple(1);
    }

    // Paints this onto the screen
    public final void draw(Graphics g, int camX, int camY)
    {
        int screenX = x - camX;
        int screenY = y - camY;

        // Drawing is skipped when the bounds lie wholly left of camX or start more than 96 past
        // it.
        if (bounds.right - camX < 0 || bounds.left - camX > 96)
            return;

        if (screenY < 0 || screenY > 65)
            return;

        sheet.drawFrame(g, screenX, screenY, 0, 20, 0, 1);
        rotorImage.drawFrame(g, screenX - rotorImage.getFrameOffsetX(frame, true), screenY, frame, 24, 0, 1);
        // frame runs 0 to frameCount, so rev runs the other way. With frame 1 and frameCount 3,
        // rev is 2, so the mirrored right rotor animates opposite to the left one.
        int rev = frameCount - frame;
        rotorImage.drawFrame(g, screenX + 14 + rotorImage.getFrameOffsetX(rev, false) - rotorImage.getFrameWidth(rev) + 1, screenY, rev, 20, DirectGraphics.FLIP_HORIZONTAL, 1);
        bodyImage.drawFrame(g, screenX + 1, screenY, spriteIndex, 36, 0, 1);
    }

    // Updates itself for the boss battle
    public final void updateFrame()
    {
        super.updateFrame();
        tick++;
        // tick reaches 6 before exceeding ticksPerFrame 5, so frame advances once every six
        // updates. It cycles through 0, 1, 2 and 3.
        if (tick > ticksPerFrame)
        {
            tick = 0;
            frame++;
            if (frame > frameCount)
                frame = 0;
        }
        if (health <= 0)
        {
            // Death swaps sequence 0 for 3 and 1 for 2, marks removed and skips the patrol turn
            // checks.
            if (sequence == 0)
                setSequenceKeepBottom(3);
            if (sequence == 1)
                setSequenceKeepBottom(2);
            super.removed = true;
            return;
        }
        // Turning is tied to the current sequence, so a boss already past a limit flips only once
        // rather than every frame.
        if (x < minX && sequence == 0)
        {
            setSequenceSimple(1);
        }
        if (x > maxX && sequence == 1)
        {
            setSequenceSimple(0);
        }
    }

    // Updates the local boundary box
    public final void updateBounds()
    {
        int rev = frameCount - frame;
        // The box matches the drawn layout: the left edge sits past the left rotor's offset and
        // width, and the right edge past the mirrored rotor at x + 14.
        bounds.top = y - bodyImage.getFrameHeight(0);
        bounds.bottom = y + sheet.getFrameHeight(0);
        bounds.left = x - rotorImage.getFrameOffsetX(frame, true) - rotorImage.getFrameWidth(frame);
        bounds.right = x + 14 - rotorImage.getFrameOffsetX(rev, false) + rotorImage.getFrameWidth(rev);
    }

    // Takes damage from projectiles fired by others
    public final void onCollide(Sprite s1)
    {
        if (!(s1 instanceof Projectile))
            return;
        if (!overlaps(s1.bounds))
            return;
        // The boss ignores its own projectiles, and those leave the projectile in place.
        if (((Projectile) s1).owner == this)
            return;
        setHealth(health - ((Projectile) s1).power);
        // The Effect is built with loop true, which marks itself removed once its sequence ends,
        // so the explosion plays once.
        if (isDead())
            map.addSprite(new Effect(map, map.spriteBank.getOrLoad("EXPL"), getCenterX(), getCenterY(), true, 2, 3, 0));
        s1.removed = true;
    }

    public int anchorX;
    public int minX;
    public int maxX;
    public int range;
    public int frame = 0;
    public int frameCount = 3;
    public int tick = 0;
    public int ticksPerFrame = 5;
    public int spriteIndex = 0;
    public SpriteSheet rotorImage = null;
    public SpriteSheet bodyImage = null;
    public int damage;
}
