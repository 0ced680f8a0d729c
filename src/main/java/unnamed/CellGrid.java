/*
 * Stores per-sequence animation fields in parallel int arrays indexed by sequence, with bit masks
 * picking each field out of a shared int. One separate step array holds signed x and y moves. A
 * sequence's start and end index into that step array, so allocateSteps must run first, with a
 * length above every end, before the step setters or the fill methods are used.
 */
package unnamed;

/**
 * An animation table: per sequence its duration, frame range, anchor, transform, flags and range
 * of steps; states holds the steps' x and y moves and is sized separately by allocateSteps.
 */
public final class CellGrid {

    public int[] tileIds;
    public int[] attrs;
    public int[] states;
    public int[] packed;
    public int[] ranges;
    private int[] flags;
    private int size;

    public CellGrid(int i) {
        size = i;
        tileIds = new int[size];
        attrs = new int[size];
        packed = new int[size];
        ranges = new int[size];
        flags = new int[size];
    }

    /**
     * Replaces rather than grows the array, so earlier moves are lost and every new step starts at
     * zero.
     */
    public final void allocateSteps(int length) {
        states = null;
        states = new int[length];
    }

    public final void setDuration(int i, int x) {
        tileIds[i] = x;
    }

    public final int getDuration(int i) {
        return tileIds[i];
    }

    /**
     * Returns every bit above bit 7; setFirstFrame keeps all of y, so values over 255 reach bits 16
     * and up.
     */
    public final int getFirstFrame(int i) {
        return attrs[i] >> 8;
    }

    public final void setFirstFrame(int i, int y) {
        attrs[i] = (attrs[i] & ~0xff00) | (y << 8);
    }

    public final int getLastFrame(int i) {
        return attrs[i] & 0x00ff;
    }

    public final void setLastFrame(int i, int y) {
        attrs[i] = (y & 0x00ff) | (attrs[i] & 0xff00);
    }

    /**
     * Bits 8-15 read as a signed byte: setStepX(i, -2) stores 0xFFFFFE00, which masks to 0xFE00
     * here and reads back as -2, so moves range from -128 to 127.
     */
    public final int getStepX(int i) {
        return (byte) ((states[i] & 0xff00) >> 8);
    }

    public final void setStepX(int i, int y) {
        states[i] = (states[i] & ~0xff00) | (y << 8);
    }

    public final int getStepY(int i) {
        return (byte) (states[i] & 0x00ff);
    }

    public final void setStepY(int i, int y) {
        states[i] = (y & 0x00ff) | (states[i] & 0xff00);
    }

    public final boolean isHitProof(int i) {
        if ((flags[i] & 0x01) == 1) {
            return true;
        }

        return false;
    }

    public final boolean isAutoAdvance(int i) {
        if ((flags[i] & 0x02) == 2) {
            return true;
        }

        return false;
    }

    /**
     * Flag bit 0 is hit-proof and bit 1 is auto-advance; each setter keeps the other bit.
     */
    public final void setHitProof(int i, boolean y) {
        flags[i] = ((flags[i]) & 0x02) | (y ? 1 : 0);
    }

    public final void setAutoAdvance(int i, boolean y) {
        flags[i] = ((flags[i]) & 0x01) | ((y ? 1 : 0) << 1);
    }

    /**
     * The transform sits in bits 0-7 but is returned shifted up eight bits, so a stored 0x5A reads
     * as 0x5A00.
     */
    public final int getTransform(int i) {
        return (packed[i] & 0xff) << 8;
    }

    /**
     * n must fit in eight bits, since it is ORed in unmasked and would otherwise spill into the
     * anchor.
     */
    public final void setTransform(int i, int n) {
        packed[i] = (packed[i] & 0xffffff00) | (n);
    }

    public final int getAnchor(int i) {
        return (packed[i] & 0x0000ff00) >> 8;
    }

    public final void setAnchor(int i, int n) {
        packed[i] = (packed[i] & 0xffff00ff) | (n << 8);
    }

    public final void setFrameStep(int i, int n) {
        packed[i] = (packed[i] & 0xff00ffff) | (n << 16);
    }

    public final void setStepsPerFrame(int i, int n) {
        packed[i] = (packed[i] & 0x00ffffff) | (n << 24);
    }

    public final int getFrameStep(int i) {
        // Sign-extends like the step getters: 0xFF reads back as -1.
        return ((byte) ((packed[i] & 0xff0000) >> 16));
    }

    /**
     * The arithmetic shift keeps the sign of bit 31, so a stored 200 reads back as -56.
     */
    public final int getStepsPerFrame(int i) {
        return (packed[i] & 0xff000000) >> 24;
    }

    public final void setStart(int i, int v) {
        ranges[i] = (ranges[i] & 0x0000ffff) | ((v & 0xffff) << 16);
    }

    /**
     * Start fills bits 16-31 and end fills bits 0-15; the start reads signed, so values from 32768
     * up come back negative, while the end reads as 0 to 65535.
     */
    public final int getStart(int i) {
        return (ranges[i] & 0xffff0000) >> 16;
    }

    public final void setEnd(int i, int v) {
        ranges[i] = (ranges[i] & 0xffff0000) | (v & 0xffff);
    }

    public final int getEnd(int i) {
        return ranges[i] & 0xffff;
    }

    /**
     * Writes n to every step from start to end inclusive, so a sequence with start 3 and end 5
     * changes steps 3, 4 and 5.
     */
    public final void fillStepX(int i, int n) {
        int start = getStart(i);
        int end = getEnd(i);

        for (int index = start; index <= end; index++) {
            setStepX(index, n);
        }
    }

    public final void fillStepY(int i, int n) {
        int start = getStart(i);
        int end = getEnd(i);

        for (int index = start; index <= end; index++) {
            setStepY(index, n);
        }
    }
}
