/*
 * Builds a three-cell month picker around a given month (1 to 12) and highlights one cell. The
 * constructor chooses the three month numbers from the mode in avg, wrapping across the year
 * boundary, then turns them into labels from the R.array.month string array. getView paints each
 * label and marks the cell whose position equals clickTemp. Callers move the highlight with
 * setSeclection and then need the list view to redraw for it to show.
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

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends BaseAdapter {
    /**
     * Always three slots, and getCount returns that length. If avg is not 0, 1 or 2, no label is
     * filled in and all three slots stay null.
     */
    private String[] dayNumber;
	private Context context;
    /**
     * Starts at 1, so the middle cell is highlighted until setSeclection is called.
     */
    private int clickTemp ;
    /**
     * Holds the chosen month numbers in display order. It stays null when avg matches no case, and
     * getMonths then returns null.
     */
    List<Integer> months ;

    public MonthAdapter(Context context,int month, int avg) {
    	dayNumber = new String[3];
        clickTemp=1;
        months=null;

        this.context = context;
        switch (avg) {
            case 1://当前月份之前的3个月
                months=new ArrayList<Integer>();
                // Months before the current one wrap into the previous year. For month=2 this
                // yields 2-3=-1, so 11, then 2-2=0, so 12, then 1, giving [11, 12, 1].
                if(month-3==0){
                    months.add(12);
                }else if(month - 3<0){
                    months.add(month-3+12);
                }else{
                    months.add(month -3);
                }

                if(month-2==0){
                    months.add(12);
                }else if(month -2<0){
                    months.add(month -2+12);
                }else{
                    months.add(month -2);
                }

                if(month-1==0){
                    months.add(12);
                }else {
                    months.add(month-1);
                }
                break;
            case 0://当前月份及其前后各1个月
                months=new ArrayList<Integer>();
                // For month=1 the previous month wraps to 12, giving [12, 1, 2]. For month=12 the
                // next month wraps to 1, giving [11, 12, 1].
                if (month - 1 == 0) {
                    months.add(12);
                } else {
                    months.add(month -1);
                }
                months.add(month);
                if (month + 1 > 12) {
                    months.add(1);
                } else {
                    months.add(month +1);
                }
                break;
            case 2://当前月份之后的3个月
                months=new ArrayList<Integer>();

                // Months after the current one wrap by subtracting 12. For month=11 this gives
                // [12, 1, 2].
                if (month + 1 > 12) {
                    months.add(month + 1-12);
                }else{
                    months.add(month+1);
                }

                if (month + 2> 12) {
                    months.add(month + 2-12);
                }else{
                    months.add(month+2);
                }

                if (month + 3> 12) {
                    months.add(month + 3-12);
                }else{
                    months.add(month+3);
                }
                break;
            default:
                break;
        }
        if (months!=null) {
            if (months.size() > 0){
                // Month numbers are 1-based, so month m reads entry m-1 of the resource array.
                String[] month_array = context.getResources().getStringArray(R.array.month);
                for (int i = 0; i < months.size(); i++) {
                    dayNumber[i]=month_array[months.get(i)-1];
                }
            }
        }
    }
    public List<Integer>  getMonths() {
        return months;
    }
    public void setSeclection(int position) {
        clickTemp = position;
    }

    public int getSeclection() {
        return clickTemp;
    }

    public String[] getDayNumbers() {
        return dayNumber;
    }

    @Override
    public int getCount() {
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a label. Callers that want the text use
        // getDayNumbers.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_calendar, null);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_calendar);
            holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
            holder.ll_data = (LinearLayout) convertView.findViewById(R.id.ll_data);
            holder.view_line =  convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.tv.setText(dayNumber[position]);
        // 传入点击的position和本地保存的position比较

        // 如果相同则是同一行则改变背景和字体颜色
        // 当前点击到的值
        if (clickTemp == position) {
            // Marks the chosen cell: selected background state, dark text and a visible underline.
            holder.ll_data.setSelected(true);
            holder.tv.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            // Each of these properties is reset on the other branch, because a recycled view may
            // still carry the highlight from an earlier position.
            holder.ll_data.setSelected(false);
            holder.tv.setTextColor(context.getResources().getColor(R.color.text_light_black2));
            holder.view_line.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    class Holder {
        TextView tv; // 日期圆圈
        TextView tv_month; // 月份

        LinearLayout ll_data;
        View view_line;
    }

}
