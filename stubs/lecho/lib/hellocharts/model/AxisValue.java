// Stand-in for hellocharts' AxisValue (lecho.lib.hellocharts): a tick of an axis at a chart value,
// with an optional label (the value itself when none is set).
package lecho.lib.hellocharts.model;

import lecho.lib.hellocharts.util.ChartUtils;

public class AxisValue {
    private final float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label != null ? label : ChartUtils.format(value, 0);
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
