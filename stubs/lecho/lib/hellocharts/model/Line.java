// Stand-in for hellocharts' Line (lecho.lib.hellocharts, the served 1.5.8 lacks
// setHasGradientToTransparent): the points of one line and how the line, its fill, points and
// labels are drawn. Widths and radii are in dp.
package lecho.lib.hellocharts.model;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.util.ChartUtils;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private final List<PointValue> values;
    private int color = ChartUtils.DEFAULT_COLOR;
    private int pointColor = 0;
    private int strokeWidth = 3;
    private int pointRadius = 6;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean cubic, filled, hasLabels, hasLabelsOnlyForSelected, gradientToTransparent;
    private boolean hasLines = true, hasPoints = true;
    private SimpleLineChartValueFormatter formatter = new SimpleLineChartValueFormatter(0);

    public Line(List<PointValue> values) {
        this.values = values != null ? values : new ArrayList<PointValue>();
    }

    public List<PointValue> getValues() {
        return values;
    }

    public int getColor() {
        return color;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    /** The line's colour unless a point colour was set. */
    public int getPointColor() {
        return pointColor != 0 ? pointColor : color;
    }

    public Line setPointColor(int pointColor) {
        this.pointColor = pointColor;
        return this;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public int getPointRadius() {
        return pointRadius;
    }

    public Line setPointRadius(int pointRadius) {
        this.pointRadius = pointRadius;
        return this;
    }

    public ValueShape getShape() {
        return shape;
    }

    public Line setShape(ValueShape shape) {
        this.shape = shape;
        return this;
    }

    public boolean isCubic() {
        return cubic;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    public boolean isFilled() {
        return filled;
    }

    public Line setFilled(boolean filled) {
        this.filled = filled;
        return this;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Line setHasLabelsOnlyForSelected(boolean only) {
        this.hasLabelsOnlyForSelected = only;
        return this;
    }

    public boolean hasLines() {
        return hasLines;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    /** When filled, the fill fades from the line's colour to transparent at the bottom. */
    public boolean hasGradientToTransparent() {
        return gradientToTransparent;
    }

    public Line setHasGradientToTransparent(boolean gradient) {
        this.gradientToTransparent = gradient;
        return this;
    }

    public SimpleLineChartValueFormatter getFormatter() {
        return formatter;
    }

    public Line setFormatter(SimpleLineChartValueFormatter formatter) {
        if (formatter != null) this.formatter = formatter;
        return this;
    }
}
