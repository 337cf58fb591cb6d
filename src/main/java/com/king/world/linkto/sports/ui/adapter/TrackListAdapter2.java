/*
 * Binds SportTrackJsonData records to timeline rows that show the start time, duration, distance,
 * calories, sport name, line and point images, and the address of the first track point. Position
 * controls the timeline decoration: only the first row shows the top line and title, and only the
 * last row hides the bottom line. Distance is converted from centimetres to kilometres or miles
 * depending on SharedPreferencesUtils.getUnit, and calories are divided by 1000. The sport status
 * selects the name and all four images, and getAddress reverse-geocodes one coordinate, falling
 * back to a localized unknown-place string.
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
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackListAdapter2 extends BaseAdapter {


    private List<SportTrackJsonData> data;
    private Context mContext;
    /**
     * Holds only the most recently bound row's holder. Each getView reassigns it from the view's
     * tag before use.
     */
    private TrackListAdapter2.ViewHolder holder = null;
    /******
     * 距离单位：厘米
     ******/

    private final int DISTANCE_UNIT = 100000;
    public TrackListAdapter2(List<SportTrackJsonData> data, Context context) {
        this.data = data;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getView reads data.size() only after the list has asked for
        // a position, which needs a count above zero.
        if (data == null)
            return 0;
        else
            return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if (data != null && data.size() > position)
            return data.get(position);
        else
            return null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable if the list contents shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle, and all child lookups
        // happen once in that branch.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_track_item2, null);
            holder = new ViewHolder();
            holder.tv_time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            holder.tv_sports_times = (TextView) convertView
                    .findViewById(R.id.tv_sports_times);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.iv_sport_type = (ImageView) convertView.findViewById(R.id.iv_sport_type);
            holder.iv_sport_type_line1 = (ImageView) convertView.findViewById(R.id.iv_sport_type_line1);
            holder.iv_sport_type_line2 = (ImageView) convertView.findViewById(R.id.iv_sport_type_line2);
            holder.iv_sports_point = (ImageView) convertView.findViewById(R.id.iv_sports_point);
            holder.v_line1 = convertView.findViewById(R.id.v_line1);
            holder.v_line_bot = convertView.findViewById(R.id.v_line_bot);
            holder.tv_top = (TextView) convertView.findViewById(R.id.tv_top);
            holder.tv_distance = (TextView) convertView
                    .findViewById(R.id.tv_distance);
            holder.tv_calorie = (TextView) convertView
                    .findViewById(R.id.tv_calorie);
            holder.tv_sports_type = (TextView) convertView
                    .findViewById(R.id.tv_sports_type);
            convertView.setFocusable(false);
            convertView.setTag(holder);
        }
        // Works for new and recycled views alike, because the new-view branch stores the holder as
        // the tag just above.
        holder = (TrackListAdapter2.ViewHolder) convertView.getTag();
        //第一条显示顶部线和标题
        if(position==0){
            // Both visibility branches run on every bind, because a recycled view moved to
            // position 0 must show the header, and one moved away must hide it again.
            holder.v_line1.setVisibility(View.VISIBLE);
            holder.tv_top.setVisibility(View.VISIBLE);
        }else{
            holder.v_line1.setVisibility(View.GONE);
            holder.tv_top.setVisibility(View.GONE);
        }
        //最后一条底部无线
        if(position==data.size()-1){
            // The last index is data.size() - 1. With a single record, position 0 is also last, so
            // that row shows the header and has no bottom line.
            holder.v_line_bot.setVisibility(View.GONE);
        }else{
            holder.v_line_bot.setVisibility(View.VISIBLE);
        }
        SportTrackJsonData sportTrackJsonData = data.get(position);
        // format1 truncates to two decimals, through the rounding mode set two lines below. format
        // uses DecimalFormat's default rounding.
        DecimalFormat format1 = new DecimalFormat("0.00");//保留两位小数 不四舍五入
        DecimalFormat format = new DecimalFormat("0.0");//保留一位小数
        // Must be set before format1 is used. With it, 1.239 km shows as 1.23, where the default
        // rounding would give 1.24.
        format1.setRoundingMode(RoundingMode.DOWN);
        //运动时长换算为分钟 四舍五入
        int time = sportTrackJsonData.getSportInfo().getTime();
        int i = 0;
        // A remainder above 30 s adds a minute. So 91 s is 1 + 1 = 2 min, and 90 s stays 1 min.
        if (time % 60 > 30) {
            i = 1;
        }
        int sportTime = 0;

        // The start time is a string of epoch seconds, scaled by 1000 for Date. An empty value
        // leaves the time text from the view's previous use.
        if (!TextUtils.isEmpty(sportTrackJsonData.getSportInfo().getStartTime())) {
            String stringTime = DateTool.DateToStr(new Date(Long.parseLong(sportTrackJsonData.getSportInfo().getStartTime()) * 1000L), "HH:mm");
            holder.tv_time.setText(stringTime);
        }
        sportTime = sportTrackJsonData.getSportInfo().getTime() / 60 + i;


        // A zero distance shows placeholder dashes in the chosen unit instead of 0.00.
        if (data.get(position).getSportInfo().getDistance() == 0) {
            // A true result selects kilometre labels and a false result selects miles, both here
            // and in the non-zero branch.
            if (SharedPreferencesUtils.getUnit()) {
                holder.tv_distance.setText("- - km");
            } else {
                holder.tv_distance.setText("- - mi");
            }
        } else {
            if (SharedPreferencesUtils.getUnit()) {
                // DISTANCE_UNIT is 100000, which turns the centimetre value into kilometres:
                // 123456 becomes 1.23456. Passing the float's String.valueOf text to BigDecimal
                // makes the DOWN truncation act on those decimal digits, giving "1.23km".
                holder.tv_distance.setText(format1.format(new BigDecimal(String.valueOf(data.get(position).getSportInfo().getDistance() / (DISTANCE_UNIT * 1.0f)))) + "km");
            } else {
                // The same kilometre value is passed to Utils.kmToMi, and its result is truncated
                // to two decimals and labelled "mi".
                holder.tv_distance.setText(format1.format(Utils.kmToMi(data.get(position).getSportInfo().getDistance() / (DISTANCE_UNIT * 1.0f))) + "mi");

            }
        }
        // The stored calorie value is divided by 1000 and shown with one decimal, so 12360
        // displays as "12.4kcal".
        holder.tv_calorie.setText(format.format(data.get(position).getSportInfo().getCal()/1000.0f)+"kcal");

        // Statuses 8 and 15 share the walk row, and 9 and 16 share the run row. Status 22 uses the
        // walking images but its own name. Any status without a case leaves the name, duration and
        // images from the view's previous use.
        switch (sportTrackJsonData.getSportStatus()) {
            case 8://步行
            case 15:
                holder.tv_sports_type.setText(mContext.getString(R.string.walk));
                // Every case shows the rounded minutes with a "min" suffix, so the duration text
                // is set only when the status matches a case.
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_walk);
                break;
            case 30://椭圆机
                // The elliptical trainer reuses the walk line and point images and differs only in
                // its name and main icon.
                holder.tv_sports_type.setText(mContext.getString(R.string.elliptical_trainer));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type.setImageResource(R.mipmap.data_icon_list_machine);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_walk);
                break;
            case 12://骑行
                holder.tv_sports_type.setText(mContext.getString(R.string.cycling));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_orange);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_orange);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_cycle);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_riding);
                break;
            case 13://登山
                holder.tv_sports_type.setText(mContext.getString(R.string.climb));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_brown);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_brown);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_dengshan);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_mountaineering);
                break;
            case 14://游泳
                holder.tv_sports_type.setText(mContext.getString(R.string.swim));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue2);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue2);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listswim);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_swim);
                break;
            case 18://室内跑步
                holder.tv_sports_type.setText(mContext.getString(R.string.indoor_running));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_orange);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_orange);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listroomrun);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_run_in);
                break;
            case 17://室内骑行
                holder.tv_sports_type.setText(mContext.getString(R.string.indoor_riding));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue_green);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue_green);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listroomriding);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_riding_in);
                break;
            case 9://跑步
            case 16:
                holder.tv_sports_type.setText(mContext.getString(R.string.run));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_green);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_green);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_run);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_run);
                break;
            case 20://瑜伽
                holder.tv_sports_type.setText(mContext.getString(R.string.yoga));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_pink);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_pink);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listyoga);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_yoga);
                break;
            case 21://自由训练
                holder.tv_sports_type.setText(mContext.getString(R.string.free_training));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue_green);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue_green);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listfree);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_freetrain);
                break;
            case 22://室内健走
                holder.tv_sports_type.setText(mContext.getString(R.string.indoor_walk));
                holder.tv_sports_times.setText(sportTime + "min");
                holder.iv_sport_type_line1.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type_line2.setImageResource(R.mipmap.home_line_blue1);
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                holder.iv_sports_point.setImageResource(R.drawable.shape_point_walk);
                break;
        }
        // The address is looked up only when the record has track points; otherwise the address
        // text is cleared.
        if(data.get(position).getSportData()!=null && data.get(position).getSportData().size()>0)
            holder.tv_address.setText(getAddress(data.get(position).getSportData().get(0).getLat(), data.get(position).getSportData().get(0).getLng()));
        else
            holder.tv_address.setText("");
        return convertView;
    }

    /**
     * 根据经纬度 反查地址
     */
    public String getAddress(double latitude, double longi) {
        // Geocoder.getFromLocation runs synchronously on the calling thread, here once per bound
        // row, and is asked for at most one result.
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

    /**
     * Caches every child view found in getView. v_line1 and v_line_bot are plain Views because
     * only their visibility is changed.
     */
    class ViewHolder {
        public View v_line1, v_line_bot;
        public ImageView iv_sport_type, iv_sport_type_line1, iv_sport_type_line2, iv_sports_point;
        public TextView tv_time, tv_sports_times, tv_address, tv_distance, tv_top, tv_calorie,tv_sports_type;
    }
}
