// Stand-in for hellocharts' ColumnChartOnValueSelectListener (lecho.lib.hellocharts): told when a
// bar of a ColumnChartView is touched, or when a touch selects nothing.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.SubcolumnValue;

public interface ColumnChartOnValueSelectListener {
    void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value);

    void onValueDeselected();
}
