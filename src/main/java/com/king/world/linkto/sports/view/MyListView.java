/*
 * Passes every touch event to a HorizontalSwipe detector before the normal ListView dispatch, so
 * item clicks and vertical scrolling keep working while a qualifying swipe becomes a listener
 * call.
 */
package com.king.world.linkto.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * List view that reports horizontal swipes: onLeftFling when the finger moves to the left,
 * onRightFling when it moves to the right.
 */
public class MyListView extends ListView {
    private OnFlingListener mOnFlingListener;
    private final GestureDetector mDetector;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With no listener the swipe counts as not taken; otherwise a negative dx (finger moved
        // left) means onLeftFling.
        mDetector = HorizontalSwipe.detector(context, dx -> {
            if (mOnFlingListener == null) {
                return false;
            }
            if (dx < 0) {
                mOnFlingListener.onLeftFling();
            } else {
                mOnFlingListener.onRightFling();
            }
            return true;
        });
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        mOnFlingListener = onFlingListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's return value is ignored, so the list still gets every event, even one
        // that completed a swipe.
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnFlingListener {
        void onLeftFling();

        void onRightFling();
    }
}
