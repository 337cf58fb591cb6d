/*
 * Binds a list of BloodOxygen readings to rows that show the reading's time, its percentage and a
 * coloured bar. getCount and getItem tolerate a null list, while getView inflates a row only when
 * no recycled view is given and stores a ViewHolder in the view's tag for reuse. Each bind resets
 * text, bar maximum, colour and progress so a recycled row shows no stale state.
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
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Date;
import java.util.List;

public class BloodOxygenListAdapter extends BaseAdapter {
    private Context mContext;
    private List<BloodOxygen> data;

    public BloodOxygenListAdapter(List<BloodOxygen> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // A position at or past the end, or a null list, returns null instead of throwing.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated only when none is recycled; its ViewHolder is kept in the tag so
        // findViewById runs once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_blood_oxygen_record_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_times = (TextView) convertView.findViewById(R.id.tv_times);
            holder.tv_value = (TextView) convertView.findViewById(R.id.tv_value);
            holder.progressBar1 = (ProgressBar) convertView.findViewById(R.id.progressBar1);
            convertView.setFocusable(false);

            convertView.setTag(holder);
        }
        // Every row made above carries a holder tag, so recycled rows can be cast back safely.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // startTime is taken as epoch milliseconds and shown as time of day only, e.g. 14:05:09.
        viewHolder.tv_times.setText(DateTool.DateToStr(new Date(data.get(position).getStartTime()), "HH:mm:ss"));
        // String concatenation makes the text a string, e.g. 97 becomes "97%".
        viewHolder.tv_value.setText(data.get(position).getValue() + "%");
        viewHolder.progressBar1.setMax(100);
        // Readings below 95 get the yellow bar and 95 or above the green one, e.g. 94 is yellow
        // and 95 is green; the drawable is set on every bind so a recycled row does not keep the
        // old colour.
        if (data.get(position).getValue() < 95) {
            viewHolder.progressBar1.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_yellow_blood));
        } else {
            viewHolder.progressBar1.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_green_blood));
        }
        viewHolder.progressBar1.setProgress(data.get(position).getValue());

        return convertView;
    }

    class ViewHolder {
        public TextView tv_times;
        public TextView tv_value;
        public ProgressBar progressBar1;
    }
}
