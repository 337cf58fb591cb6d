// Stand-in for the codbking calendar view (com.codbking.calendar, not served by the registry): one
// month grid (CalendarView) that a horizontal swipe moves to the month before or after; the
// listener then hears the first day of the new month with type 1.
package com.codbking.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Calendar;
import java.util.Date;

public class CalendarDateView extends FrameLayout {
    private final CalendarView calendarView;
    private CaledarAdapter adapter;
    private CalendarView.OnItemClickListener listener;
    private final int touchSlop;
    private float downX, downY;
    private boolean swiping;

    public CalendarDateView(Context context) {
        this(context, null);
    }

    public CalendarDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        calendarView = new CalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the month of date; with notify set, the listener hears that date at once (type 1). */
    public void setAdapter(CaledarAdapter adapter, Date date, boolean notify) {
        this.adapter = adapter;
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        calendarView.setMonth(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, adapter);
        if (notify && listener != null) {
            int position = indexOf(c.get(Calendar.DAY_OF_MONTH));
            listener.onItemClick(calendarView.getChildAt(position), position, calendarView.getBean(position), 1);
        }
    }

    public void setOnItemClickListener(CalendarView.OnItemClickListener listener) {
        this.listener = listener;
        calendarView.setOnItemClickListener(listener);
    }

    private int indexOf(int day) {
        int i = 0;
        while (calendarView.getBean(i).mothFlag != 0 || calendarView.getBean(i).day != day) {
            i++;
        }
        return i;
    }

    private void moveMonth(int delta) {
        if (adapter == null) {
            return;
        }
        int index = calendarView.getYear() * 12 + calendarView.getMonth() - 1 + delta;
        calendarView.setMonth(index / 12, index % 12 + 1, adapter);
        if (listener != null) {
            int position = indexOf(1);
            listener.onItemClick(calendarView.getChildAt(position), position, calendarView.getBean(position), 1);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > getWidth() / 6f) {
                    moveMonth(dx < 0 ? 1 : -1);
                }
                swiping = false;
                return true;
        }
        return true;
    }
}
