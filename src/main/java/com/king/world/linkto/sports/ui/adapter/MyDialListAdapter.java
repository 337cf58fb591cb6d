/*
 * Fills a grid of watch-dial images from a list of ProductDial items. Each cell loads its image
 * URL through the shared ImageLoader singleton. The delete mode passed to the constructor shows or
 * hides the delete icon on every cell at once.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.ProductDial;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyDialListAdapter extends BaseAdapter {
    private List<ProductDial> data;
    private Context mContext;
    /**
     * Fixed at construction and applied the same way to all cells. There is no setter, so changing
     * the mode means building a new adapter.
     */
    private Boolean isDelete;

    public MyDialListAdapter(List<ProductDial> data,boolean isDelete, Context c) {
        this.data = data;
        mContext = c;
        this.isDelete=isDelete;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        // Returns null instead of throwing when the data list is null or the position is past its
        // end.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.grid_my_dial, null);
            ViewHolder holder = new ViewHolder();
            holder.iv_dial = (ImageView) view.findViewById(R.id.iv_dial);
            holder.iv_delete=(ImageView) view.findViewById(R.id.iv_delete);
            view.setFocusable(false);
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // With no image URL, the pending load is cancelled and the drawable cleared. Otherwise a
        // recycled cell could keep, or later receive, the previous dial's image.
        if (!TextUtils.isEmpty(data.get(position).getImg())) {
            ImageLoader.getInstance().displayImage(data.get(position).getImg(),
                    holder.iv_dial);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.iv_dial);
            holder.iv_dial.setImageDrawable(null);
        }
        // Visibility is set on both branches so a recycled cell never keeps the other mode's
        // state.
        if (isDelete){
            holder.iv_delete.setVisibility(View.VISIBLE);
        }else{
            holder.iv_delete.setVisibility(View.GONE);
        }

        return view;
    }

    class ViewHolder {
        public ImageView iv_dial;
        public ImageView iv_delete;
    }
}
