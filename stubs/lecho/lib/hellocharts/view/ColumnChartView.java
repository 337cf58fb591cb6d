// Stand-in for hellocharts' ColumnChartView (lecho.lib.hellocharts, the served 1.5.8 lacks methods
// the app calls): draws column i centred at x = i, its bars side by side from 0 to their values
// (plain or fading to transparent) with optional value labels, and tells the listener which bar a
// tap hits.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;

public class ColumnChartView extends AbstractChartView {
    private ColumnChartData data = new ColumnChartData();
    private ColumnChartOnValueSelectListener listener;

    public ColumnChartView(Context context) {
        super(context);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Null shows an empty chart. */
    public void setColumnChartData(ColumnChartData data) {
        this.data = data != null ? data : new ColumnChartData();
        onChartDataChanged();
    }

    public ColumnChartData getColumnChartData() {
        return data;
    }

    public void setOnValueTouchListener(ColumnChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    /** Half a slot beside the outer columns; from 0 (or the lowest value) to the highest value. */
    @Override
    protected void calculateMaxViewport(Viewport out) {
        List<Column> columns = data.getColumns();
        if (columns.isEmpty()) return;
        float min = 0, max = 0;
        for (Column column : columns) {
            for (SubcolumnValue v : column.getValues()) {
                min = Math.min(min, v.getValue());
                max = Math.max(max, v.getValue());
            }
        }
        out.set(-0.5f, max, columns.size() - 0.5f, min);
    }

    /** Left edge of bar j of column i, in pixels; bars share fillRatio of the slot. */
    private float barLeft(int i, int j, int count) {
        float width = barsWidth();
        return toX(i) - width / 2 + j * width / count;
    }

    private float barsWidth() {
        return data.getFillRatio() * content.width() / getCurrentViewport().width();
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Column> columns = data.getColumns();
        float baseY = toY(0);
        paint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            List<SubcolumnValue> values = column.getValues();
            for (int j = 0; j < values.size(); j++) {
                SubcolumnValue v = values.get(j);
                float left = barLeft(i, j, values.size()), right = left + barsWidth() / values.size();
                float valueY = toY(v.getValue()), top = Math.min(valueY, baseY), bottom = Math.max(valueY, baseY);
                int color = v.getColor();
                if (v.hasGradientToTransparent()) {
                    paint.setShader(new LinearGradient(0, valueY, 0, baseY, color, withAlpha(color, 0), Shader.TileMode.CLAMP));
                } else {
                    paint.setShader(null);
                }
                paint.setColor(color);
                canvas.drawRect(left, top, right, bottom, paint);
                boolean selected = i == selectedFirst && j == selectedSecond;
                if (column.hasLabels() || (column.hasLabelsOnlyForSelected() && selected)) {
                    textPaint.setColor(color);
                    canvas.drawText(ChartUtils.format(v.getValue(), 0), (left + right) / 2, top - dp(4), textPaint);
                }
            }
        }
        paint.setShader(null);
    }

    /** The bar whose horizontal span holds the tap, anywhere in the plot's height. */
    @Override
    protected boolean selectValueAt(float x, float y) {
        if (y < content.top || y > content.bottom) return false;
        List<Column> columns = data.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            int count = columns.get(i).getValues().size();
            for (int j = 0; j < count; j++) {
                float left = barLeft(i, j, count);
                if (x >= left && x <= left + barsWidth() / count) {
                    selectedFirst = i;
                    selectedSecond = j;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void callSelected() {
        if (listener != null) {
            listener.onValueSelected(selectedFirst, selectedSecond, data.getColumns().get(selectedFirst).getValues().get(selectedSecond));
        }
    }

    @Override
    protected void callDeselected() {
        if (listener != null) listener.onValueDeselected();
    }
}
