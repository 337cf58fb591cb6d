// Stand-in for hellocharts' LineChartOnValueSelectListener (lecho.lib.hellocharts): told when a
// point of a LineChartView is touched, or when a touch selects nothing.
package lecho.lib.hellocharts.listener;

import lecho.lib.hellocharts.model.PointValue;

public interface LineChartOnValueSelectListener {
    void onValueSelected(int lineIndex, int pointIndex, PointValue value);

    void onValueDeselected();
}
