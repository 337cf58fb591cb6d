/*
 * Shows one month of step statistics: an arc bar of days with data against days in the month,
 * step, distance, time and calorie figures, and a calendar that marks days with recorded steps.
 * Month data lives in the parent StepsFragment, which the code casts getParentFragment() to.
 * initData loads a month from local storage into the parent's monthStepsDataMap and dateList,
 * while showData and the calendar cells only read them. A calendar click shows the clicked month,
 * preloads the neighbouring month in the direction of travel, then stores it in oldMonth/oldYear;
 * a MONTH_REFRESH event jumps to a month through chooseYearAndMonth.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.codbking.calendar.CaledarAdapter;
import com.codbking.calendar.CalendarBean;
import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarView;
import com.garsavan.library.system.widget.ColorArcProgressBar3;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.MonthStepsData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.MonthAdapter;
import com.king.world.linkto.sports.ui.event.StepsEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.Utils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as its own gesture listener so the month GridView's touches can pass through
 * gestureDetector.
 */
public class MonthStepsFragment extends BaseFragment  implements GestureDetector.OnGestureListener{
    private CalendarDateView mCalendarDateView;
    /**
     * Last shown month (1 to 12) and year; a calendar click compares against them to choose which
     * neighbouring month to preload.
     */
    private int oldMonth,oldYear;

    private TextView tv_step;
    private TextView tv_steps;
    private TextView tv_distance;
    private TextView tv_time;
    private TextView tv_calorie;
    private ScrollView scrollView;
    private ColorArcProgressBar3 progressBar3;
    private LinearLayout llyt_no_data;
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;

    private GestureDetector gestureDetector = null;
    private MonthAdapter monthAdapter;
    /**
     * Both are filled from the current MonthAdapter in initDate; dayNumbers is indexed by grid
     * position on a grid click.
     */
    private int selectPostion = 0;
    private String[] dayNumbers = new String[7];

    private String[] dates = new String[]{"2017-12-01","2017-12-03","2017-12-04"};

    public static MonthStepsFragment newInstance() {
        Bundle args = new Bundle();
        MonthStepsFragment fragment = new MonthStepsFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_steps;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //注册到事件总线
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        gestureDetector = new GestureDetector(this);

        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);

        //首先获取当前月份
        oldMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        oldYear =  Calendar.getInstance().get(Calendar.YEAR);

        mCalendarDateView = (CalendarDateView)view.findViewById(R.id.calendarDateView);
        progressBar3 = (ColorArcProgressBar3)view.findViewById(R.id.bar1);
        // The bar's maximum is the current month's day count, e.g. 30 for April, matching the
        // "n/days" text showData writes.
        progressBar3.setMaxValues(getDaysByYearMonth(oldYear,oldMonth));

