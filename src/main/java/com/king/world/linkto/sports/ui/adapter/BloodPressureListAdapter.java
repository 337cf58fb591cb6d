/*
 * Binds a list of BloodPressure readings to rows that show time, systolic and diastolic values,
 * each value with its own bar. The list may be null for getCount and getItem, and getView reuses
 * rows through a ViewHolder saved as the view tag. Both bars share a fixed scale and fixed
 * colours, and every bind resets text, maximum, colour and progress so recycled rows carry nothing
 * over.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Date;
import java.util.List;

public class BloodPressureListAdapter extends BaseAdapter {

	private Context mContext;
	private List<BloodPressure> data;

    public BloodPressureListAdapter(List<BloodPressure> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached with a null list.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end, or for a null list, rather than
        // throwing.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

            // Inflation and findViewById happen only for new rows; the holder saved in the tag
            // serves later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blood_presure_record_item, null);
                ViewHolder holder = new ViewHolder();
                holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
                holder.tv_high = (TextView) convertView.findViewById(R.id.tv_high);
                holder.tv_low = (TextView) convertView.findViewById(R.id.tv_low);
                holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
                holder.progressBar2 = (ProgressBar) convertView.findViewById(R.id.progressBar2);
                convertView.setFocusable(false);
                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            // startTime is read as epoch milliseconds and shown as HH:mm:ss; the date part is
            // dropped.
            viewHolder.tv_times.setText(DateTool.DateToStr(new Date(data.get(position).getStartTime()), "HH:mm:ss"));
            // String.valueOf is needed because setText with a bare int would be taken as a string
            // resource id.
            viewHolder.tv_high.setText(String.valueOf(data.get(position).getSbp()));
            viewHolder.tv_low.setText(String.valueOf(data.get(position).getDbp()));
            // Both bars use the same 250 maximum, so a systolic value of 125 fills half of its
            // bar.
            viewHolder.progressBar1.setMax(250);
            // Colours are fixed per bar, yellow for systolic and blue for diastolic, whatever the
            // reading.
            viewHolder.progressBar1.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_yellow_blood));
            viewHolder.progressBar1.setProgress(data.get(position).getSbp());
            viewHolder.progressBar2.setMax(250);
            viewHolder.progressBar2.setProgress(data.get(position).getDbp());
            viewHolder.progressBar2.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_blue_blood));

        return convertView;
    }

    /**
     * Caches the row's views so getView can bind without searching the layout again.
     */
    class ViewHolder {
        public TextView tv_times;
        public TextView tv_high;
        public TextView tv_low;
        public ProgressBar progressBar1;
        public ProgressBar progressBar2;
    }
}
