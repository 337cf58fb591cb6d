// Stand-in for hellocharts' chart data base (lecho.lib.hellocharts): the axes drawn around a chart
// (null for none).
package lecho.lib.hellocharts.model;

public abstract class AbstractChartData {
    private Axis axisXBottom, axisYLeft, axisYRight;

    public Axis getAxisXBottom() {
        return axisXBottom;
    }

    public void setAxisXBottom(Axis axis) {
        axisXBottom = axis;
    }

    public Axis getAxisYLeft() {
        return axisYLeft;
    }

    public void setAxisYLeft(Axis axis) {
        axisYLeft = axis;
    }

    public Axis getAxisYRight() {
        return axisYRight;
    }

    public void setAxisYRight(Axis axis) {
        axisYRight = axis;
    }
}
