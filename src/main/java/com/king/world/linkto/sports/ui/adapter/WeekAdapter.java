/*
 * Turns a date into three consecutive Sunday-to-Saturday weeks and shows them as three selectable
 * rows, each labelled with the week's first and last day. The constructor and chooseMonth run the
 * same computation, filling dayNumber with the labels and dateMaps with each week's start and end
 * Date, both indexed 0 to 2 in time order. The num argument picks how the weeks sit around the
 * date: 0 puts the date's own week in the middle, 1 builds three weeks ending with the week of the
 * day before the date, and 2 builds three weeks starting with the week of the day after it.
 * clickTemp holds the selected row, which getView draws highlighted.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: WeekAdapter
 * @Description: 日历Adapter
 */
public class WeekAdapter extends BaseAdapter {
    private Context context;
    /**
     * Three range labels, one per row; getCount reports this fixed length, so the adapter always
     * has three rows even when the labels were never set.
     */
    private String[] dayNumber = new String[3];
    /**
     * Index of the highlighted row, 0 to 2; it starts at 1, so the middle week is selected at
     * first.
     */
    private int clickTemp;
    /**
     * Per week, a map with keys "startTime" (the Sunday) and "endTime" (the Saturday); both keep
     * the input date's time of day rather than midnight. It stays null until a num of 0, 1 or 2
     * has been handled.
     */
    private List<Map<String, Date>> dateMaps;

    // 构造函数
    public WeekAdapter(Context context, Date date, int num) {
        clickTemp = 1;
        this.context = context;
        List<Long> week1 = null;
        List<Long> week2 = null;
        List<Long> week3 = null;
        // Each case anchors one week on the date and reaches its neighbours by stepping one day
        // (86,400,000 ms) past the anchor week's first or last entry and taking that day's week.
        // Example with num 0 and a Wednesday: week2 is its own Sunday to Saturday, the day before
        // that Sunday is the previous Saturday, whose week becomes week1, and the day after the
        // Saturday is the next Sunday, which starts week3.
        switch (num) {
            case 0:
                week2 = dateToWeek(date);
                week1 = dateToWeek(new Date(week2.get(0) - 24 * 60 * 60 * 1000));
                week3 = dateToWeek(new Date(week2.get(week2.size() - 1) + 24 * 60 * 60 * 1000));
                break;
            case 1:
                // The day before the date fixes the last week, and each earlier week comes from
                // the Saturday just before the following week's Sunday.
                week3 = dateToWeek(new Date(date.getTime() - 24 * 60 * 60 * 1000));
                week2 = dateToWeek(new Date(week3.get(0) - 24 * 60 * 60 * 1000));
                week1 = dateToWeek(new Date(week2.get(0) - 24 * 60 * 60 * 1000));
                break;
            case 2:
                // Mirrors case 1 going forward: the day after the date fixes the first week, and
                // each later week starts on the Sunday after the previous week's Saturday.
                week1 = dateToWeek(new Date(date.getTime() + 24 * 60 * 60 * 1000));
                week2 = dateToWeek(new Date(week1.get(week1.size() - 1) + 24 * 60 * 60 * 1000));
                week3 = dateToWeek(new Date(week2.get(week2.size() - 1) + 24 * 60 * 60 * 1000));
                break;
        }
        // A num other than 0, 1 or 2 leaves the weeks null and returns here, so dateMaps stays
        // null and dayNumber keeps null entries, which getView then sets as the row text.
        if (null == week1 || null == week2 || null == week3) {
            return;
        }
        dateMaps = new ArrayList<>();
        Map<String, Date> week1DateMap = new HashMap<>();
        week1DateMap.put("startTime", new Date(week1.get(0)));
        week1DateMap.put("endTime", new Date(week1.get(week1.size() - 1)));

        Map<String, Date> week2DateMap = new HashMap<>();
        week2DateMap.put("startTime", new Date(week2.get(0)));
        week2DateMap.put("endTime", new Date(week2.get(week2.size() - 1)));

        Map<String, Date> week3DateMap = new HashMap<>();
        week3DateMap.put("startTime", new Date(week3.get(0)));
        week3DateMap.put("endTime", new Date(week3.get(week3.size() - 1)));

        dateMaps.add(week1DateMap);
        dateMaps.add(week2DateMap);
        dateMaps.add(week3DateMap);

        // Each label is the week's first and last day, each formatted as "M/dd" by
        // DateTool.DateToStr and joined by a hyphen, so both ends of the week are included.
        dayNumber[0] = DateTool.DateToStr(new Date(week1.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week1.get(week1.size() - 1)), "M/dd");
        dayNumber[1] = DateTool.DateToStr(new Date(week2.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week2.get(week2.size() - 1)), "M/dd");
        dayNumber[2] = DateTool.DateToStr(new Date(week3.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week3.get(week3.size() - 1)), "M/dd");
    }

    /**
     * Only stores the index. getView reads it, so the list has to be redrawn before the highlight
     * moves, and the index is not checked against the three rows.
     */
    public void setSeclection(int position) {
        clickTemp = position;
    }

    public int getSeclection() {
        return clickTemp;
    }

