/*
 * Lists heart-rate readings, one row each, showing the beats per minute, the reading's time of day
 * and a horizontal bar. The bar's length follows the bpm value on a 0–200 scale, and its drawable
 * colour is chosen by which band the value falls in.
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
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Date;
import java.util.List;

public class HeartRateListAdapter extends BaseAdapter {

	private Context mContext;
	private List<HeartRateData.BpmData> data;

	public HeartRateListAdapter(List<HeartRateData.BpmData> data, Context context) {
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
	public View getView(final  int position, View convertView, ViewGroup parent) {

		if (null == convertView){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_heart_rate, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_bpm = (TextView) convertView.findViewById(R.id.tv_bpm);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setFocusable(false);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tv_bpm.setText(String.valueOf(data.get(position).bpm));

		// rTime is treated as seconds and multiplied by 1000L for Date; the long literal keeps the
		// product from overflowing int. Only the time of day is shown, not the date.
		holder.tv_time.setText(DateTool.DateToStr(new Date(data.get(position).rTime * 1000L), "HH:mm:ss"));

		// With a maximum of 200, a reading of 150 fills 75% of the bar; ProgressBar clamps
		// readings above 200 to a full bar.
		holder.progressBar.setMax(200);
		// Bands are at most 100 purple, 101–120 blue, 121–140 yellow, and anything above 140 red.
		// The drawable is set on every bind so that a recycled row does not keep an earlier row's
		// colour.
		if (data.get(position).bpm <= 100){
			holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_purple));
			holder.progressBar.setProgress(data.get(position).bpm);
		}else if (data.get(position).bpm > 100 && data.get(position).bpm <= 120){
			holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_blue));
			holder.progressBar.setProgress(data.get(position).bpm);
		}else if (data.get(position).bpm > 120 && data.get(position).bpm <= 140){
			holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_yellow));
			holder.progressBar.setProgress(data.get(position).bpm);
		}else{
			holder.progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_bg_red));
			holder.progressBar.setProgress(data.get(position).bpm);
		}

		return convertView;
	}

	class ViewHolder {
		public TextView tv_bpm;
		public TextView tv_time;
		public ProgressBar progressBar;
	}


}
