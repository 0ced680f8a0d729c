/*
 * Swaps a sprite between two sequences by horizontal distance to the level's player, which is
 * stored as target when the sprite is built. updateFrame returns at once until drawn is set. After
 * the base update, a centre gap under 32 moves sequence 0 to 1, and 32 or more moves 1 back to 0.
 * The speed argument is kept as damage.
 */
package unnamed;

// Object that switches its animation when the player comes near
public final class MinePickup extends Sprite
{
    public MinePickup(GameLevel gameLevel, SpriteSheet spriteSheet, int x, int y, int speed)
    {
        super(gameLevel, spriteSheet, x, y);
        sequences = new CellGrid(2);
        sequences.allocateSteps(1);
        sequences.setStart(0, 0);
        sequences.setEnd(0, 0);
        sequences.setStart(1, 0);
        sequences.setEnd(1, 0);

        configure(0, 2, 0, 1, 0, 0, true, 1, 0, 0);
        configure(1, 2, 2, 5, 0, 0, true, 1, 0, 0);

        setSequenceSimple(0);
        damage = speed;
        skipBounds = true;
        target = map.player;
    }
    public final void updateFrame()
    {
        if(!drawn)
            return;
        super.updateFrame();

        int dist;
        // Only the x gap counts: centres at 100 and 131 give 31, in range, while 132 gives 32, out
        // of range.
        if ((dist = Math.abs(getCenterX() - target.getCenterX())) < 32)
        {
            // Player is within range
            if (sequence == 0)
            {
                setSequenceSimple(1);
                return;
            }
        }
        else
        {
            if (sequence == 1)
                setSequenceSimple(0);
        }
    }

    private Player target;
    public int damage;
}
