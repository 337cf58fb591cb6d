/*
 * Draws a dial: a grey 270-degree track, a coloured arc over it filled in proportion to curValues
 * / maxValues, and the rounded value in the middle. Subclasses set maxValues in their constructor
 * and override getArcColor, getCenterText or drawTexts.
 */
package com.garsavan.library.system.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A 270-degree dial: a grey track, an arc filled in proportion to current / max, and the
 * current value in the middle. By default it is scaled for systolic blood pressure (max 250).
 */
public class ColorArcProgressBar extends View {

    /**
     * Android angles run clockwise from 3 o'clock. The arc therefore starts at lower left, passes
     * over the top and ends at lower right, which leaves the gap at the bottom.
     */
    protected static final float START_ANGLE = 135f;
    protected static final float SWEEP_ANGLE = 270f;

    protected float maxValues = 250f;
    protected float curValues;
    protected final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final RectF arcRect = new RectF();

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float stroke = dp(10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0xFFE0E0E0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(stroke);
        // getArcColor is called from this constructor, before any subclass fields are set, so an
        // override must not depend on them.
        arcPaint.setColor(getArcColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
    }

    /** Colour of the filled arc. */
    protected int getArcColor() {
        return 0xFFE53935;
    }

    public void setMaxValues(float maxValues) {
        // A zero or negative max becomes 1, which keeps the division in onDraw finite.
        this.maxValues = maxValues > 0 ? maxValues : 1f;
        invalidate();
    }

    public void setCurrentValues(int currentValues) {
        this.curValues = currentValues;
        invalidate();
    }

    /** Value shown in the middle of the dial. */
    protected String getCenterText() {
        return String.valueOf(Math.round(curValues));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 160 dp square; resolveSize lets an exact or smaller parent size win.
        int size = (int) dp(160);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the arc's path, so taking one stroke width off the smaller side
        // keeps both halves inside. For example, a 160 by 160 view with a 10 px stroke gives d =
        // 150 and a rectangle from 5 to 155.
        float d = Math.min(w, h) - trackPaint.getStrokeWidth();
        if (d <= 0) return;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - d / 2f, cy - d / 2f, cx + d / 2f, cy + d / 2f);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        // The ratio is clamped to 0..1: 125 of 250 gives 0.5 and a 135-degree arc, while 300 of
        // 250 draws the full 270.
        float ratio = Math.max(0f, Math.min(1f, curValues / maxValues));
        if (ratio > 0f) canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * ratio, false, arcPaint);
        drawTexts(canvas, cx, cy, d);
    }

    /** Draws the texts inside the dial of diameter d centred at (cx, cy). */
    protected void drawTexts(Canvas canvas, float cx, float cy, float d) {
        textPaint.setTextSize(d / 5f);
        // ascent is negative and descent positive, so subtracting their average puts the text's
        // vertical middle at cy.
        canvas.drawText(getCenterText(), cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }

    protected float dp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
