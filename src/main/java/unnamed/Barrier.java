/*
 * Moves a sprite back and forth along one axis between two points, pausing at each end, and
 * positions a player whose bottom lies near its top edge. The constructor builds four one-step
 * sequences: 0 steps toward upper, 1 toward lower, and 2 and 3 have no step filled and last for
 * pause. updateFrame switches 0 to 2 on reaching upper and 1 to 3 on reaching lower, and when a
 * pause ends turns 2 into 1 and 3 into 0. Starting in 1, that gives the cycle 1, 3, 0, 2.
 * onCollide snaps such a player onto the top and remaps some of his sequences.
 */
package unnamed;

public class Barrier extends Sprite
{
    private Point upper;
    private Point lower;

    /**
     * dir picks the axis and sign, with w and h scaled by 16. For example, dir 0 with y 100, h 2
     * and w 3 gives upper.y 132 and lower.y 52, with sequence 0 stepping +speed in y and 1
     * stepping -speed. dir 1 swaps the signs, and 2 and 3 do the same on x.
     */
    public Barrier(GameLevel gameLevel, SpriteSheet spriteSheet, int x, int y, int dir, int w, int h, int pause, byte speed)
    {
        super(gameLevel, spriteSheet, x, y);
        // start and end are set equal for each sequence, so each of the four covers only the step
        // with its own index.
        sequences = new CellGrid(4);
        sequences.allocateSteps(4);

        sequences.setStart(0, 0);
        sequences.setEnd(0, 0);
        sequences.setStart(1, 1);
        sequences.setEnd(1, 1);
        sequences.setStart(2, 2);
        sequences.setEnd(2, 2);
        sequences.setStart(3, 3);
        sequences.setEnd(3, 3);

        visible = true;
        active = false;
        // The moving sequences 0 and 1 get duration 3, while the holding sequences 2 and 3 take
        // pause.
        configure(0, 3, 0, 0, 0, 0, true, 1, 0, 0);
        configure(1, 3, 0, 0, 0, 0, true, 1, 0, 0);
        configure(2, pause, 0, 0, 0, 0, true, 1, 0, 0);
        configure(3, pause, 0, 0, 0, 0, true, 1, 0, 0);

        // Both points default to the start position, so any dir other than 0 to 3 leaves them
        // there, fills no step and sets no sequence.
        upper = new Point(x, y);
        lower = new Point(x, y);

        switch(dir)
        {
            case 0:
                upper = new Point(x, y + (h << 4));
                lower = new Point(x, y - (w << 4));

                sequences.fillStepY(0, speed);
                sequences.fillStepY(1, (-speed));
                setSequenceKeepBottom(1);
                return;

            case 1:
                upper = new Point(x, y - (h << 4));
                lower = new Point(x, y + (w << 4));

                sequences.fillStepY(0, (-speed));
                sequences.fillStepY(1, speed);
                setSequenceKeepBottom(1);
                return;

            case 2:
                upper = new Point(x + (h << 4), y);
                lower = new Point(x - (w << 4), y);

                sequences.fillStepX(0, speed);
                sequences.fillStepX(1, (-speed));
                setSequenceKeepBottom(1);
                return;

            case 3:
                upper = new Point(x - (h << 4), y);
                lower = new Point(x + (w << 4), y);

                sequences.fillStepX(0, (-speed));
                sequences.fillStepX(1, speed);
                setSequenceKeepBottom(1);
                return;

            default:
                return;

        }
    }
    public final void updateFrame()
    {
        super.updateFrame();

        if(isSequence(0))
        {
            int stateLow;
            // The sign of each step shows which way sequence 0 runs, so a positive step stops at
            // >= upper and a negative one at <=. With dir 0 and step +speed, y stops once it
            // reaches 132.
            int stateHigh = sequences.getStepX(stepIndex);
            if((stateLow = sequences.getStepY(stepIndex)) > 0)
            {
                if (y >= upper.y)
                    setSequenceSimple(2);
            }
            else if(stateLow < 0 && y <= upper.y)
            {
                setSequenceSimple(2);
            }

            if(stateHigh < 0)
            {
                if(x <= upper.x)
                    setSequenceSimple(2);
            }
            else if(stateHigh > 0 && x >= upper.x)
            {
                setSequenceSimple(2);
            }
        }

        if(isSequence(1))
        {
            // Mirrors the check above against lower, handing over to pause sequence 3.
            int stateLow;
            int stateHigh = sequences.getStepX(stepIndex);
            if((stateLow = sequences.getStepY(stepIndex)) < 0)
            {
                if(y <= lower.y)
                    setSequenceSimple(3);
            }
            else if(sequences.getStepY(stepIndex) > 0 && y >= lower.y)
            {
                setSequenceSimple(3);
            }
            if(stateHigh > 0)
            {
                if(x >= lower.x)
                    setSequenceSimple(3);
            }
            else if(stateHigh < 0 && x <= lower.x)
            {
                setSequenceSimple(3);
            }
        }

        // Only a finished pause turns the barrier around: 2 hands over to 1 and 3 to 0.
        if(ended)
        {
            if(isSequence(2))
                setSequenceSimple(1);

            if(isSequence(3))
                setSequenceSimple(0);
        }
    }

    // When colliding against a player
    public void onCollide(Sprite s1)
    {
        if (!(s1 instanceof Player))
            return;

        Bounds otherBounds = s1.bounds;
        if(!overlaps(otherBounds))
            return;

        Sprite player = (Player)s1;

        if(overlaps2(otherBounds))
        {
            // Keeps the player's height and puts his bottom edge one past bounds.top. With
            // bounds.top 100 and height 20, his top becomes 81 and his bottom 101.
            int span = player.bounds.bottom - player.bounds.top;
            player.y = bounds.top - span + 1;
            player.bounds.top = bounds.top - span + 1;
            player.bounds.bottom = bounds.top + 1;

            // Only on frames where frameTimer is 0 is the barrier's x step added to the player.
            // updateBounds then refreshes his box after x changed.
            if (frameTimer == 0)
            {
                player.x += sequences.getStepX(stepIndex);
                player.updateBounds();
            }

            // Frame sequence tampering
            if (player.isSequence(52))
                player.setSequenceKeepBottom(1);

            if (player.isSequence(53))
                player.setSequenceKeepBottom(0);

            if (player.isSequence(5))
                player.setSequenceKeepBottom(1);

            if (player.isSequence(4))
                player.setSequenceKeepBottom(0);

            // 8 and 9 are mapped after the checks for 4 and 5. So a player set to 4 or 5 here is
            // not turned further to 0 or 1 in the same call.
            if (player.isSequence(8))
                player.setSequenceSimple(4);

            if (player.isSequence(9))
                player.setSequenceSimple(5);

            if (player.isSequence(37))
                player.setSequenceKeepBottom(32);

            if (player.isSequence(36))
                player.setSequenceKeepBottom(33);

            if (player.isSequence(39))
                player.setSequenceKeepBottom(34);

            if (player.isSequence(38))
                player.setSequenceKeepBottom(35);
        }
    }

    /**
     * True when other.bottom is from bounds.top - 2 up to, but not including, bounds.top + 6,
     * which is 98 to 105 for 100. The other's left-to-right span must also overlap bounds.left + 1
     * to bounds.right - 1.
     */
    public final boolean overlaps2(Bounds other)
    {
        if (other.bottom < bounds.top - 2 || bounds.top + 6 <= other.bottom
                || other.right < bounds.left + 1 || other.left > bounds.right - 1)
            return false;
        return true;
    }
}
