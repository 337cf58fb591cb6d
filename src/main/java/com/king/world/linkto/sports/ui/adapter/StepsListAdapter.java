/*
 * Lists step counts per time slot from maps with "time" and "step" string values. Newly inflated
 * rows get a custom font on the step text.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.world.linkto.sports.R;

import java.util.List;
import java.util.Map;

public class StepsListAdapter extends BaseAdapter {

	private List<Map<String, String>> data;
	private Context mContext;

	public StepsListAdapter(List<Map<String, String>> data, Context c) {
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
					R.layout.list_item_segmentation_step, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
			holder.tv_step = (TextView) view.findViewById(R.id.tv_step);
			// The font is loaded from assets once per inflated row, not on each bind. If loading
			// fails, the error is printed and the TextView keeps its default typeface.
			try {
				Typeface typeface
						= Typeface.createFromAsset(mContext.getAssets(), "Avenir Next Condensed.ttc");
				holder.tv_step.setTypeface(typeface);
			} catch (Exception e) {
				e.printStackTrace();
			}

			view.setFocusable(false);
			view.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) view.getTag();
		// Reused rows are only rebound with the two map values; the font set at inflation is kept.
		holder.tv_time.setText(data.get(position).get("time"));
		holder.tv_step.setText(data.get(position).get("step"));
		return view;
	}

	class ViewHolder {
		public TextView tv_time;
		public TextView tv_step;
	}
}
