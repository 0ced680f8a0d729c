package unnamed;

public final class Bounds {

    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * The argument order is left, bottom, top, right, not the field order.
     */
    public Bounds(int left, int bottom, int top, int right) {
        this.left = left;
        this.top = top;
        this.bottom = bottom;
        this.right = right;
    }
}
