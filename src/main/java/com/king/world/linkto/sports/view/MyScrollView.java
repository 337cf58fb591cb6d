package com.king.world.linkto.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * Vertical scroll view that also turns a horizontal swipe into a page change: a swipe to the
 * right asks for the previous page, a swipe to the left for the next one.
 */
public class MyScrollView extends ScrollView {
    private OnPageChange mOnPageChange;
    private final GestureDetector mDetector;
    private final int mMinVelocity;
    private final float mMinDistance;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mMinDistance = 50 * context.getResources().getDisplayMetrics().density;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnPageChange == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mainly horizontal swipe counts, so vertical scrolling stays as it was.
                if (Math.abs(dx) < mMinDistance || Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(velocityX) < mMinVelocity) {
                    return false;
                }
                if (dx > 0) {
                    mOnPageChange.prePage();
                } else {
                    mOnPageChange.nextPage();
                }
                return true;
            }
        });
    }

    public void setOnPageChange(OnPageChange onPageChange) {
        mOnPageChange = onPageChange;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Seen here before any child takes the touch.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPageChange {
        void prePage();

        void nextPage();
    }
}
