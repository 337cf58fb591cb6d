package com.king.world.linkto.sports.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** The swipe detection of MyListView and MyScrollView: a mainly horizontal fling of 50 dp or more. */
class HorizontalSwipe {
    interface Listener {
        /** dx: how far the finger moved to the right (negative to the left); false when nobody took the swipe. */
        boolean onSwipe(float dx);
    }

    static GestureDetector detector(Context context, Listener listener) {
        int minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        float minDistance = 50 * context.getResources().getDisplayMetrics().density;
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // Only a mainly horizontal swipe counts, so vertical scrolling stays as it was.
                if (Math.abs(dx) < minDistance || Math.abs(dx) < 2 * Math.abs(dy) || Math.abs(velocityX) < minVelocity) {
                    return false;
                }
                return listener.onSwipe(dx);
            }
        });
    }
}
