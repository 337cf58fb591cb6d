// Stand-in for hellocharts' PointValue (lecho.lib.hellocharts): one point of a line, with its own
// switches for drawing its point and its label (both on by default; the line's switches apply too).
package lecho.lib.hellocharts.model;

public class PointValue {
    private final float x, y;
    private boolean hasLabel = true;
    private boolean hasPoint = true;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public boolean hasLabel() {
        return hasLabel;
    }

    public PointValue setHasLabel(boolean hasLabel) {
        this.hasLabel = hasLabel;
        return this;
    }

    public boolean hasPoint() {
        return hasPoint;
    }

    public PointValue setHasPoint(boolean hasPoint) {
        this.hasPoint = hasPoint;
        return this;
    }
}
