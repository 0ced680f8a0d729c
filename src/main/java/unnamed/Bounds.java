/*
 * Plain mutable rectangle edges; the constructor takes left, top, right and bottom in that order.
 */
package unnamed;

public final class Bounds {

    public int left;
    public int right;
    public int bottom;
    public int top;

    public Bounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.right = right;
        this.bottom = bottom;
        this.top = top;
    }
}
