// Stand-in for hellocharts' Axis (lecho.lib.hellocharts): the ticks of one side of a chart, their
// text and grid-line colours. With no values given the view makes evenly spaced ticks itself.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private final List<AxisValue> values;
    private String name;
    private boolean hasLines;
    private int textColor = 0xFF888888;
    private int lineColor = 0xFFDDDDDD;
    private int maxLabelChars = 3;

    public Axis() {
        this(new ArrayList<AxisValue>());
    }

    public Axis(List<AxisValue> values) {
        this.values = values != null ? values : new ArrayList<AxisValue>();
    }

    public List<AxisValue> getValues() {
        return values;
    }

    /** Kept with the axis; the stand-in view does not draw axis names. */
    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public int getTextColor() {
        return textColor;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public int getLineColor() {
        return lineColor;
    }

    public Axis setLineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public int getMaxLabelChars() {
        return maxLabelChars;
    }

    /** Room kept beside the chart for this many characters of label. */
    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }
}
