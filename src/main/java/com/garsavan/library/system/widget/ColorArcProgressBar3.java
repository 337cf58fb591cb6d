package com.garsavan.library.system.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A step-goal dial: a {@link ColorArcProgressBar} with a hint line above the middle text (the
 * content string, or the value when none is set) and the date of the period shown below it.
 */
public class ColorArcProgressBar3 extends ColorArcProgressBar {

    private String hintString;
    private String contentString;
    private Date date;

    public ColorArcProgressBar3(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxValues = 100f;
    }

    @Override
    protected int getArcColor() {
        return 0xFF43A047;
    }

    public void setHintString(String hintString) {
        this.hintString = hintString;
        invalidate();
    }

    public void setContentString(String contentString) {
        this.contentString = contentString;
        invalidate();
    }

    /** Sets the value and the day (or first day of the period) it belongs to. */
    public void setCurrentValues(float currentValues, Date date) {
        this.curValues = currentValues;
        this.date = date;
        invalidate();
    }

    @Override
    protected String getCenterText() {
        return contentString != null ? contentString : super.getCenterText();
    }

    @Override
    protected void drawTexts(Canvas canvas, float cx, float cy, float d) {
        super.drawTexts(canvas, cx, cy, d);
        float big = d / 5f;
        textPaint.setTextSize(d / 12f);
        textPaint.setColor(Color.GRAY);
        if (hintString != null) canvas.drawText(hintString, cx, cy - big, textPaint);
        if (date != null) {
            String text = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
            canvas.drawText(text, cx, cy + big + textPaint.getTextSize(), textPaint);
        }
        textPaint.setColor(Color.DKGRAY);
    }
}
