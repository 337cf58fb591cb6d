// Stand-in for hellocharts' SimpleLineChartValueFormatter (lecho.lib.hellocharts): writes a point's
// value with a fixed number of decimal digits for its label.
package lecho.lib.hellocharts.formatter;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.util.ChartUtils;

public class SimpleLineChartValueFormatter {
    private final int decimalDigits;

    public SimpleLineChartValueFormatter(int decimalDigits) {
        this.decimalDigits = decimalDigits;
    }

    public String format(PointValue value) {
        return ChartUtils.format(value.getY(), decimalDigits);
    }
}
