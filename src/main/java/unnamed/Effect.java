package unnamed;

// Animated effect that can loop
public final class Effect extends Sprite
{
    private boolean looping;
    // Constructs the effect
    public Effect(GameLevel gameLevel, SpriteSheet spriteSheet, int x, int y, boolean loop, int duration, int anchor, int transform)
    {
        super(gameLevel, spriteSheet, x, y);
        sequences = new CellGrid(1);
        sequences.allocateSteps(1);
        sequences.setStart(0, 0);
        sequences.setEnd(0, 0);
        configure(0, duration, 0, spriteSheet.frameCount - 1, 0, 0, true, 1, transform, 0);
        sequences.setAnchor(0, anchor);
        setSequenceSimple(0);
        looping = loop;
        skipBounds = true;
    }

    public final void updateFrame()
    {
        super.updateFrame();
        // When the sequence ends, an effect built with loop true is marked removed, while one built
        // with loop false clears ended so its sequence carries on.
        if(ended)
        {
            if(looping)
                removed = true;
            else
                ended = false;
        }
    }
}
