// Stand-in for WheelView (com.wx.wheelview, not served by the registry): a vertical picker that
// shows wheelSize rows of its items around the selected one, draws the selected row larger in its
// own colour (with border lines for the Holo skin and an optional extra text beside it), and
// selects by dragging; the listener hears each new selection.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.List;

/**
 * Draws every row itself on a plain View. A drag only shifts the rows while the finger moves. On
 * release, the selection moves by whole rows, the drag offset rounded to the nearest row, with no
 * fling and no looping round from the last item to the first. The library's WheelView scrolls its
 * rows as a list, with fling, and offers a looping mode.
 */
public class WheelView extends View {

    /**
     * Only Holo is declared here, while the library's Skin also has Common and None.
     */
    public enum Skin {
        Holo
    }

    public static class WheelViewStyle {
        public int backgroundColor = Color.TRANSPARENT;
        public int holoBorderColor = 0xFFCCCCCC;
        public int textColor = 0xFF999999;
        public int selectedTextColor = 0xFF000000;
        /** In sp. */
        public int textSize = 16;
        public float selectedTextZoom = 1f;
    }

    public interface OnWheelItemSelectedListener {
        void onItemSelected(int position, Object o);
    }

    private ArrayWheelAdapter adapter;
    private List<?> data;
    private int wheelSize = 3;
    private int selection;
    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private String extraText;
    private int extraColor;
    private int extraSize;
    private int extraMargin;
    private OnWheelItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float downY;
    private float dragOffset;

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWheelAdapter(ArrayWheelAdapter adapter) {
        this.adapter = adapter;
        if (data != null) {
            adapter.setData(data);
        }
        invalidate();
    }

    public void setWheelData(List<?> data) {
        this.data = data;
        if (adapter == null) {
            adapter = new ArrayWheelAdapter(getContext());
        }
        adapter.setData(data);
        selection = Math.max(0, Math.min(selection, adapter.getCount() - 1));
        requestLayout();
        invalidate();
    }

    /** Number of rows shown; an even number shows one more row. */
    public void setWheelSize(int wheelSize) {
        this.wheelSize = wheelSize % 2 == 0 ? wheelSize + 1 : wheelSize;
        requestLayout();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        requestLayout();
        invalidate();
    }

    /** Text drawn to the right of the selected row: colour, size in px, gap in px from the centre. */
    public void setExtraText(String text, int textColor, int textSize, int margin) {
        extraText = text;
        extraColor = textColor;
        extraSize = textSize;
        extraMargin = margin;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelection(int position) {
        int count = count();
        selection = count == 0 ? 0 : Math.max(0, Math.min(position, count - 1));
        invalidate();
        notifySelected();
    }

    public int getCurrentPosition() {
        return selection;
    }

    public Object getSelectionItem() {
        return count() == 0 ? null : adapter.getItem(selection);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private void notifySelected() {
        if (listener != null && count() > 0) {
            listener.onItemSelected(selection, adapter.getItem(selection));
        }
    }

    private float textPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.textSize, getResources().getDisplayMetrics());
    }

    private int itemHeight() {
        return (int) (textPx() * Math.max(1f, style.selectedTextZoom) * 2.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textPx() * style.selectedTextZoom);
        int width = 0;
        for (int i = 0; i < count(); i++) {
            width = Math.max(width, (int) paint.measureText(adapter.getText(i)));
        }
        width += getPaddingLeft() + getPaddingRight() + (int) textPx();
        int height = itemHeight() * wheelSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(style.backgroundColor);
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (skin == Skin.Holo) {
            paint.setColor(style.holoBorderColor);
            paint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
            canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
            canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        int half = wheelSize / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = selection + i;
            if (index < 0 || index >= count()) {
                continue;
            }
            float y = centerY + i * itemHeight + dragOffset;
            boolean selected = i == 0 && Math.abs(dragOffset) < itemHeight / 2f;
            paint.setColor(selected ? style.selectedTextColor : style.textColor);
            paint.setTextSize(selected ? textPx() * style.selectedTextZoom : textPx());
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(adapter.getText(index), centerX, y - (fm.ascent + fm.descent) / 2f, paint);
        }
        if (extraText != null && extraText.length() > 0) {
            paint.setColor(extraColor);
            paint.setTextSize(extraSize);
            paint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(extraText, centerX + extraMargin, centerY - (fm.ascent + fm.descent) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || count() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragOffset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int itemHeight = itemHeight();
                int steps = Math.round(-dragOffset / itemHeight);
                if (steps == 0 && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // a tap on a row above or below the centre selects that row
                    steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                }
                dragOffset = 0;
                int target = Math.max(0, Math.min(selection + steps, count() - 1));
                if (target != selection) {
                    setSelection(target);
                } else {
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
