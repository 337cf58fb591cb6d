/*
 * Shows one month of sleep records as a calendar, with a quality dot on each recorded day and
 * three day counts for that month. The month data and the list of per-day quality entries live in
 * the parent SleepsFragment. Every read and write here reaches them through getParentFragment(),
 * so this fragment must be hosted as its child. Clicking a calendar cell redraws the counts and
 * title for that cell's month, then loads the neighbouring month from local storage into the
 * parent's map and list, in the direction of travel. An event bus message can also jump to a given
 * date and rebuild the calendar around it.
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.codbking.calendar.CaledarAdapter;
import com.codbking.calendar.CalendarBean;
import com.codbking.calendar.CalendarDateView;
import com.codbking.calendar.CalendarView;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.MonthSleepData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.adapter.MonthAdapter;
import com.king.world.linkto.sports.ui.event.SleepsEvent;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The gesture callbacks below all return false, so the detector fed from the grid's touch listener
 * never consumes a touch and the grid's own item clicks still fire.
 */
public class MonthSleepFragment extends BaseFragment implements GestureDetector.OnGestureListener{


    private GestureDetector gestureDetector = null;
    /**
     * Together with oldYear, holds the last month shown, 1-based (January is 1). The click handler
     * compares against it to decide whether to load the next or the previous month.
     */
    private int oldMonth;
    private int oldYear;
    private int selectPostion = 0;
    /**
     * Refilled from the adapter each time the grid is rebuilt, and indexed by grid position in the
     * grid's item click handler.
     */
    private String[] dayNumbers = new String[7];
    private MonthAdapter monthAdapter;
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;
    private TextView tv_days1,tv_days2,tv_days3;
    private CalendarDateView mCalendarDateView;

