/*
 * Binds a list of strings to selectable rows, each showing the text and an on or off indicator
 * image. The row whose position equals the index given to the constructor gets the on image, and
 * every other row gets the off image. Nothing in the adapter changes that index after
 * construction, so the marked row stays the same for the adapter's life.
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

public class TimesListAdapter extends BaseAdapter {

    /**
     * Caches the row's indicator and text views so they are looked up only once per inflated row.
     */
    class ViewHolder {
        public ImageView iv_choose;
        public TextView tv_time;
    }

    private List<String> data;
    private Context mContext;
    /**
     * Position of the marked row. A value that matches no position, such as -1, leaves every row
     * showing the off image.
     */
    private int index;

    public TimesListAdapter(List<String> data, int index, Context context) {
        this.data = data;
        mContext = context;
        this.index = index;
    }

    @Override
    public int getCount() {
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public Object getItem(int position) {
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
                    R.layout.list_item_times, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);

            convertView.setFocusable(false);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // Both branches set an image, so a recycled row never keeps the indicator from the
        // position it showed before.
        if(index==position){
            holder.iv_choose.setImageResource(R.mipmap.notifi_buttom_on);
        }else{
            holder.iv_choose.setImageResource(R.mipmap.notifi_buttom_off);
        }

        // The row text is the list string exactly as given, with no formatting.
        holder.tv_time.setText(data.get(position));
        return convertView;
    }
}
