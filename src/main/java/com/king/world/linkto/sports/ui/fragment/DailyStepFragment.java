/*
 * Shows one day of step statistics read from locally stored device data, under a one-week date
 * strip used to pick the day. A ViewFlipper holds a single seven-column GridView backed by a
 * DateAdapter; taps, horizontal flings on the grid, page turns from MyScrollView and StepsEvent
 * messages from EventBus either move the selected column (selectPostion) or change the shown week
 * (currentYear, currentMonth, currentWeek, kept in range by getCurrent). Every change of day ends
 * in initData, which loads DailyStepsData for that date and fills the summary texts, the arc
 * progress bar, a column chart and the per-interval list. The year/month title lives in the
 * activity layout and is rewritten after each move, and MyHandler swaps the arrow icons once the
 * 500 ms panel slide has run.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garsavan.library.system.widget.ColorArcProgressBar3;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.DailyStepsData;
import com.king.world.linkto.sports.bean.SpecialCalendar;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.DateAdapter;
import com.king.world.linkto.sports.ui.adapter.StepsListAdapter;
import com.king.world.linkto.sports.ui.event.StepsEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.Utils;
import com.king.world.linkto.sports.view.MyScrollView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述 (每日步行)
 */

public class DailyStepFragment extends BaseFragment implements GestureDetector.OnGestureListener, View.OnClickListener {
    private static final int DEFAULT_DATA = 0;
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    // 滑动手势相关参数
    private static final int FLING_MIN_DISTANCE = 80;

    /**
     * Parts of the date last passed to initDate; week_c is that day's week index inside its month,
     * counted from 1, before getCurrent may move it into the next month.
     */
    private int year_c = 0;
    private int month_c = 0;
    private int day_c = 0;
    private int week_c = 0;
    private int week_num = 0;
    /**
     * The week the strip shows; getCurrent keeps currentWeek between 1 and currentNum, rolling the
     * month and year over when it leaves that range.
     */
    private int currentYear;// 当前年份；
    private int currentMonth;// 当前月份；
    private int currentWeek;// 当前星期
    private int currentDay;// 当前日
    private String currentDate = "";
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 某月第一天为星期几
    private int weeksOfMonth = 0;// 某月的周数
    private SpecialCalendar sc = null;

    private boolean isLeapyear = false; // 是否为闰年

    /**
     * Number of weeks in currentMonth as counted by getWeeksOfMonth; getCurrent compares
     * currentWeek with it and recomputes it whenever the month changes.
     */
    private int currentNum;
    private DateAdapter dateAdapter;
    private TextView tvDate;
    /**
     * Column index 0 to 6 of the selected day in the visible week; it indexes dayNumbers and the
     * adapter's per-position year and month.
     */
    private int selectPostion = 0;
    /**
     * Day-of-month strings for the seven columns, taken from the adapter whenever a new week
     * adapter is built.
     */
    private String[] dayNumbers = new String[7];
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private int dataType = DEFAULT_DATA;
    private ColumnChartData data;
    private ColumnChartView chart;