    /**
     * The arguments are an empty Bundle, and nothing here reads them.
     */
    public static MonthSleepFragment newInstance() {
        Bundle args = new Bundle();
        MonthSleepFragment fragment = new MonthSleepFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard stops a second register call when the view is recreated while this instance is
        // still registered. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // Calendar.MONTH is 0-based, hence the +1 to get the 1-based month used everywhere in this
        // class.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        monthAdapter = new MonthAdapter(getActivity(), month,0);
        addGridView();
        dayNumbers=monthAdapter.getDayNumbers();
        gridView.setAdapter(monthAdapter);
        selectPostion = monthAdapter.getSeclection();
        gridView.setSelection(selectPostion);
        flipper1.addView(gridView, 0);
        mCalendarDateView=(CalendarDateView)view.findViewById(R.id.calendarDateView);
        tv_days1=(TextView) view.findViewById(R.id.tv_days1);
        tv_days2=(TextView) view.findViewById(R.id.tv_days2);
        tv_days3=(TextView) view.findViewById(R.id.tv_days3);
        oldMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        oldYear=Calendar.getInstance().get(Calendar.YEAR);
        // initDate builds a new adapter and grid and clears the flipper, so the grid added just
        // above is replaced here.
        initDate(oldMonth,oldYear);
        showData(oldMonth,oldYear);

        // The calendar starts at today's date. The adapter in chooseYearAndMonth draws cells the
        // same way, so any change to cell rendering has to be made in both places.
        mCalendarDateView.setAdapter(new CaledarAdapter() {

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
                if(convertView == null){
                    convertView = LayoutInflater.from(parentView.getContext())
                            .inflate(R.layout.item_month, null);
                }
                ImageView ivSleepQuality = (ImageView) convertView.findViewById(R.id.iv_sleep_quality);
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(bean.day+"");
                if(bean.mothFlag!=0){
                    textView.setTextColor(0xff9299a1);
                }else{
                    textView.setTextColor(0xff444444);
                }
                // The dot is hidden first because cell views are recycled. It becomes visible only
                // if a quality entry matches this cell's day.
                ivSleepQuality.setVisibility(View.INVISIBLE);
                if (((SleepsFragment) getParentFragment()).mSleepQualities!=null){
                    for (MonthSleepData.SleepQuality sleepQuality:((SleepsFragment) getParentFragment()).mSleepQualities){
                        // rTime is in seconds, so it is scaled to milliseconds. Both sides use an
                        // unpadded month and day, so a record on day 5 of month 3 formats as
                        // year-3-5 and matches a bean with moth 3 and day 5. If several entries
                        // fall on the same day, the last one in the list sets the icon.
                        if (DateTool.DateToStr(new Date(sleepQuality.rTime *1000L),"yyyy-M-d").equals(bean.year+"-"+bean.moth+"-"+bean.day)){
                            ivSleepQuality.setVisibility(View.VISIBLE);
                            switch (sleepQuality.sQuality){
                                case 0:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_justsoso_dot);
                                    break;
                                case 1:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_good_dot);
                                    break;
                                case 2:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_very_good_dot);
                                    break;
                            }

                        }
                    }
                }
                return convertView;
            }
        }
                , new Date(),false);
        mCalendarDateView.setOnItemClickListener(new CalendarView.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position, CalendarBean bean,int flag) {
                // A click reported with flag 2 returns before anything is redrawn or loaded, and
                // oldMonth and oldYear stay unchanged.
                if(flag==2){
                    return;
                }
                // The counts come only from the parent's map, so a month that has not been loaded
                // yet shows zeros.
                showData(bean.moth,bean.year);
                initDate(bean.moth,bean.year);
                // Months are compared as year*12+month so that year boundaries order correctly.
                // For example, month 1 of year Y+1 gives 12Y+13, which is beyond month 12 of year
                // Y at 12Y+12. A later month loads the one after it. An equal or earlier month, or
                // any month in an earlier year, loads the one before it.
                if(bean.year>=oldYear){
                    if(bean.year*12+bean.moth>oldYear*12+oldMonth){
                        int month=bean.moth+1;
                        int year=bean.year;
                        // Wraps forward: month 12 plus one becomes month 1 of the next year.
                        if(month>12){
                            month=1;
                            year=bean.year+1;
                        }
                        showMonth(month,year);
                        LogUtil.i("wl","-------切换月份-------"+year+"---"+month);
                    }else{
                        int month=bean.moth-1;
                        int year=bean.year;
                        // Wraps backward: month 1 minus one becomes month 12 of the previous year.
                        if(month==0){
                            month=12;
                            year=bean.year-1;
                        }
                        showMonth(month,year);
                        LogUtil.i("wl","-------切换月份-------"+year+"---"+month);
                    }
                }else{
                    int month=bean.moth-1;
                    int year=bean.year;
                    if(month==0){
                        month=12;
                        year=bean.year-1;
                    }
                    showMonth(month,year);
                    LogUtil.i("wl","-------切换月份-------"+year+"---"+month);
                }

                // These are updated only after the comparison above, so that each click is
                // measured against the month shown before it.
                oldMonth=bean.moth;
                oldYear=bean.year;
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_month_sleep;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The year title lives in the hosting activity, not in this fragment's view. That is why
        // it is rewritten whenever this fragment resumes or is shown again.
        TextView tv_date=(TextView)getActivity().findViewById(R.id.tv_date);
        tv_date.setText(String.valueOf(oldYear));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            TextView tv_date=(TextView)getActivity().findViewById(R.id.tv_date);
            tv_date.setText(String.valueOf(oldYear));
        }
    }

    /**
     * Zero-pads the month to build the same yyyy-MM key that showData reads. For example, month 3
     * of year Y gives "Y-03" and month 11 gives "Y-11".
     */
    private void showMonth(int month, int year) {

        String yearMonth=month<10?year+"-"+"0"+month:year+"-"+month;
        initData(yearMonth);
    }

    /**
     * Puts nothing on screen by itself. It fills the parent's map and appends to the parent's
     * quality list, and showData and the cell adapter read those later when they run. When the
     * local lookup returns null, the parent's state is left untouched.
     */
    private void initData(final String yearMonth) {
        DeviceDataController deviceDataController=new DeviceDataController();
        MonthSleepData monthSleepData=deviceDataController.getMonthSleepsDataByLocal(yearMonth,getActivity());
        if(monthSleepData !=null){
            ((SleepsFragment) getParentFragment()).monthSleepDataHashMap.put(yearMonth,monthSleepData);
            List<MonthSleepData.SleepQuality> sleepQualities=monthSleepData.getQualityArr();
            ((SleepsFragment) getParentFragment()).mSleepQualities.addAll(sleepQualities);
        }
    }


    /**
     * 添加GridView
     */
    private void addGridView() {
        // Replaces the gridView field with a new, empty grid. Callers must then set its adapter
        // and add it to the flipper themselves.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));//消除GridView的点击背景
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Returning the detector's result lets the grid go on handling touches itself, because
        // every gesture callback returns false.
        gridView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes dayNumbers, which must come from the same adapter the grid
                // shows. initDate refreshes both together.
                Log.i("wl","day:"+dayNumbers[position]);
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * Only the month is passed to MonthAdapter; the year is used only for the activity's title.
     * The flipper is cleared before the new grid is added, so after this call it holds a single
     * grid.
     */
    private void initDate(int month,int year){
        TextView tv_date=(TextView)getActivity().findViewById(R.id.tv_date);
        tv_date.setText(String.valueOf(year));
        monthAdapter = new MonthAdapter(getActivity(), month,0);
        addGridView();
        dayNumbers=monthAdapter.getDayNumbers();
        gridView.setAdapter(monthAdapter);
        selectPostion = monthAdapter.getSeclection();
        gridView.setSelection(selectPostion);
        flipper1.removeAllViews();
        flipper1.addView(gridView, 0);
    }

    /**
     * When the month has no entry in the parent's map, all three counts show 0 instead of keeping
     * the previous month's text.
     */
    private void showData(int month,int year) {
        String yearMonth=month<10?year+"-"+"0"+month:year+"-"+month;
        MonthSleepData monthSleepData = ((SleepsFragment)getParentFragment()).monthSleepDataHashMap.get(yearMonth);
        if (monthSleepData != null) {
            tv_days1.setText(monthSleepData.getExcelNum() + getString(R.string.days));
            tv_days2.setText(monthSleepData.getFineNum() + getString(R.string.days));
            tv_days3.setText(monthSleepData.getNormalNum()+ getString(R.string.days));
        } else {
            tv_days1.setText("0" + getString(R.string.days));
            tv_days2.setText("0" + getString(R.string.days));
            tv_days3.setText("0" + getString(R.string.days));
        }
    }
    /**
     * Parses the year with pattern yyyy and the month with MM, so a zero-padded month such as "03"
     * becomes 3 and matches the 1-based months used elsewhere. Unlike the cell-click path, this
     * loads nothing from storage. It only redraws from what the parent already holds.
     */
    public void chooseYearAndMonth(Date date){
        oldYear=Integer.parseInt(DateTool.DateToStr(date,"yyyy"));
        oldMonth=Integer.parseInt(DateTool.DateToStr(date,"MM"));
        initDate(oldMonth,oldYear);
        showData(oldMonth,oldYear);
        // A new adapter is set with the given date as its starting date, so the calendar page
        // moves to that month.
        mCalendarDateView.setAdapter(new CaledarAdapter() {

            @Override
            public View getView(View convertView, ViewGroup parentView, CalendarBean bean) {
                if(convertView == null){
                    convertView = LayoutInflater.from(parentView.getContext())
                            .inflate(R.layout.item_month, null);
                }
                ImageView ivSleepQuality = (ImageView) convertView.findViewById(R.id.iv_sleep_quality);
                TextView textView = (TextView) convertView.findViewById(R.id.text);
                textView.setText(bean.day+"");
                if(bean.mothFlag!=0){
                    textView.setTextColor(0xff9299a1);
                }else{
                    textView.setTextColor(0xff444444);
                }
                ivSleepQuality.setVisibility(View.INVISIBLE);
                if (((SleepsFragment) getParentFragment()).mSleepQualities!=null){
                    for (MonthSleepData.SleepQuality sleepQuality:((SleepsFragment) getParentFragment()).mSleepQualities){
                        if (DateTool.DateToStr(new Date(sleepQuality.rTime *1000L),"yyyy-M-d").equals(bean.year+"-"+bean.moth+"-"+bean.day)){
                            ivSleepQuality.setVisibility(View.VISIBLE);
                            switch (sleepQuality.sQuality){
                                case 0:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_justsoso_dot);
                                    break;
                                case 1:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_good_dot);
                                    break;
                                case 2:
                                    ivSleepQuality.setImageResource(R.mipmap.date_icon_sleep_very_good_dot);
                                    break;
                            }

                        }
                    }
                }
                return convertView;
            }
        }
                , date,false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSleepsEvent(SleepsEvent event) {
        LogUtil.i("wl","-------onStepsEvent-----"+event.key);
        // Only MONTH_REFRESH (jump to a chosen date) is handled; all other keys are ignored.
        switch (event.key){
            case SleepsEvent.MONTH_REFRESH:
                chooseYearAndMonth(event.date);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated, so events stop arriving once the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * A fling is not consumed either, so swipes on the grid do not change the month. Month changes
     * come only from calendar clicks and the event bus.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
