/*
 * Binds SportTrackJsonData records to rows showing the start time, the duration in whole minutes,
 * two type images and the address of the first track point. For each bind, getView rounds the
 * record's seconds to minutes, picks images from the sport status, and reverse-geocodes the first
 * point's coordinates through getAddress. When the lookup yields nothing, getAddress returns a
 * localized unknown-place string. Row views are reused through a ViewHolder kept as each view's
 * tag.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.SportTrackJsonData;
import com.king.world.linkto.sports.utils.DateTool;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackListAdapter extends BaseAdapter {

    class ViewHolder {
        public ImageView iv_sport_type,iv_sport_type_line;
        public TextView tv_time,tv_sports_times,tv_address;
    }

    private List<SportTrackJsonData> data;
    private Context mContext;
    /**
     * Holds only the holder of the most recently bound row. getView reassigns it from the view's
     * tag before any use, so no other method relies on it.
     */
    private TrackListAdapter.ViewHolder holder=null;

    public TrackListAdapter(List<SportTrackJsonData> data, Context context) {
        this.data = data;
        mContext = context;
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
        if (data != null && data.size() > position)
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
        // A null convertView means the list has no view to recycle, so a row is inflated and its
        // children are looked up once here.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_track_item, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_sports_times = (TextView) convertView
                    .findViewById(R.id.tv_sports_times);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.iv_sport_type = (ImageView) convertView.findViewById(R.id.iv_sport_type);
            holder.iv_sport_type_line = (ImageView) convertView.findViewById(R.id.iv_sport_type_line);
            convertView.setFocusable(false);
            convertView.setTag(holder);
        }
        // Reading the tag works for both a new and a recycled view, because the new-view branch
        // stores the holder as the tag just above.
        holder = (TrackListAdapter.ViewHolder) convertView.getTag();

        DecimalFormat format1 = new DecimalFormat("0.00");//保留两位小数
        SportTrackJsonData sportTrackJsonData =  data.get(position);
        DecimalFormat format = new DecimalFormat("0.0");//保留一位小数
        //运动时长换算为分钟 四舍五入
        int time = sportTrackJsonData.getSportInfo().getTime();
        int i=0;
        // Rounds seconds to minutes: a remainder above 30 adds one. So 151 s gives 2 + 1 = 3 min,
        // while exactly 150 s gives 2 min, because 30 is not above 30.
        if(time%60>30){
            i=1;
        }
        int sportTime = 0;

        // The start time is a string of epoch seconds, multiplied by 1000 for Date. When it is
        // empty, the time text keeps whatever the reused view last showed.
        if(!TextUtils.isEmpty(sportTrackJsonData.getSportInfo().getStartTime())){
            //根据时间戳换算时间
            String stringTime = DateTool.DateToStr(new Date(Long.parseLong(sportTrackJsonData.getSportInfo().getStartTime())*1000L), "HH:mm");
            holder.tv_time.setText(stringTime);
        }

        // The duration is read from getSportInfo again, not from the local time. The value is the
        // same, so sportTime equals time / 60 plus the rounding step.
        sportTime = sportTrackJsonData.getSportInfo().getTime()/60+i;
        // Only statuses 8, 9, 12 and 13 set the duration and images. Any other status leaves those
        // views as they were from the view's previous use.
        switch (sportTrackJsonData.getSportStatus()){
            case 8://步行
                holder.tv_sports_times.setText(sportTime+"");
                holder.iv_sport_type_line.setImageResource(R.mipmap.home_icon_walkdot001);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 9://跑步
                holder.tv_sports_times.setText(sportTime+"");
                holder.iv_sport_type_line.setImageResource(R.mipmap.home_icon_rundot001);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_run);
                break;
            case 12://骑行
                holder.tv_sports_times.setText(sportTime+"");
                holder.iv_sport_type_line.setImageResource(R.mipmap.home_icon_cycledot001);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_cycle);
                break;
            case 13://登山
                holder.tv_sports_times.setText(sportTime+"");
                holder.iv_sport_type_line.setImageResource(R.mipmap.home_icon_moutaindot001);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_dengshan);
                break;
        }
        // Uses the first element of getSportData for the address, so each bind makes one Geocoder
        // lookup through getAddress.
        holder.tv_address.setText(getAddress(sportTrackJsonData.getSportData().get(0).getLat(), sportTrackJsonData.getSportData().get(0).getLng()));
        return convertView;
    }

    /**
     * 根据经纬度 反查地址
     */
    public String getAddress(double latitude, double longi) {
        // Geocoder.getFromLocation runs synchronously on the calling thread and is asked for at
        // most one result. The first address line of that result is returned.
        Geocoder coder = new Geocoder(mContext, Locale.getDefault());
        List<Address> listAddrs = null;
        try {
            listAddrs = coder.getFromLocation(latitude, longi, 1);
            if (listAddrs != null && listAddrs.size() > 0)
                return listAddrs.get(0).getAddressLine(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached when the lookup throws IOException or returns a null or empty list.
        return mContext.getString(R.string.unknown_place_name);
    }
}