    public static DailyStepFragment newInstance() {
        Bundle args = new Bundle();
        DailyStepFragment fragment = new DailyStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Guarded so that a second onViewCreated on the same instance does not register twice;
        // onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        mDate = new Date();
        // Must run before the adapter is built, because it sets currentYear, currentMonth and
        // currentWeek from today.
        initDate(mDate);

        chart = (ColumnChartView) view.findViewById(R.id.chart);
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(false);

        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);

        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);

        tv_step = (TextView) view.findViewById(R.id.tv_step);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_calorie = (TextView) view.findViewById(R.id.tv_calorie);

        progressBar3 = (ColorArcProgressBar3) view.findViewById(R.id.bar1);
        // The stored goal is parsed as a float, so a non-numeric preference throws
        // NumberFormatException here.
        progressBar3.setMaxValues(Float.parseFloat(SharedPreferencesUtils.getStepGoal()));

        mListView = (ListView) view.findViewById(R.id.listView);

        llyt_down_page = (LinearLayout) view.findViewById(R.id.llyt_down_page);
        iv_up = (ImageView) view.findViewById(R.id.iv_up);
        iv_down = (ImageView) view.findViewById(R.id.iv_down);
        llyt_down = (LinearLayout) view.findViewById(R.id.llyt_down);
        llyt_up = (LinearLayout) view.findViewById(R.id.llyt_up);


        // The fragment is its own listener; only onFling acts, the other callbacks return false or
        // do nothing.
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // The last argument is true only when the shown week is the first week of its month.
        dateAdapter = new DateAdapter(getActivity(), mDate,currentYear, currentMonth, currentWeek,
                currentWeek == 1 ? true : false);
        // Creates gridView, so it has to come before setAdapter and addView below; the grid
        // becomes the flipper's only child at index 0.
        addGridView();
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        flipper1.addView(gridView, 0);

        // A page turn in the scroll view steps the selection one day back or forward.
        scrollView.setOnPageChange(new MyScrollView.OnPageChange() {
            @Override
            public void prePage() {
                pre();
            }

            @Override
            public void nextPage() {
                next();
            }
        });

        iv_up.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        llyt_down.setOnClickListener(this);
        llyt_up.setOnClickListener(this);
    }


    /**
     * Runs after the 500 ms panel slide: what 1 hides the up arrow and shows the down arrow, what
     * 2 shows the up arrow, other codes do nothing. It reaches the fragment through ref.get() and
     * skips all view work when that returns null.
     */
    private static class MyHandler extends BaseUIHandler<DailyStepFragment> {

        public MyHandler(DailyStepFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DailyStepFragment fragment = this.ref.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 1:
                        fragment.iv_up.setVisibility(View.GONE);
                        fragment.iv_down.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        fragment.iv_up.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }

    private LinearLayout llyt_no_data;
    /**
     * Rows for StepsListAdapter, each a map with keys "time" and "step"; created in
     * initEventAndData and cleared and refilled by initStepDatas.
     */
    private List<Map<String, String>> mList;
    private StepsListAdapter mStepsListAdapter;
    /**
     * Entries that become the chart columns, one column per entry; stepDatasList below feeds the
     * list rows.
     */
    private List<DailyStepsData.StepData> stepDatas;
    private List<DailyStepsData.StepData> stepDatasList;//日常步数详细集合

    private MyScrollView scrollView;
    private TextView tv_step, tv_distance, tv_time, tv_calorie;
    private ColorArcProgressBar3 progressBar3;

    private DailyStepsData dailyStepsData;
    private ListView mListView;
    /**
     * Selected day as yyyy-MM-dd, also parsed back to a Date for the progress bar.
     */
    private String mDateStr;
    private Date mDate;

    private LinearLayout llyt_down_page,llyt_down,llyt_up;

    private ImageView iv_up, iv_down;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_step;
    }


    /**
     * Needs the views bound in onViewCreated. Picks the arrow for the current panel state, writes
     * today's year/month into the activity title, and creates mList before initData, since
     * initStepDatas clears it.
     */
    @Override
    protected void initEventAndData() {
        if (cPage == 0) {
            iv_up.setVisibility(View.VISIBLE);
            iv_down.setVisibility(View.GONE);
        } else {
            iv_up.setVisibility(View.GONE);
            iv_down.setVisibility(View.VISIBLE);
        }

        TextView textView=(TextView)getActivity().findViewById(R.id.tv_date);
        textView.setText(DateTool.DateToStr(new Date(), "yyyy/MM"));
        mList = new ArrayList<>();

        initData(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView textView=(TextView)getActivity().findViewById(R.id.tv_date);
        // The title sits in the activity layout, so it is rewritten from the selected column when
        // the fragment resumes; months below 10 get a leading zero, so month 3 shows as "03" and
        // month 11 as "11".
        textView.setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                : dateAdapter.getCurrentMonth(selectPostion)));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only when the fragment becomes visible again; hiding leaves the title as it is.
        if (!hidden) {
            TextView textView = (TextView) getActivity().findViewById(R.id.tv_date);
            textView.setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                    + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                    : dateAdapter.getCurrentMonth(selectPostion)));
        }
    }

    /**
     * Moves the selection one day forward. From the last column (6) it wraps to column 0 and
     * nextDate swaps in the following week; otherwise the week stays and only selection, title and
     * data change.
     */
    public void next(){
        if (selectPostion == 6) {
            selectPostion=0;
            nextDate();
        } else {
            selectPostion++;
            ((TextView)getActivity().findViewById(R.id.tv_date)).setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                    + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                    : dateAdapter.getCurrentMonth(selectPostion)));
            dateAdapter.setSeclection(selectPostion);
            dateAdapter.notifyDataSetChanged();

            // Year and month come from the adapter per column, so a week spanning two months gives
            // each column its own month; the unpadded string, e.g. month 3 day 7 as "-3-7", parses
            // back with the same "yyyy-M-d" pattern.
            String chooseDate=dateAdapter.getCurrentYear(selectPostion) + "-"
                    + dateAdapter.getCurrentMonth(selectPostion) + "-"
                    + dayNumbers[selectPostion];
            initData(DateTool.StrToDate(chooseDate, "yyyy-M-d"));
        }
    }

    /**
     * Mirror of next(): from column 0 it wraps to column 6 and preDate swaps in the previous week,
     * otherwise it moves one column left.
     */
    public void pre(){
        if (selectPostion == 0) {
            selectPostion=6;
            preDate();
        } else {
            selectPostion--;
            ((TextView)getActivity().findViewById(R.id.tv_date)).setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                    + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                    : dateAdapter.getCurrentMonth(selectPostion)));
            dateAdapter.setSeclection(selectPostion);
            dateAdapter.notifyDataSetChanged();

            String chooseDate=dateAdapter.getCurrentYear(selectPostion) + "-"
                    + dateAdapter.getCurrentMonth(selectPostion) + "-"
                    + dayNumbers[selectPostion];
            initData(DateTool.StrToDate(chooseDate, "yyyy-M-d"));
        }
    }

    /**
     * 设置上一周
     */
    private void preDate() {
        // Builds a fresh grid for the previous week; selectPostion is kept, so pre() lands on
        // column 6 while a fling keeps the same column position.
        addGridView();// 添加视图

        // Reaching 0 makes getCurrent step back to the last shown week of the previous month.
        currentWeek -= 1;// 设置当前周
        getCurrent();

        dateAdapter = new DateAdapter(getActivity(), null, currentYear, currentMonth, currentWeek, currentWeek == 1 ? true : false);
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);

        ((TextView)getActivity().findViewById(R.id.tv_date)).setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                : dateAdapter.getCurrentMonth(selectPostion)));
        LogUtil.i("wl","-----onFling----" + dateAdapter.getCurrentYear(selectPostion) + "年"
                + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[selectPostion] + "日");
        // With the old grid at index 0 and the new one at 1, showPrevious wraps from index 0 to
        // index 1, so the new grid is displayed before the old one is removed.
        flipper1.addView(gridView, 1);
        dateAdapter.setSeclection(selectPostion);

        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        flipper1.showPrevious();
        // Dropping index 0 leaves the new grid as the only child, which the next week change
        // relies on when it adds at index 1 again.
        flipper1.removeViewAt(0);
        String chooseDate=dateAdapter.getCurrentYear(selectPostion) + "-"
                + dateAdapter.getCurrentMonth(selectPostion) + "-"
                + dayNumbers[selectPostion];
        initData(DateTool.StrToDate(chooseDate, "yyyy-M-d"));
    }

    /**
     * Same steps as preDate in the other direction: currentWeek + 1, and showNext moves from index
     * 0 to the new grid at index 1 with the push_left animations.
     */
    private void nextDate() {

        addGridView();// 添加视图

        currentWeek += 1;// 设置当前周
        getCurrent();// 更新日历

        dateAdapter = new DateAdapter(getActivity(), null, currentYear, currentMonth, currentWeek, currentWeek == 1 ? true : false);
        dayNumbers = dateAdapter.getDayNumbers();//获取显示日期的数组
        gridView.setAdapter(dateAdapter);

        ((TextView)getActivity().findViewById(R.id.tv_date)).setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                : dateAdapter.getCurrentMonth(selectPostion)));
        LogUtil.i("wl","---onFling---" + dateAdapter.getCurrentYear(selectPostion) + "年"
                + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[selectPostion] + "日");
        flipper1.addView(gridView, 1);
        dateAdapter.setSeclection(selectPostion);

        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
        flipper1.showNext();
        flipper1.removeViewAt(0);

        String chooseDate=dateAdapter.getCurrentYear(selectPostion) + "-"
                + dateAdapter.getCurrentMonth(selectPostion) + "-"
                + dayNumbers[selectPostion];
        initData(DateTool.StrToDate(chooseDate, "yyyy-M-d"));
    }

    /**
     * 初始化当前日历
     */
    private void initDate(Date date) {
        // Formatting as "yyyy-M-d" and splitting on "-" gives year, month and day as plain
        // integers.
        currentDate = new SimpleDateFormat("yyyy-M-d").format(date);
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);

        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;

        sc = new SpecialCalendar();
        getCalendar(year_c, month_c);
        week_num = getWeeksOfMonth();
        currentNum = week_num;

        // Counts leading days of the first week as 7 - dayOfWeek. Example with dayOfWeek 3: days 1
        // to 4 are week 1; day 11 gives 11 - 4 = 7, divisible by 7, so 7 / 7 + 1 = 2; day 12 gives
        // 8, so 8 / 7 + 2 = 3.
        if (dayOfWeek == 7) {
            week_c = currentDay / 7 + 1;
        } else {
            if (currentDay <= (7 - dayOfWeek))
                week_c = 1;
            else {
                if ((currentDay - (7 - dayOfWeek)) % 7 == 0)
                    week_c = (currentDay - (7 - dayOfWeek)) / 7 + 1;
                else
                    week_c = (currentDay - (7 - dayOfWeek)) / 7 + 2;
            }
        }
        currentWeek = week_c;

        // If the date falls in a last week that getCurrent hands to the next month, currentMonth
        // moves on and currentWeek becomes 1.
        getCurrent();
    }


    // 添加GridView
    private void addGridView() {
        // Each week change gets a new GridView from here; the previous grid keeps its own adapter
        // until the flipper removes it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        gridView = new GridView(getActivity());

        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        // Returning the detector's result lets a fling consume the touch so it does not also count
        // as a tap.
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("wl", "day:" + dayNumbers[position]);
                // A tap selects the column directly and reloads that day, without changing the
                // week.
                selectPostion = position;
                ((TextView)getActivity().findViewById(R.id.tv_date)).setText(dateAdapter.getCurrentYear(selectPostion) + "/"
                        + (dateAdapter.getCurrentMonth(selectPostion) < 10 ? "0" + dateAdapter.getCurrentMonth(selectPostion)
                        : dateAdapter.getCurrentMonth(selectPostion)));

                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();

                String chooseDate=dateAdapter.getCurrentYear(selectPostion) + "-"
                        + dateAdapter.getCurrentMonth(selectPostion) + "-"
                        + dayNumbers[selectPostion];

                initData(DateTool.StrToDate(chooseDate, "yyyy-M-d"));

                // The lower panel is hidden at once, without animation, and MyHandler message 2
                // brings back the up arrow after 500 ms.
                llyt_down_page.setVisibility(View.GONE);
                iv_down.setVisibility(View.GONE);
                myHandler.sendEmptyMessageDelayed(2,500);
            }
        });
        gridView.setLayoutParams(params);
    }

    private void initData(Date date){
        // The lookup gets the date rebuilt from its yyyy-MM-dd string, so only the calendar day
        // reaches it.
        mDateStr = DateTool.DateToStr(date, "yyyy-MM-dd");
        LogUtil.i("wl","--选择日期---" + mDateStr);

        dailyStepsData = new DeviceDataController().getDailyStepsDataByLocal(DateTool.StrToDate(mDateStr, "yyyy-MM-dd"), getActivity());
        // A null result means no record for the day: the no-data layout replaces the scroll view
        // and both arrows are hidden.
        if (dailyStepsData != null) {
            showData(dailyStepsData);

            stepDatas = dailyStepsData.getStepData();
            stepDatasList = dailyStepsData.getStepDataList();

//数据为空时
            if (stepDatas == null || stepDatasList == null) {
                generateLocalData();
            } else {
                generateDefaultData();
                initStepDatas();
            }

            // The window is fixed at -0.5 to 49, wide enough for the 49 placeholder columns with
            // half a column of margin; a chart with fewer columns fills only the left part, e.g.
            // 24 columns take about half the width.
            final Viewport v = new Viewport(chart.getMaximumViewport());
            v.left = -0.5f;
            v.right = 49;
            chart.setCurrentViewport(v);

            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            if (cPage == 0) {
                iv_up.setVisibility(View.VISIBLE);
                iv_down.setVisibility(View.GONE);
            } else {
                iv_up.setVisibility(View.GONE);
                iv_down.setVisibility(View.VISIBLE);
            }

//首页引导
            if (SharedPreferencesUtils.getMask5Status()) {
                getParentFragment().getView().findViewById(R.id.iv_mask_step).setVisibility(View.VISIBLE);
                getParentFragment().getView().findViewById(R.id.iv_mask_step).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getParentFragment().getView().findViewById(R.id.iv_mask_step).setVisibility(View.GONE);
                        SharedPreferencesUtils.setMask5Status(false);
                    }
                });
            }
        } else {

            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            iv_up.setVisibility(View.GONE);
            iv_down.setVisibility(View.GONE);
        }
    }

    private void showData(DailyStepsData data) {
        // Distance and calories are divided by 1000 and rounded half up: a distance of 1234 shows
        // as "1.23km" and a calorie value of 45678 as "45.7kcal".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);//未保留位数舍入模式

        DecimalFormat decimalFormat1 = new DecimalFormat("0.0");//构造方法的字符格式这里如果小数不足1位,会以0补足.
        decimalFormat1.setRoundingMode(RoundingMode.HALF_UP);//未保留位数舍入模式

        progressBar3.setCurrentValues(data.getcStep(), DateTool.StrToDate(mDateStr, "yyyy-MM-dd"));
        tv_step.setText(String.valueOf(data.getcStep()));


        // True selects kilometres; otherwise the kilometre value is converted with Utils.kmToMi
        // and shown with "mi".
        if (SharedPreferencesUtils.getUnit()) {//公里
            tv_distance.setText(decimalFormat.format(data.getDist() / 1000f) + "km");
        } else {
            tv_distance.setText(decimalFormat.format(Utils.kmToMi(data.getDist() / 1000f)) + "mi");
        }


        tv_time.setText(String.valueOf(data.getTime()) + "min");
        tv_calorie.setText(decimalFormat1.format(data.getCal() / 1000f) + "kcal");//kcal
    }


    /**
     * 根据当前周调整年、月和周数
     */
    public void getCurrent() {
        // Keeps currentWeek inside the month. Past the last week it moves to week 1 of the next
        // month; on the last week it does the same unless the month's last day has weekday value
        // 6; below 1 it moves to the previous month. Month 12 rolls to month 1 of the next year,
        // month 1 back to 12 of the previous year.
        if (currentWeek > currentNum) { // 当前周超过本月的周数
            if ((currentMonth + 1) <= 12) {
                currentMonth += 1;
            } else {
                currentMonth = 1;
                currentYear += 1;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
        } else if (currentWeek == currentNum) {// 当前周为本月最后一周
            // A last day with weekday value 6 means the last week belongs wholly to this month;
            // otherwise that week is shown as week 1 of the following month, so it is never
            // counted twice.
            if (getLastDayOfWeek(currentYear, currentMonth) != 6) {
                if ((currentMonth + 1) <= 12) {
                    currentMonth += 1;
                } else {
                    currentMonth = 1;
                    currentYear += 1;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) { // 当前周在本月第一周之前
            if ((currentMonth - 1) >= 1) {
                currentMonth -= 1;
            } else {
                currentMonth = 12;
                currentYear -= 1;
            }
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
            // Lands on the week before the last one, which mirrors the branch above that hands a
            // shared last week to the following month; a month ending on Saturday shares none.
            currentWeek = (getLastDayOfWeek(currentYear, currentMonth) == 6) ? currentNum : currentNum - 1;
        }
    }

    /**
     * 获取某月的周数
     */
    public int getWeeksOfMonth(int year, int month) {
        // Weeks = ceil((days + leading days) / 7), where a first-day value of 7 counts as no
        // leading days. Example: 31 days with value 3 gives 34, so 4 full weeks plus a partial one
        // = 5; 28 days with value 7 gives exactly 4. The result is also stored in the weeksOfMonth
        // field.
        int preMonthRelax = 0;
        int dayFirst = getWhichDayOfWeek(year, month);
        int days = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        if (dayFirst == 7) {
            preMonthRelax = 0;
        } else {
            preMonthRelax = dayFirst;
        }
        if ((days + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (days + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (days + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }

    /*
     * 获得某月第一天是星期几
     */
    public int getWhichDayOfWeek(int year, int month) {
        return sc.getWeekdayOfMonth(year, month);
    }

    /*
     * 获得某月的最后一天是星期几
     */
    public int getLastDayOfWeek(int year, int month) {
        // The month's day count, which depends on the leap-year check, is passed so the weekday of
        // its last day can be found.
        return sc.getWeekDayOfLastMonth(year, month, sc.getDaysOfMonth(sc.isLeapYear(year), month));
    }

    /**
     * Fills isLeapyear, daysOfMonth and dayOfWeek, which getWeeksOfMonth() reads.
     */
    public void getCalendar(int year, int month) {
        isLeapyear = sc.isLeapYear(year); // 是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); // 某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); // 某月第一天为星期几
    }

    /**
     * 获取当前月的周数
     */
    public int getWeeksOfMonth() {
        // Same formula as getWeeksOfMonth(year, month), but on daysOfMonth and dayOfWeek, so
        // getCalendar has to run first.
        int preMonthRelax = 0;
        if (dayOfWeek == 7) {
            preMonthRelax = 0;
        } else {
            preMonthRelax = dayOfWeek;
        }
        if ((daysOfMonth + preMonthRelax) % 7 == 0) {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7;
        } else {
            weeksOfMonth = (daysOfMonth + preMonthRelax) / 7 + 1;
        }
        return weeksOfMonth;
    }


    /**
     * Builds one row per entry in stepDatasList and sets a new adapter each time, so the list
     * always reflects just the last loaded day.
     */
    private void initStepDatas() {
        mList.clear();
        for (int i = 0; i < stepDatasList.size(); i++) {

            String iTime = stepDatasList.get(i).iTime;
            int pNum = stepDatasList.get(i).pNum;//步数

            Map<String, String> map = new HashMap<>();
            map.put("time", iTime);
            map.put("step", String.valueOf(pNum));
            mList.add(map);
        }

        mStepsListAdapter = new StepsListAdapter(mList, getActivity());
        mListView.setAdapter(mStepsListAdapter);
        mStepsListAdapter.notifyDataSetChanged();

    }

    /**
     * One single-value column per stepDatas entry, holding its pNum; a null or empty list gives a
     * chart with no columns.
     */
    private void generateDefaultData() {
        int size = 0;
        if (stepDatas != null && stepDatas.size() > 0) {
            size = stepDatas.size();
        }


        int numSubcolumns = 1;
        int numColumns = size;

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) {
                values.add(new SubcolumnValue(stepDatas.get(i).pNum, Color.parseColor("#59D0A2")).setHasGradientToTransparent(false));
            }

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        data = new ColumnChartData(columns);
        data.setFillRatio(0.6f);
        chart.setColumnChartData(data);
    }

    /**
     * Placeholder of 49 columns with two zero values each, matching the 49-column viewport set in
     * initData.
     */
    private void generateLocalData() {
        int numSubcolumns = 2;
        int numColumns = 49;

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;

        for (int i = 0; i < numColumns; ++i) {

            values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; ++j) {
                switch (j) {
                    case 0:
                        values.add(new SubcolumnValue(0, Color.parseColor("#59D0A2")).setHasGradientToTransparent(false));
                        break;
                    case 1:
                        values.add(new SubcolumnValue(0, Color.parseColor("#59D0A2")).setHasGradientToTransparent(false));
                        break;
                }
            }

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        data = new ColumnChartData(columns);
        data.setFillRatio(0.6f);
        chart.setColumnChartData(data);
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
     * Only horizontal travel counts; velocity and vertical movement are ignored. Example: a swipe
     * from x = 300 to x = 150 gives 150 > 80, so nextDate; from 150 to 300 gives -150 < -80, so
     * preDate; anything within 80 pixels is not consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
            nextDate();
            return true;
        } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {
            preDate();
            return true;
        }
        return false;
    }

    /**
     * 0 while the lower panel is down, 1 while it is up; initEventAndData and initData read it to
     * decide which arrow to show.
     */
    private int cPage = 0;
    private MyHandler myHandler = new MyHandler(this);

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_down:
            case R.id.llyt_down:
                showDown();
                break;
            case R.id.iv_up:
            case R.id.llyt_up:
                showUp();
                break;
        }
    }

    /**
     * Slides the lower panel up from one panel height below to its place over 500 ms; MyHandler
     * message 1 then swaps in the down arrow after the same 500 ms.
     */
    private void showUp() {
        cPage = 1;
        TranslateAnimation dismiss = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        dismiss.setDuration(500);
        llyt_down_page.startAnimation(dismiss);
        llyt_down_page.setVisibility(View.VISIBLE);
        myHandler.sendEmptyMessageDelayed(1,500);
    }

    /**
     * Slides the panel down out of view, hides it and the down arrow at once, and lets MyHandler
     * message 2 show the up arrow after the 500 ms slide.
     */
    private void showDown() {
        cPage = 0;
        TranslateAnimation dismiss = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        dismiss.setDuration(500);
        llyt_down_page.startAnimation(dismiss);
        llyt_down_page.setVisibility(View.GONE);
        iv_down.setVisibility(View.GONE);
        myHandler.sendEmptyMessageDelayed(2, 500);
    }


    /**
     * Jumps to any date: initDate recomputes the week fields, then the existing adapter is pointed
     * at the new month and week instead of a new adapter being built, and the selected column
     * comes from the adapter's position for that day.
     */
    public void chooseDate(Date date) {
        initDate(date);
        int year = Integer.parseInt(DateTool.DateToStr(date, "yyyy"));
        int month = Integer.parseInt(DateTool.DateToStr(date, "M"));
        int day = Integer.parseInt(DateTool.DateToStr(date, "d"));
        selectPostion = dateAdapter.getTodayPosition(year, month, day);
        dateAdapter.getCalendar(year, month);
        dateAdapter.getWeek(currentYear, currentMonth, currentWeek);
        gridView.setSelection(selectPostion);
        dateAdapter.notifyDataSetChanged();

        initData(date);
    }

    /**
     * Delivered on the main thread, so each handler can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepsEvent(StepsEvent event) {
        LogUtil.i("wl","-------onStepsEvent-----" +event.key);
        // DAY_REFRESH, NEXT and PRE are handled; any other key is ignored.
        switch (event.key) {
            case StepsEvent.DAY_REFRESH://选择日期
                chooseDate(event.date);
                break;
            case StepsEvent.NEXT://后一天
                next();
                break;
            case StepsEvent.PRE://前一天
                pre();
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded registration in onViewCreated, so no events arrive after the
        // fragment is destroyed.
        EventBus.getDefault().unregister(this);
    }





}
