// Stand-in for hellocharts' LineChartView (lecho.lib.hellocharts, the served 1.5.8 lacks methods the
// app calls): draws each line straight or smoothed, its fill down to the base value (plain or fading
// to transparent), its points and value labels, and tells the listener which point a tap hits.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.AbstractChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;

public class LineChartView extends AbstractChartView {
    private LineChartData data = new LineChartData();
    private LineChartOnValueSelectListener listener;
    private final Path path = new Path();

    public LineChartView(Context context) {
        super(context);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Null shows an empty chart. */
    public void setLineChartData(LineChartData data) {
        this.data = data != null ? data : new LineChartData();
        onChartDataChanged();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected AbstractChartData getChartData() {
        return data;
    }

    @Override
    protected void calculateMaxViewport(Viewport out) {
        boolean any = false;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                if (!any) {
                    out.set(p.getX(), p.getY(), p.getX(), p.getY());
                    any = true;
                }
                out.left = Math.min(out.left, p.getX());
                out.right = Math.max(out.right, p.getX());
                out.bottom = Math.min(out.bottom, p.getY());
                out.top = Math.max(out.top, p.getY());
            }
        }
        if (!any) return;
        if (out.width() == 0) {
            out.left -= 1;
            out.right += 1;
        }
        if (out.height() == 0) {
            out.bottom -= 1;
            out.top += 1;
        }
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Line> lines = data.getLines();
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            List<PointValue> values = line.getValues();
            if (values.isEmpty()) continue;
            buildPath(line);
            if (line.isFilled() && values.size() > 1) drawFill(canvas, line);
            if (line.hasLines() && values.size() > 1) {
                paint.setShader(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(line.getStrokeWidth()));
                paint.setColor(line.getColor());
                canvas.drawPath(path, paint);
            }
            for (int j = 0; j < values.size(); j++) {
                PointValue p = values.get(j);
                boolean selected = i == selectedFirst && j == selectedSecond;
                float x = toX(p.getX()), y = toY(p.getY()), radius = dp(line.getPointRadius() + (selected ? 2 : 0));
                if (line.hasPoints() && p.hasPoint()) drawPoint(canvas, line.getShape(), line.getPointColor(), x, y, radius);
                if (p.hasLabel() && (line.hasLabels() || (line.hasLabelsOnlyForSelected() && selected))) {
                    textPaint.setColor(line.getColor());
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(line.getFormatter().format(p), x, y - radius - dp(4), textPaint);
                }
            }
        }
    }

    private void buildPath(Line line) {
        path.reset();
        List<PointValue> values = line.getValues();
        float prevX = 0, prevY = 0;
        for (int j = 0; j < values.size(); j++) {
            float x = toX(values.get(j).getX()), y = toY(values.get(j).getY());
            if (j == 0) {
                path.moveTo(x, y);
            } else if (line.isCubic()) {
                float midX = (prevX + x) / 2;
                path.cubicTo(midX, prevY, midX, y, x, y);
            } else {
                path.lineTo(x, y);
            }
            prevX = x;
            prevY = y;
        }
    }

    private void drawFill(Canvas canvas, Line line) {
        List<PointValue> values = line.getValues();
        float base = data.getBaseValue();
        float baseY = Float.isInfinite(base) || Float.isNaN(base) ? content.bottom
                : Math.max(content.top, Math.min(content.bottom, toY(base)));
        Path fill = new Path(path);
        fill.lineTo(toX(values.get(values.size() - 1).getX()), baseY);
        fill.lineTo(toX(values.get(0).getX()), baseY);
        fill.close();
        int color = line.getColor();
        paint.setStyle(Paint.Style.FILL);
        if (line.hasGradientToTransparent()) {
            paint.setColor(color);
            paint.setShader(new LinearGradient(0, content.top, 0, baseY, withAlpha(color, 0x80), withAlpha(color, 0), Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(withAlpha(color, 0x40));
        }
        canvas.drawPath(fill, paint);
        paint.setShader(null);
    }

    private void drawPoint(Canvas canvas, ValueShape shape, int color, float x, float y, float r) {
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (shape == ValueShape.SQUARE) {
            canvas.drawRect(x - r, y - r, x + r, y + r, paint);
        } else if (shape == ValueShape.DIAMOND) {
            Path d = new Path();
            d.moveTo(x, y - r);
            d.lineTo(x + r, y);
            d.lineTo(x, y + r);
            d.lineTo(x - r, y);
            d.close();
            canvas.drawPath(d, paint);
        } else {
            canvas.drawCircle(x, y, r, paint);
        }
    }

    /** The nearest point within 24dp of the tap. */
    @Override
    protected boolean selectValueAt(float x, float y) {
        float best = dp(24);
        boolean found = false;
        List<Line> lines = data.getLines();
        for (int i = 0; i < lines.size(); i++) {
            List<PointValue> values = lines.get(i).getValues();
            for (int j = 0; j < values.size(); j++) {
                float d = (float) Math.hypot(toX(values.get(j).getX()) - x, toY(values.get(j).getY()) - y);
                if (d <= best) {
                    best = d;
                    selectedFirst = i;
                    selectedSecond = j;
                    found = true;
                }
            }
        }
        return found;
    }

    @Override
    protected void callSelected() {
        if (listener != null) {
            listener.onValueSelected(selectedFirst, selectedSecond, data.getLines().get(selectedFirst).getValues().get(selectedSecond));
        }
    }

    @Override
    protected void callDeselected() {
        if (listener != null) listener.onValueDeselected();
    }
}
