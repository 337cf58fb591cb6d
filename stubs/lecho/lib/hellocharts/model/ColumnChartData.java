// Stand-in for hellocharts' ColumnChartData (lecho.lib.hellocharts): the columns of a column chart,
// column i centred at x = i, and the share of each slot its bars fill.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class ColumnChartData extends AbstractChartData {
    private final List<Column> columns;
    private float fillRatio = 0.75f;

    public ColumnChartData() {
        this(null);
    }

    public ColumnChartData(List<Column> columns) {
        this.columns = columns != null ? columns : new ArrayList<Column>();
    }

    public List<Column> getColumns() {
        return columns;
    }

    public float getFillRatio() {
        return fillRatio;
    }

    public ColumnChartData setFillRatio(float fillRatio) {
        this.fillRatio = Math.max(0f, Math.min(1f, fillRatio));
        return this;
    }
}
