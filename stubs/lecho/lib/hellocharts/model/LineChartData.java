// Stand-in for hellocharts' LineChartData (lecho.lib.hellocharts): the lines of a line chart and the
// value their fill reaches down to (Float.NEGATIVE_INFINITY: the bottom of the chart).
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class LineChartData extends AbstractChartData {
    private final List<Line> lines;
    private float baseValue = 0;

    public LineChartData() {
        this(null);
    }

    public LineChartData(List<Line> lines) {
        this.lines = lines != null ? lines : new ArrayList<Line>();
    }

    public List<Line> getLines() {
        return lines;
    }

    public float getBaseValue() {
        return baseValue;
    }

    public LineChartData setBaseValue(float baseValue) {
        this.baseValue = baseValue;
        return this;
    }
}