        progressBar3.setHintString(getString(R.string.standard));
        tv_step = (TextView) view.findViewById(R.id.tv_step);
        tv_steps = (TextView) view.findViewById(R.id.tv_steps);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_calorie = (TextView) view.findViewById(R.id.tv_calorie);
        scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);

        //初始化日期显示
        initDate(oldMonth,oldYear);

        //初始化数据显示
        showData(oldMonth,oldYear);

        // dateList is read when a cell is drawn, so dates added later by initData show only after
        // cells are drawn again; chooseYearAndMonth builds the same adapter.
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_month, null);
                }

                ImageView ivSleepQuality = (ImageView)convertView.findViewById(R.id.iv_sleep_quality);
                TextView day = (TextView) convertView.findViewById(R.id.text);
                day.setText(bean.day + "");

                if (bean.mothFlag != 0) {
                    day.setTextColor(0xff9299a1);
                } else {
                    day.setTextColor(0xff444444);
                }

                // The dot is hidden before the check because convertView may be a recycled cell
                // still showing another day's dot.
                ivSleepQuality.setImageResource(R.drawable.shape_point_quality3);
                ivSleepQuality.setVisibility(View.INVISIBLE);

                //判断当前日期是否有数据
                if(((StepsFragment)getParentFragment()).dateList!=null){
                    //遍历运动日期列表
                    for(Date my:((StepsFragment)getParentFragment()).dateList){
                        // The unpadded "yyyy-M-d" pattern matches the bean string built below,
                        // e.g. month 3 day 5 gives "-3-5", not "-03-05".
                        String date = DateTool.DateToStr(my,"yyyy-M-d");

                        if(date.equals(bean.year+"-"+bean.moth+"-"+bean.day)){
                            ivSleepQuality.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                return convertView;
            }

        }, new Date(), false);

        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, CalendarBean bean,int type) {

                // Clicks reported with type 2 change nothing, not even oldMonth/oldYear.
                if(type == 2){
                    return;
                }

                // The clicked month is read only from the parent's in-memory map; if it was never
                // loaded, showData falls back to its zero display.
                showData(bean.moth,bean.year);

                //初始化当前日期内数据
                initDate(bean.moth,bean.year);

                // year*12+month orders months across year ends: month 1 of Y+1 gives Y*12+13,
                // above Y*12+12 for month 12 of Y, so it counts as forward; clicking the same
                // month takes the else branch. Month 13 wraps to 1 of the next year and month 0 to
                // 12 of the previous one.
                if(bean.year*12+bean.moth>oldYear*12+oldMonth){
                    int nexMonth = bean.moth+1;
                    int nextYear = bean.year;
                    if(nexMonth>12){
                        nextYear++;
                        nexMonth = 1;
                    }

                    //初始化下个月的数据
                    showMonth(nexMonth,nextYear);
                    LogUtil.i("wl","-------切换月份-------"+nextYear+"---"+nexMonth);
                }else {
                    int nexMonth = bean.moth-1;
                    int nextYear = bean.year;
                    if(nexMonth==0){
                        nextYear --;
                        nexMonth = 12;
                    }

                    //初始化上个月的数据
                    showMonth(nexMonth,nextYear);
                    LogUtil.i("wl","-------切换月份-------"+nextYear+"---"+nexMonth);
                }


                oldMonth = bean.moth;
                oldYear = bean.year;

            }
        });

    }

    @Override
    public void onResume() {
        // tv_date belongs to the host activity, so the year is written again whenever this
        // fragment returns to the front.
        super.onResume();

        ((TextView)getActivity().findViewById(R.id.tv_date)).setText(String.valueOf(oldYear));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Show and hide switches do not call onResume, so the header year is restored here too.
        if(!hidden){
            ((TextView)getActivity().findViewById(R.id.tv_date)).setText(String.valueOf(oldYear));
        }
    }

    //初始化月份数据
    private void showMonth(int month,int year){
        // Builds the "yyyy-MM" key with a zero-padded month, e.g. month 3 gives "-03", the same
        // key showData looks up.
        String dateStr = year+"-"+((month<10)?"0"+month:month);
        initData(dateStr);
    }

    //获取某年某月的天数
    private int getDaysByYearMonth(int year, int month) {

        // Sets day 1, then rolls the day back by one; roll wraps inside the month without changing
        // it, landing on its last day, e.g. month 2 of a leap year gives 29.
        Calendar a = Calendar.getInstance();
        a.set(Calendar.YEAR, year);
        a.set(Calendar.MONTH, month - 1);
        a.set(Calendar.DATE, 1);
        a.roll(Calendar.DATE, -1);
        int maxDate = a.get(Calendar.DATE);
        return maxDate;
    }

    /**
     * Replaces the flipper's only child with a new GridView and MonthAdapter; addGridView must run
     * before setAdapter because it creates gridView. year only fills the header.
     */
    private void initDate(int month,int year){

        TextView tvGoTime = (TextView) getActivity().findViewById(R.id.tv_date);
        tvGoTime.setText(String.valueOf(year));
        monthAdapter = new MonthAdapter(getActivity(), month,0);
        addGridView();
        dayNumbers = monthAdapter.getDayNumbers();
        gridView.setAdapter(monthAdapter);
        selectPostion = monthAdapter.getSeclection();
        gridView.setSelection(selectPostion);
        flipper1.removeAllViews();
        flipper1.addView(gridView, 0);

    }

    //从库拿数据
    private void initData(String month){

        //获取该月份的运动数据
        MonthStepsData monthStepsData = new DeviceDataController().getMonthStepsDataByLocal(month,getActivity());
        // A null result leaves the parent untouched; otherwise the month is cached under its
        // "yyyy-MM" key for showData.
        if(monthStepsData != null){
            ((StepsFragment)getParentFragment()).monthStepsDataMap.put(month,monthStepsData);

            //把当前月中有运动的日期添加到日期列表中
            List<MonthStepsData.StepDay> dayList = monthStepsData.gettDayArr();
            if(dayList!=null&&dayList.size()>0){
                // stepDay is treated as seconds; the 1000L literal makes the millisecond product
                // run in long arithmetic so it cannot overflow int. Dates are appended without a
                // duplicate check.
                for(MonthStepsData.StepDay myDay : dayList){
                    ((StepsFragment)getParentFragment()).dateList.add(new Date(myDay.stepDay*1000L));
                }
            }
        }
    }

    //从内存显示数据
    private void showData(int month,int year){
        String dateStr = year+"-"+((month<10)?"0"+month:month);
        MonthStepsData monthStepsData = ((StepsFragment)getParentFragment()).monthStepsDataMap.get(dateStr);
        if(monthStepsData!=null){
            DecimalFormat format1 = new DecimalFormat("0.00");
            DecimalFormat format2 = new DecimalFormat("0.0");
            // Text is days with data over days in month, e.g. 12 of 30 gives "12/30"; the month's
            // first day is passed with the value.
            progressBar3.setContentString(monthStepsData.gettDayNum()+"/"+getDaysByYearMonth(year,month));
            progressBar3.setCurrentValues(monthStepsData.gettDayNum(), DateTool.StrToDate(year+"-"+((month<10)?"0"+month:month)+"-01","yyyy-MM-dd"));
            tv_step.setText(String.valueOf(monthStepsData.getSumStep()));
            tv_steps.setText(String.valueOf(monthStepsData.getAvgStep()));
            // true shows kilometres, false miles; avgDist is divided by 1000 first, e.g. 3456
            // gives "3.46km".
            if(SharedPreferencesUtils.getUnit()){
                tv_distance.setText(format1.format(monthStepsData.getAvgDist()/1000.0f) + "km");
            }else {
                tv_distance.setText(format1.format(Utils.kmToMi(monthStepsData.getAvgDist()/1000.0f))+"mi");
            }

            tv_time.setText(String.valueOf(monthStepsData.getAvgTime())+"min");
            // Calories are divided by 1000 with one decimal, e.g. 123456 gives "123.5kcal".
            tv_calorie.setText(format2.format(monthStepsData.getAvgCal()/1000.0f) + "kcal");

            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }else {
            progressBar3.setContentString("0/"+getDaysByYearMonth(year,month));
            progressBar3.setCurrentValues(0.0f, DateTool.StrToDate(year+"-"+((month<10)?"0"+month:month)+"-01","yyyy-MM-dd"));
            tv_step.setText("0");
            tv_steps.setText("0");
            tv_distance.setText("0km");

            tv_time.setText("0min");
            tv_calorie.setText("0kcal");
        }
    }

    /**
     * With every callback returning false, gestureDetector.onTouchEvent reports touches as
     * unhandled, so the grid's own touch and item-click handling still runs.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Builds a fresh three-column GridView on every call; the old grid and its listeners go with
     * the flipper's removed child.
     */
    private void addGridView() {
        LinearLayout.LayoutParams pam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.i("wl", "day:" + dayNumbers[position]);

            }
        });
        gridView.setLayoutParams(pam);
    }


    //刷选某一年某一月的数据
    public void chooseYearAndMonth(Date date){
        // Parses the 1-based year and month, e.g. "03" becomes 3, matching the ints used
        // elsewhere.
        oldYear = Integer.parseInt(DateTool.DateToStr(date,"yyyy"));
        oldMonth = Integer.parseInt(DateTool.DateToStr(date,"MM"));

        //初始化当前日期内数据
        initDate(oldMonth,oldYear);

        //初始化数据显示
        showData(oldMonth,oldYear);

        // A new adapter anchored at date moves the calendar to that month; unlike a click, nothing
        // is loaded from storage or preloaded.
        mCalendarDateView.setAdapter(new CaledarAdapter() {
            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_month, null);
                }

                ImageView ivSleepQuality = (ImageView)convertView.findViewById(R.id.iv_sleep_quality);
                TextView day = (TextView) convertView.findViewById(R.id.text);
                day.setText(bean.day + "");

                if (bean.mothFlag != 0) {
                    day.setTextColor(0xff9299a1);
                } else {
                    day.setTextColor(0xff444444);
                }

                ivSleepQuality.setImageResource(R.drawable.shape_point_quality3);
                ivSleepQuality.setVisibility(View.INVISIBLE);

                //判断当前日期是否有数据
                if(((StepsFragment)getParentFragment()).dateList!=null){
                    //遍历运动日期列表
                    for(Date my:((StepsFragment)getParentFragment()).dateList){
                        String date = DateTool.DateToStr(my,"yyyy-M-d");

                        if(date.equals(bean.year+"-"+bean.moth+"-"+bean.day)){
                            ivSleepQuality.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }

                return convertView;
            }

        }, date, false);
    }

    /**
     * Delivered on the main thread because the handler updates views. Only MONTH_REFRESH events are
     * handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepsEvent(StepsEvent event) {
        LogUtil.i("wl","-------onStepsEvent-----"+event.key);
        if(event.key == StepsEvent.MONTH_REFRESH){
            chooseYearAndMonth(event.date);
        }

    }

    @Override
    public void onDestroy() {
        // Pairs with the guarded register in onViewCreated, so a view recreated in between does
        // not register twice.
        super.onDestroy();
        //注销事件总线
        EventBus.getDefault().unregister(this);
    }
}