    /**
     * Returns the adapter's own list, in row order. A later chooseMonth call builds a new list, so
     * a list fetched earlier keeps the old ranges.
     */
    public List<Map<String, Date>> getDateMaps() {
        return dateMaps;
    }

    /**
     * Same array that getView reads, so writes into it appear after the next redraw.
     */
    public String[] getDayNumbers() {
        return dayNumber;
    }

    /**
     * Recomputes the labels and ranges exactly as the constructor does, so the rows can be moved
     * to other weeks. With an unknown num it returns before changing anything and keeps the
     * previous weeks. It leaves clickTemp as it is and does not notify the adapter, so the caller
     * must trigger the redraw.
     */
    public void chooseMonth(Date date, int num) {
        List<Long> week1 = null;
        List<Long> week2 = null;
        List<Long> week3 = null;
        switch (num) {
            case 0:
                week2 = dateToWeek(date);
                week1 = dateToWeek(new Date(week2.get(0) - 24 * 60 * 60 * 1000));
                week3 = dateToWeek(new Date(week2.get(week2.size() - 1) + 24 * 60 * 60 * 1000));
                break;
            case 1:
                week3 = dateToWeek(new Date(date.getTime() - 24 * 60 * 60 * 1000));
                week2 = dateToWeek(new Date(week3.get(0) - 24 * 60 * 60 * 1000));
                week1 = dateToWeek(new Date(week2.get(0) - 24 * 60 * 60 * 1000));
                break;
            case 2:
                week1 = dateToWeek(new Date(date.getTime() + 24 * 60 * 60 * 1000));
                week2 = dateToWeek(new Date(week1.get(week1.size() - 1) + 24 * 60 * 60 * 1000));
                week3 = dateToWeek(new Date(week2.get(week2.size() - 1) + 24 * 60 * 60 * 1000));
                break;
        }
        if (null == week1 || null == week2 || null == week3) {
            return;
        }
        dateMaps = new ArrayList<>();

        Map<String, Date> week1DateMap = new HashMap<>();
        week1DateMap.put("startTime", new Date(week1.get(0)));
        week1DateMap.put("endTime", new Date(week1.get(week1.size() - 1)));

        Map<String, Date> week2DateMap = new HashMap<>();
        week2DateMap.put("startTime", new Date(week2.get(0)));
        week2DateMap.put("endTime", new Date(week2.get(week2.size() - 1)));

        Map<String, Date> week3DateMap = new HashMap<>();
        week3DateMap.put("startTime", new Date(week3.get(0)));
        week3DateMap.put("endTime", new Date(week3.get(week3.size() - 1)));

        dateMaps.add(week1DateMap);
        dateMaps.add(week2DateMap);
        dateMaps.add(week3DateMap);

        dayNumber[0] = DateTool.DateToStr(new Date(week1.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week1.get(week1.size() - 1)), "M/dd");
        dayNumber[1] = DateTool.DateToStr(new Date(week2.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week2.get(week2.size() - 1)), "M/dd");
        dayNumber[2] = DateTool.DateToStr(new Date(week3.get(0)), "M/dd") + "-" +
                DateTool.DateToStr(new Date(week3.get(week3.size() - 1)), "M/dd");
    }

    /**
     * Returns the seven days of the week that contains datetime, Sunday first, each keeping
     * datetime's time of day. Example: a Wednesday at 10:00 (getDay 3) gives the Sunday before it
     * at 10:00 through the Saturday at 10:00. Days step by calendar day, so the time of day holds
     * across daylight saving changes.
     */
    public List<Long> dateToWeek(Date datetime) {
        // 星期几
        int w = datetime.getDay();
        List<Long> list = new ArrayList<Long>();
        // 从本周第一天开始计算
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(datetime);
        // Date.getDay gives 0 for Sunday through 6 for Saturday, so going back w days lands on
        // Sunday. Calendar.getInstance uses the default time zone, the same one getDay reads.
        calendar.add(Calendar.DAY_OF_MONTH, -w);
        for (int j = 0; j < 7; j++) {
            list.add(calendar.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    @Override
    public int getCount() {
        // Always 3, tied to the array length and not to dateMaps.
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself; the week data is read through getDateMaps or getDayNumbers.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        // Child views are inflated and looked up only once per row view; recycled rows get them
        // back from the tag.
        if (convertView == null) {

            holder = new Holder();
            // Inflated without a parent, so the inflater does not apply the root's XML layout
            // parameters.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_calendar);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
            holder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv.setText(dayNumber[position]);


        // The selected row gets the selected state on ll_data for its drawable selectors, dark
        // text and a visible underline. Other rows are unselected with lighter text, and their
        // underline is INVISIBLE, so it still takes its space and all rows keep the same height.
        if (clickTemp == position) {

            holder.ll_data.setSelected(true);
            holder.tv.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.view_line.setVisibility(View.VISIBLE);

        } else {

            holder.ll_data.setSelected(false);
            holder.tv.setTextColor(context.getResources().getColor(R.color.text_light_black2));
            holder.view_line.setVisibility(View.INVISIBLE);

        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    class Holder {
        TextView tv;
        TextView tv_month;
        LinearLayout ll_data;
        View view_line;
    }
}
