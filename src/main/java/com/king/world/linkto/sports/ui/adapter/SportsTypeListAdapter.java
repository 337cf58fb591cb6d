/*
 * Displays sport types from maps holding a "name" string and a "res" drawable id, one row per map.
 * A divider line is drawn under every row except the last.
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
import java.util.Map;

public class SportsTypeListAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context mContext;

	public SportsTypeListAdapter(List<Map<String, Object>> data, Context c) {
		this.data = data;
		mContext = c;
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}

	public Object getItem(int position) {
		return data != null && data.size() > position ? data.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.list_item_sports_sort, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_sports_type = (TextView) view
					.findViewById(R.id.tv_sports_type);
			holder.iv_sports_type = (ImageView) view
					.findViewById(R.id.iv_sports_type);
			holder.v_line = view.findViewById(R.id.v_line);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// The casts expect "name" to hold a String and "res" an Integer resource id. Any other
		// value type throws ClassCastException.
		holder.tv_sports_type.setText((String) data.get(position).get("name"));
		holder.iv_sports_type.setImageResource((Integer) data.get(position).get(
				"res"));
		// The divider is shown first because a recycled view may come from the last row, where it
		// was hidden.
		holder.v_line.setVisibility(View.VISIBLE);
		if (position == (data.size() - 1)) {
			holder.v_line.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		public TextView tv_sports_type;
		public ImageView iv_sports_type;
		public View v_line;
	}
}
