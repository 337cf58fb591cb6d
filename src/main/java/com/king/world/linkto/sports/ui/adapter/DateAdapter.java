package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.SpecialCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: DateAdapter
 * @Description: 周日历Adapter. Seven cells, Sunday to Saturday, for one week of a month; week 1 is
 * the week holding the 1st, so its first cells may fall in the previous month and the last week's
 * in the next. Months are 1-12.
 */
public class DateAdapter extends BaseAdapter {
    private static final int[] WEEK_NAMES = {R.string.sun, R.string.mon, R.string.tues, R.string.wed,
            R.string.thur, R.string.fri, R.string.sat};
    private final Context context;
    private final SpecialCalendar sc = new SpecialCalendar();
    private final String[] dayNumber = new String[7];
    private final int[] years = new int[7];
    private final int[] months = new int[7];
    private int dayOfWeek;// 某月第一天为星期几
    private int clickTemp = -1;
    private int todayPosition;

    /**
     * date is the day to select (today's position); with null nothing is selected until
     * setSeclection. isStart (week 1) needs no handling of its own.
     */
    public DateAdapter(Context context, Date date, int year, int month, int week, boolean isStart) {
        this.context = context;
        getCalendar(year, month);
        getWeek(year, month, week);
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        todayPosition = c.get(Calendar.DAY_OF_WEEK) - 1;
        if (date != null) {
            clickTemp = todayPosition;
        }
    }

    /**
     * Reads the month's first weekday, which getWeek counts from (getWeek reads it for its own month).
     */
    public void getCalendar(int year, int month) {
        dayOfWeek = sc.getWeekdayOfMonth(year, month);
    }

    /**
     * Fills the seven days of week (1 = the week of the 1st) of the month.
     */
    public void getWeek(int year, int month, int week) {
        getCalendar(year, month);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1 - dayOfWeek + (week - 1) * 7);
        for (int i = 0; i < 7; i++) {
            years[i] = c.get(Calendar.YEAR);
            months[i] = c.get(Calendar.MONTH) + 1;
            dayNumber[i] = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    public String[] getDayNumbers() {
        return dayNumber;
    }

    public int getCurrentYear(int position) {
        return years[position];
    }

    public int getCurrentMonth(int position) {
        return months[position];
    }

    public int getTodayPosition() {
        return todayPosition;
    }

    /**
     * Position (weekday) of the given day, which becomes the selected one.
     */
    public int getTodayPosition(int year, int month, int day) {
        todayPosition = sc.getWeekDayOfLastMonth(year, month, day);
        clickTemp = todayPosition;
        return todayPosition;
    }

    public void setSeclection(int position) {
        clickTemp = position;
    }

    @Override
    public int getCount() {
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(0, pad, 0, pad);
            holder = new ViewHolder();
            holder.tv_week = new TextView(context);
            holder.tv_day = new TextView(context);
            holder.tv_day.setGravity(Gravity.CENTER);
            int size = (int) (32 * context.getResources().getDisplayMetrics().density);
            cell.addView(holder.tv_week);
            cell.addView(holder.tv_day, new LinearLayout.LayoutParams(size, size));
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_week.setText(WEEK_NAMES[position]);
        holder.tv_day.setText(dayNumber[position]);
        if (position == clickTemp) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(context.getResources().getColor(R.color.text_green));
            holder.tv_day.setBackground(circle);
            holder.tv_day.setTextColor(Color.WHITE);
        } else {
            holder.tv_day.setBackground(null);
            holder.tv_day.setTextColor(context.getResources().getColor(R.color.text_black));
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_week;
        TextView tv_day;
    }
}
