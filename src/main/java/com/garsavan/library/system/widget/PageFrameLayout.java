/*
 * Holds pages inflated from layout ids in one FrameLayout and keeps only the current one visible,
 * marking it in a row of dots drawn over the pages. A horizontal swipe longer than the touch slop
 * turns one page, whether it starts over a child or over empty space.
 */
package com.garsavan.library.system.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Pages inflated from layouts, one shown at a time, turned by a horizontal swipe, with a row of
 * dots at the bottom marking the current page.
 */
public class PageFrameLayout extends FrameLayout {

    private View[] pages = new View[0];
    private ImageView[] dots = new ImageView[0];
    /**
     * currentDot and otherDot are drawable ids; current is the index of the page shown.
     */
    private int currentDot;
    private int otherDot;
    private int current;
    /**
     * Set in both touch methods, because after an intercept onTouchEvent never receives the DOWN.
     */
    private float downX;
    private final int touchSlop;

    public PageFrameLayout(Context context) {
        this(context, null);
    }

    public PageFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Inflates one page per layout id, in order; currentDotRes marks the page shown and
     * otherDotRes the others.
     */
    public void setUpViews(Context context, int[] layoutIds, int currentDotRes, int otherDotRes) {
        // Clears earlier pages and the old dot row, so a repeated call rebuilds everything.
        removeAllViews();
        currentDot = currentDotRes;
        otherDot = otherDotRes;
        LayoutInflater inflater = LayoutInflater.from(context);
        pages = new View[layoutIds.length];
        for (int i = 0; i < layoutIds.length; i++) {
            // Inflated against this view without attaching, so the layout's own FrameLayout params
            // are kept.
            pages[i] = inflater.inflate(layoutIds[i], this, false);
            addView(pages[i]);
        }
        LinearLayout dotRow = new LinearLayout(context);
        dotRow.setGravity(Gravity.CENTER);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        dots = new ImageView[layoutIds.length];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            dots[i].setPadding(pad, pad, pad, pad);
            dotRow.addView(dots[i]);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = pad * 4;
        // Added after the pages, so it is drawn on top of them.
        addView(dotRow, lp);
        showPage(0);
    }

    /** Shows page index (clamped) and updates the dots. */
    private void showPage(int index) {
        if (pages.length == 0) return;
        // Clamped, so swiping past the first or last page keeps the same page.
        current = Math.max(0, Math.min(pages.length - 1, index));
        for (int i = 0; i < pages.length; i++) {
            pages[i].setVisibility(i == current ? VISIBLE : GONE);
            dots[i].setImageResource(i == current ? currentDot : otherDot);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Takes over once the finger has moved sideways by more than the slop; until then
            // children get the touches, so taps still work.
            return Math.abs(ev.getX() - downX) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Returning true keeps the rest of the gesture coming here when no child took the
                // DOWN.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                // A leftward swipe shows the next page: down at 300 and up at 200 give dx = -100,
                // which turns to current + 1 if 100 exceeds the slop.
                if (Math.abs(dx) > touchSlop) showPage(dx < 0 ? current + 1 : current - 1);
                return true;
            default:
                return true;
        }
    }
}
