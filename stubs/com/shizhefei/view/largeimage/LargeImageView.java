// Stand-in for LargeImageView (com.shizhefei.view.largeimage, not served by the registry): shows a
// possibly very tall image fitted to the view's width, decoded at a sample size that keeps it
// within the width, and scrolls it vertically by dragging when it is taller than the view.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

/**
 * Decodes the whole image as one bitmap on its first draw, at the largest power-of-two sample that
 * keeps its width at or above the view's, and only drags it vertically. The library's
 * LargeImageView instead decodes the visible part in blocks through a region decoder and also lets
 * the user zoom.
 */
public class LargeImageView extends View {
    private BitmapDecoderFactory factory;
    private int[] imageSize;
    private Bitmap bitmap;
    private float lastY;
    private final Rect dst = new Rect();

    public LargeImageView(Context context) {
        super(context);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImage(BitmapDecoderFactory factory) {
        this.factory = factory;
        imageSize = factory.getImageInfo();
        bitmap = null;
        scrollTo(0, 0);
        requestLayout();
        invalidate();
    }

    /** Height of the image when fitted to the given width. */
    private int fittedHeight(int width) {
        return imageSize == null || width <= 0 ? 0 : (int) ((long) imageSize[1] * width / imageSize[0]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int content = width - getPaddingLeft() - getPaddingRight();
        int height = fittedHeight(content) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (imageSize == null || width <= 0) {
            return;
        }
        if (bitmap == null) {
            int sample = 1;
            while (imageSize[0] / (sample * 2) >= width) {
                sample *= 2;
            }
            bitmap = factory.decode(sample);
            if (bitmap == null) {
                return;
            }
        }
        dst.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + fittedHeight(width));
        canvas.drawBitmap(bitmap, null, dst, null);
    }

    private int maxScroll() {
        int content = fittedHeight(getWidth() - getPaddingLeft() - getPaddingRight()) + getPaddingTop() + getPaddingBottom();
        return Math.max(0, content - getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (maxScroll() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                int y = getScrollY() + (int) (lastY - event.getY());
                scrollTo(0, Math.max(0, Math.min(maxScroll(), y)));
                lastY = event.getY();
                return true;
        }
        return super.onTouchEvent(event);
    }
}
