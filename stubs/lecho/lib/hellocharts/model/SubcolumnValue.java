// Stand-in for hellocharts' SubcolumnValue (lecho.lib.hellocharts, the served 1.5.8 lacks
// setHasGradientToTransparent): one bar of a column, its value and colour.
package lecho.lib.hellocharts.model;

public class SubcolumnValue {
    private final float value;
    private final int color;
    private boolean gradientToTransparent;

    public SubcolumnValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }

    /** When set, the bar fades from its colour to transparent at its base. */
    public boolean hasGradientToTransparent() {
        return gradientToTransparent;
    }

    public SubcolumnValue setHasGradientToTransparent(boolean gradient) {
        this.gradientToTransparent = gradient;
        return this;
    }
}
