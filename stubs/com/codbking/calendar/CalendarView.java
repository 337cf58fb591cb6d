// Stand-in for the codbking calendar's month grid (com.codbking.calendar, not served by the
// registry): six weeks of seven days from Sunday, with the leading and trailing days of the
// neighbouring months, each cell made by the adapter; a tap reports the cell's day.
package com.codbking.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends ViewGroup {

    /** type: 0 a day of the month shown, 1 the month was changed by swiping, 2 a day of a neighbouring month. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, CalendarBean bean, int type);
    }

    private CaledarAdapter adapter;
    private OnItemClickListener listener;
    private final List<CalendarBean> beans = new ArrayList<>();
    private int year;
    private int month;

    public CalendarView(Context context) {
        super(context);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Shows the month (1-12) with cells from the adapter, reusing the cells already made. */
    void setMonth(int year, int month, CaledarAdapter adapter) {
        this.year = year;
        this.month = month;
        this.adapter = adapter;
        beans.clear();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int i = 0; i < 42; i++) {
            CalendarBean bean = new CalendarBean(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
            bean.mothFlag = bean.year * 12 + bean.moth < year * 12 + month ? -1 : bean.year * 12 + bean.moth > year * 12 + month ? 1 : 0;
            beans.add(bean);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < 42; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View cell = adapter.getView(old, this, beans.get(i));
            if (cell != old) {
                if (old != null) {
                    removeViewAt(i);
                }
                addView(cell, i);
            }
            final int position = i;
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        CalendarBean bean = beans.get(position);
                        listener.onItemClick(v, position, bean, bean.mothFlag == 0 ? 0 : 2);
                    }
                }
            });
        }
        requestLayout();
    }

    CalendarBean getBean(int position) {
        return beans.get(position);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = width / 7;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        if (rowHeight == 0) {
            rowHeight = cellWidth;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, resolveSize(rowHeight * 6, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = (i % 7) * child.getMeasuredWidth();
            int top = (i / 7) * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
