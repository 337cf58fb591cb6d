/*
 * Shows weekday names, Monday at position 0 through Sunday at 6, with a check icon on each day
 * whose entry in data equals 1. data is read by position, so its index 0 is Monday. Its size sets
 * the row count, and a null list gives no rows.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;

import java.util.List;

/**
 * @ClassName: WeekListAdapter
 */
public class WeekListAdapter extends BaseAdapter {


    /**
     * One flag per day in Monday-first order; 1 means checked and any other value means unchecked.
     * A null element throws when getView unboxes it.
     */
    private List<Integer> data;

    private Context mContext;

    public WeekListAdapter(List<Integer> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {

        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {

        // Returns null instead of throwing when data is null or position is past its end.
        return (data != null && data.size() > position) ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Inflates from the parent's context; mContext is used only for the day-name strings.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_week, null);

            holder = new ViewHolder();
            holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
            holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
            convertView.setFocusable(false);
            convertView.setTag(holder);
        }
        // Read back in both branches, so new and recycled rows follow the same path.
        holder = (ViewHolder) convertView.getTag();

        // Positions above 6 match no case and keep whatever text the inflated or reused row
        // already had.
        switch (position) {
            case 0:
                holder.tv_week.setText(mContext.getString(R.string.mon));
                break;
            case 1:
                holder.tv_week.setText(mContext.getString(R.string.tues));
                break;
            case 2:
                holder.tv_week.setText(mContext.getString(R.string.wed));
                break;
            case 3:
                holder.tv_week.setText(mContext.getString(R.string.thur));
                break;
            case 4:
                holder.tv_week.setText(mContext.getString(R.string.fri));
                break;
            case 5:
                holder.tv_week.setText(mContext.getString(R.string.sat));
                break;
            case 6:
                holder.tv_week.setText(mContext.getString(R.string.sun));
                break;
        }

        if (data.get(position) == 1){
            holder.iv_choose.setImageResource(R.mipmap.login_check);
        }else{
            // Clearing the image stops a recycled row from showing the check of the day it last
            // displayed.
            holder.iv_choose.setImageBitmap(null);
        }

        return convertView;
    }


    class ViewHolder {
        public TextView tv_week;
        public ImageView iv_choose;
    }

}
