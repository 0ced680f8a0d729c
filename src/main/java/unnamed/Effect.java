package unnamed;

// Animated effect that can loop
public final class Effect extends Sprite
{
    private boolean looping;
    // Constructs the effect
    public Effect(GameLevel gameLevel, SpriteSheet spriteSheet, int x, int y, boolean loop, int seq, int duration, int frequency)
    {
        super(gameLevel, spriteSheet, x, y);
        sequences = new CellGrid((short)1);
        sequences.allocateStates((short)1);
        sequences.setStart(0, 0);
        sequences.setEnd(0, 0);
        configure(0, seq, 0, spriteSheet.frameCount - 1, 0, 0, true, 1, frequency, 0);
        sequences.setPackedHigh(0, duration);
        setSequenceSimple(0);
        looping = loop;
        skipBounds = true;
    }

    public final void updateFrame()
    {
        super.updateFrame();
        // When the sequence ends, an effect built with loop true raises underflow, while one built
        // with loop false clears ended so its sequence carries on.
        if(ended)
        {
            if(looping)
                underflow = true;
            else
                ended = false;
        }
    }
}
