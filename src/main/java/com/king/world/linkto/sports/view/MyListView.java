package com.king.world.linkto.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * List view that reports horizontal swipes: onLeftFling when the finger moves to the left,
 * onRightFling when it moves to the right.
 */
public class MyListView extends ListView {
    private OnFlingListener mOnFlingListener;
    private final GestureDetector mDetector;
    private final int mMinVelocity;
    private final float mMinDistance;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMinVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        mMinDistance = 50 * context.getResources().getDisplayMetrics().density;
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mOnFlingListener == null || e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) < mMinDistance || Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(velocityX) < mMinVelocity) {
                    return false;
                }
                if (dx < 0) {
                    mOnFlingListener.onLeftFling();
                } else {
                    mOnFlingListener.onRightFling();
                }
                return true;
            }
        });
    }

    public void setOnFlingListener(OnFlingListener onFlingListener) {
        mOnFlingListener = onFlingListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public interface OnFlingListener {
        void onLeftFling();

        void onRightFling();
    }
}
