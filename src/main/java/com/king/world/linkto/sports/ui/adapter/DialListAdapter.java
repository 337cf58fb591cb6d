/*
 * Backs a grid of watch-face dials. Each cell shows the dial's image loaded from its URL through
 * Universal Image Loader, plus a download marker that is hidden once the dial reports itself as
 * downloaded for this context.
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

public class DialListAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductDial> data;

	public DialListAdapter(List<ProductDial> data, Context context) {
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing.
		return null != data && data.size() > position ? data.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent) {

		if (null == convertView){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_dial_download, null);
			ViewHolder holder = new ViewHolder();
			holder.iv_dial = (ImageView) convertView.findViewById(R.id.iv_dial);
			holder.iv_download = (ImageView) convertView.findViewById(R.id.iv_download);
			convertView.setFocusable(false);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		// An empty image URL skips loading and clears the image view.
		if (!TextUtils.isEmpty(data.get(position).getImg())){
			ImageLoader.getInstance().displayImage(data.get(position).getImg(), holder.iv_dial);
		}else{
			// Cancelling matters because the view may be recycled: a pending load started for an
			// earlier dial could otherwise finish later and show that dial's image in this cell.
			ImageLoader.getInstance().cancelDisplayTask(holder.iv_dial);
			holder.iv_dial.setImageDrawable(null);
		}

		// Visibility is set in both branches so that a recycled cell does not keep the previous
		// dial's marker state.
		if (data.get(position).isDownloaded(mContext)){
			holder.iv_download.setVisibility(View.GONE);
		}else{
			holder.iv_download.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_dial;
		public ImageView iv_download;
	}

}
