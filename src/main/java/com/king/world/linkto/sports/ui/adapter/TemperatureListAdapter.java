/*
 * Binds a list of BodyTemperature readings to rows that show each reading's time of day, its value
 * and its surface temperature, both as text and as two progress bars. Each row view is inflated
 * once and its child views are cached in a ViewHolder stored as the view's tag. The list then
 * reuses that view for later positions, and getView rebinds every field from the record at the
 * requested position. The value bar is red at or above 37.3 and green below it, while the surface
 * bar is always blue.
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
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Date;
import java.util.List;

public class TemperatureListAdapter extends BaseAdapter {

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    class ViewHolder {
        public ProgressBar progressBar1;
        public ProgressBar progressBar2;
        public TextView tv_high;
        public TextView tv_low;
        public TextView tv_times;
    }

    private List<BodyTemperature> data;
    private Context mContext;

    public TemperatureListAdapter(List<BodyTemperature> data, Context context) {
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing.
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if(data!=null && data.size()>position)
            return data.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_temperature_record_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_times = (TextView) convertView
                    .findViewById(R.id.tv_times);
            holder.tv_high = (TextView) convertView
                    .findViewById(R.id.tv_high);
            holder.tv_low = (TextView) convertView
                    .findViewById(R.id.tv_low);
            holder.progressBar1 = (ProgressBar) convertView
                    .findViewById(R.id.progressBar1);
            holder.progressBar2 = (ProgressBar) convertView
                    .findViewById(R.id.progressBar2);

            convertView.setFocusable(false);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // getStartTime is passed straight to Date, so it is read as epoch milliseconds, and only
        // hours, minutes and seconds are shown.
        holder.tv_times.setText(DateTool.DateToStr(new Date(data.get(position).getStartTime()), "HH:mm:ss"));


        holder.tv_high.setText(String.valueOf(data.get(position).getValue()) + "℃");
        holder.tv_low.setText(String.valueOf(data.get(position).getSurfaceTemperature()) + "℃");
        // Both bars span 0 to 42. The int cast below truncates the reading, so 36.8 fills 36 of 42
        // while the text still reads 36.8℃.
        holder.progressBar1.setMax(42);
        // The drawable is set on every bind, because rows are recycled. A row that was red for
        // 38.0 turns green again when it is reused for 37.2.
        if (data.get(position).getValue() >= 37.3) {
            holder.progressBar1.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_red_tem));
        } else {
            holder.progressBar1.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_green_tem));
        }
        holder.progressBar1.setProgress((int) data.get(position).getValue());

        holder.progressBar2.setMax(42);
        holder.progressBar2.setProgress((int) data.get(position).getSurfaceTemperature());
        // The blue drawable is applied after the progress value, unlike the first bar, where the
        // drawable is chosen before setProgress.
        holder.progressBar2.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_blue_tem));
        return convertView;
    }
}
