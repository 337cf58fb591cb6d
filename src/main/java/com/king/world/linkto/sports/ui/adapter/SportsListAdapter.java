/*
 * Renders a list of recorded workouts and groups them by calendar month. The list is expected to
 * keep records of the same month next to each other. Each row shows the date, distance in km or
 * miles, duration, calories and average pace. The first row of each month also shows a header with
 * that month's running total, found by scanning forward through the following records of the same
 * month. mType is fixed per adapter; it picks the row icon and, for some values, switches the row
 * from distance to calories.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.SportsJsonData;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.king.world.linkto.sports.utils.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SportsListAdapter extends BaseAdapter {
    private SpannableString msp = null;

    private List<SportsJsonData> data;
    private Context mContext;
    /**
     * Set only in the constructor, so every row of one adapter takes the same switch branch in
     * getView.
     */
    private int mType;
    public SportsListAdapter(List<SportsJsonData> data, int type, Context c) {
        this.data = data;
        mContext = c;
        mType = type;
    }
    private final int DISTANCE_UNIT=100000;
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public Object getItem(int position) {
        return data != null && data.size() > position ? data.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * These totals and the flag are instance fields, so their values carry over from one getView
     * call to the next.
     */
    private float distanceCount;
    private float calorieCount;
    private boolean isFirstMonth=false;
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_sports_item, null);
            ViewHolder holder = new ViewHolder();
            holder.tv_distance = (TextView) view.findViewById(R.id.tv_distance);
            holder.tv_sport_date = (TextView) view.findViewById(R.id.tv_datetime);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_distance_count = (TextView) view.findViewById(R.id.tv_distance_count);
            holder.iv_sport_type = (ImageView) view.findViewById(R.id.iv_sport_type);
            holder.iv_calorie = (ImageView) view.findViewById(R.id.iv_calorie);
            holder.iv_speed = (ImageView) view.findViewById(R.id.iv_speed);
            holder.tv_times = (TextView) view.findViewById(R.id.tv_times);
            holder.tv_calorie = (TextView) view.findViewById(R.id.tv_calorie);
            holder.tv_speed = (TextView) view.findViewById(R.id.tv_speed);
            holder.tv_unit = (TextView) view.findViewById(R.id.tv_unit);
            holder.rlyt_title = (RelativeLayout) view.findViewById(R.id.rlyt_title);
            view.setFocusable(false);
            view.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) view.getTag();
        // 每个月的第一条记录显示月份标题和当月累计
        if (position == 0 || !DateTool.DateToStr(new Date(data.get(position).getrTime() * 1000L),"yyyy-MM")
                .equals(DateTool.DateToStr(new Date(data.get(position - 1).getrTime() * 1000L),"yyyy-MM"))) {
            // Reached for position 0 or when this record's yyyy-MM differs from the previous
            // record's. The totals restart from zero and are seeded with this record's own values.
            distanceCount=0f;
            calorieCount=0f;
            isFirstMonth=true;
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            DecimalFormat calorieFormat = new DecimalFormat("0.0");
            // DOWN truncates instead of rounding, so 1.239 km becomes 1.23. This matches how the
            // single row's distance is shown further down.
            decimalFormat.setRoundingMode(RoundingMode.DOWN);

            if (SharedPreferencesUtils.getUnit()){
                // Distance is divided by 100000 to get km. A locale may format the decimal
                // separator as a comma, which Float.parseFloat rejects, so it is replaced by a
                // dot.
                distanceCount+=Float.parseFloat(decimalFormat.format(new BigDecimal(String.valueOf(data.get(position).getDistance()/ 100000f))).replace(",", "."));
            }else{
                distanceCount+=Float.parseFloat(decimalFormat.format(Utils.kmToMi( data.get(position).getDistance()/ 100000f)).replace(",", "."));
            }

            // Calories are divided by 1000 and kept to one decimal with DecimalFormat's default
            // half-even rounding.
            calorieCount+=Float.parseFloat(calorieFormat.format(data.get(position).getCal()/ 1000f).replace(",", "."));

            LogUtil.i("wl","-----distanceCount-111----"+distanceCount);
            // Scans forward from the header row. At i == position the month check fails, because
            // this row starts a new month, and the break test lets it pass. Each later index whose
            // month matches its predecessor is added. The first index in another month, or i ==
            // data.size(), stops the scan.
            for(int i = position;i <= data.size(); i++){
                if (i > 0&&i<data.size()) {
                    if ((DateTool.DateToStr(new Date(data.get(i).getrTime() * 1000L),"yyyy-MM")
                            .equals(DateTool.DateToStr(new Date(data.get(i - 1).getrTime() * 1000L),"yyyy-MM")))){
                        if (SharedPreferencesUtils.getUnit()){
                            distanceCount = Float.parseFloat(MyBigDecimal.add(Double.parseDouble(decimalFormat.format(new BigDecimal(String.valueOf(data.get(i).getDistance() / 100000f))).replace(",", ".")), distanceCount));
                        }else{
                            distanceCount = Float.parseFloat(MyBigDecimal.add(Double.parseDouble(decimalFormat.format(Utils.kmToMi(data.get(i).getDistance() / 100000f)).replace(",", ".")), distanceCount));
                        }

                        calorieCount = Float.parseFloat(MyBigDecimal.add(Double.parseDouble(calorieFormat.format(data.get(i).getCal() / 1000f).replace(",", ".")), calorieCount));
                        // Once any following record has been added, the next month change must end
                        // the scan.
                        isFirstMonth=false;
                        LogUtil.i("wl","-----distanceCount-----"+distanceCount
                                +"--月-"+DateTool.DateToStr(new Date(data.get(i).getrTime() * 1000L),"yyyy-MM")
                                +"--月a-"+DateTool.DateToStr(new Date(data.get(i - 1).getrTime() * 1000L),"yyyy-MM")+"-index--"+i);
                        continue;
                    }
                }
                // 遇到下一个月份时停止累计
                if (!isFirstMonth || i > position) {
                    // Stops at a month boundary after records were added, or at any index past the
                    // header row. A month with a single record therefore stops at position+1.
                    break;
                }
            }

            // getUnit() true shows the total in km, false in miles via Utils.kmToMi.
            if (SharedPreferencesUtils.getUnit()){
                holder.tv_distance_count.setText(mContext.getString(R.string.distance_count)+distanceCount+"km");
            }else{
                holder.tv_distance_count.setText(mContext.getString(R.string.distance_count)+distanceCount+"mi");
            }

            holder.rlyt_title.setVisibility(View.VISIBLE);
            LogUtil.i("wl","---distanceCount2222-----"+distanceCount);
        }else{
            // Rows other than the first of a month hide the header. The total text is only a
            // placeholder here.
            isFirstMonth=false;
            holder.tv_distance_count.setText("0km");
            holder.rlyt_title.setVisibility(View.GONE);
        }
        // rTime is in seconds and is multiplied by 1000L to get the milliseconds that Date
        // expects.
        holder.tv_date.setText(DateTool.DateToStr(new Date(data.get(position).getrTime() * 1000L),"yyyy-MM"));
        holder.tv_sport_date.setText(DateTool.DateToStr(new Date(data.get(position).getrTime() * 1000L),"yyyy/MM/dd, HH:mm"));

        DecimalFormat speedFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        if (SharedPreferencesUtils.getUnit()){
             holder.tv_unit.setText("km");
            // Each record's distance is truncated to two decimals, the same way as in the header
            // sum.
            holder.tv_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(data.get(position).getDistance()/ 100000f))));
        }else{
            holder.tv_unit.setText("mi");
            holder.tv_distance.setText(decimalFormat.format(Utils.kmToMi(data.get(position).getDistance()/ 100000f)));
        }
        holder.tv_times.setText(DateTool.secondTimeFormat(data.get(position).getDuration()));
        holder.tv_calorie.setText(speedFormat.format(data.get(position).getCal()/1000f));
        // Average pace is in seconds. A UTC calendar is used so no time-zone offset shifts the
        // minute and second fields.
        Calendar calendar=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Date(data.get(position).getAvgPace()*1000));
        // Whole hours are added back as minutes. avgPace=3725 gives hour 1 and a calendar time of
        // 01:02:05, shown as 62'5''. avgPace=7200 takes the first branch and shows 120'0''.
        int hour=data.get(position).getAvgPace()/3600;
        if (data.get(position).getAvgPace()%3600==0){
            holder.tv_speed.setText( hour*60+"'0''");
        }else{
            holder.tv_speed.setText(calendar.get(Calendar.MINUTE)+hour*60 +"'"+calendar.get(Calendar.SECOND)+"''");
        }

        // Values not listed keep whatever icon the recycled view already had.
        switch (mType) {
            case 8:
            case 15:
            case 22:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 9:
            case 16:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_run);
                break;
            case 12:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_cycle);
                // calorieCount is a field. On rows without a header it still holds the value from
                // the last header computed, but the title layout is hidden on those rows.
                holder.tv_distance_count.setText(mContext.getString(R.string.cumulative_consumption)+calorieCount+"kcal");
                holder.tv_distance.setText(speedFormat.format(data.get(position).getCal() / 1000f));
                holder.tv_unit.setText("kcal");
                // Hidden views are never made visible again. Since mType is constant for the
                // adapter, every row hides them the same way.
                holder.iv_calorie.setVisibility(View.GONE);
                holder.iv_speed.setVisibility(View.GONE);
                holder.tv_calorie.setVisibility(View.GONE);
                holder.tv_speed.setVisibility(View.GONE);


                break;
            case 18:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listroomrun);

                break;
            case 17:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listroomriding);
                holder.tv_distance_count.setText(mContext.getString(R.string.cumulative_consumption)+calorieCount+"kcal");
                holder.tv_distance.setText(speedFormat.format(data.get(position).getCal()/ 1000f));
                holder.tv_unit.setText("kcal");
                holder.iv_calorie.setVisibility(View.GONE);
                holder.iv_speed.setVisibility(View.GONE);
                holder.tv_calorie.setVisibility(View.GONE);
                holder.tv_speed.setVisibility(View.GONE);

                break;
            case 14:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listswim);
                holder.tv_distance_count.setText(mContext.getString(R.string.cumulative_consumption)+calorieCount+"kcal");
                holder.tv_distance.setText(speedFormat.format(data.get(position).getCal()/ 1000f));
                holder.tv_unit.setText("kcal");
                holder.iv_calorie.setVisibility(View.GONE);
                holder.iv_speed.setVisibility(View.GONE);
                holder.tv_calorie.setVisibility(View.GONE);
                holder.tv_speed.setVisibility(View.GONE);

                break;
            case 21:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listfree);
                break;
            case 20:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_listyoga);

                break;
            case 30:
                holder.iv_sport_type.setImageResource(R.mipmap.data_icon_list_machine);
                break;
            case 13:
                holder.iv_sport_type.setImageResource(R.mipmap.date_icon_list_dengshan);
                break;
        }
        return view;
    }
    class ViewHolder {
        public TextView tv_distance;
        public TextView tv_distance_count;
        public ImageView iv_sport_type;
        public TextView tv_sport_date;
        public TextView tv_date;

        public ImageView iv_calorie;
        public ImageView iv_speed;

        public TextView tv_times;
        public TextView tv_calorie;
        public TextView tv_speed;
        public TextView tv_unit;
        public RelativeLayout rlyt_title;

    }
}
