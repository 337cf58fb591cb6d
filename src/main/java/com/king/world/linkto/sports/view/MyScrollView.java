package com.king.world.linkto.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Vertical scroll view that also turns a horizontal swipe into a page change: a swipe to the
 * right asks for the previous page, a swipe to the left for the next one.
 */
public class MyScrollView extends ScrollView {
    private OnPageChange mOnPageChange;
    private final GestureDetector mDetector;

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = HorizontalSwipe.detector(context, dx -> {
            if (mOnPageChange == null) {
                return false;
            }
            if (dx > 0) {
                mOnPageChange.prePage();
            } else {
                mOnPageChange.nextPage();
            }
            return true;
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
