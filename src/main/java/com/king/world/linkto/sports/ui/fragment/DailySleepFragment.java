/*
 * Shows one day's sleep record under a one-week strip calendar, and lets the user move between
 * days by tapping, swiping the strip, paging the scroll view or receiving SleepsEvent messages.
 * initDate and getCurrent turn a date into a year, a month and a week row within that month.
 * DateAdapter turns those into seven day columns. Each week change builds a fresh GridView and
 * swaps it into the ViewFlipper. Every day change ends in initData, which reads the stored record
 * for that date and fills the histogram and labels. selectPostion, dayNumbers, dateAdapter and the
 * current* fields are shared by all these paths and must be updated together.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.SpecialCalendar;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.DateAdapter;
import com.king.world.linkto.sports.ui.event.SleepsEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.CustomHistogram;
import com.king.world.linkto.sports.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the gesture listener so the fragment itself can be handed to the GestureDetector that
 * the grid feeds. Only onFling acts on gestures.
 */
public class DailySleepFragment extends BaseFragment implements GestureDetector.OnGestureListener {


    /**
     * Anchor date passed to every DateAdapter. onViewCreated sets it to one day before the
     * requested date; chooseDate leaves it unchanged.
     */
    private Date mDate;
    private ViewFlipper flipper1 = null;
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    private int year_c = 0;
    private int month_c = 0;
    /**
     * Parsed from the date in initDate. The *_c copies are then seeded into the current* fields,
     * which navigation changes.
     */
    private int day_c = 0;
    /**
     * Week row of the parsed day within its month, counted from 1.
     */
    private int week_c = 0;
    private int week_num = 0;
    private String currentDate = "";
    private int daysOfMonth = 0; // 某月的天数
    private int dayOfWeek = 0; // 某月第一天是星期几
    private int weeksOfMonth = 0;//某个月中有几周
    private SpecialCalendar sc = null;
    private boolean isLeapyear = false; // 是否为闰年
    /**
     * Year and month that own the displayed week row. getCurrent moves them forward or back when
     * currentWeek leaves the month's range.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * 1-based row of the shown week within currentMonth. A row shared by two months is kept as
     * week 1 of the later month.
     */
    private int currentWeek;
    /**
     * Number of week rows in currentMonth. It is the upper bound that getCurrent checks
     * currentWeek against.
     */
    private int currentNum;

    private TextView tv_start_sleep;
    private TextView tv_start_sleep_tip;
    private CustomHistogram customHistogram;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_sleep_time;
    private TextView tv_deep_time;
    private TextView tv_light_time;
    private TextView tv_wake_up_time;
    private TextView tv_sleep_quality;
    private TextView tv_sleep_quality_tip;
    private DateAdapter dateAdapter;
    /**
     * Highlighted column, 0 to 6, in the shown week; it indexes dayNumbers. Week swaps keep it, so
     * the same column stays selected in the new week.
     */
    private int selectPostion = 0;
    /**
     * Day-of-month strings for the seven columns. They are read from whichever adapter is current,
     * so they must be re-read each time dateAdapter is replaced.
     */
    private String[] dayNumbers = new String[7];
    private MyScrollView scrollView;
    private LinearLayout llyt_no_data;
    private TextView tvDate;
    /**
     * Set by initData from the stored watch type string. It chooses the histogram maximum and the
     * formula for the total sleep label.
     */
    private int watchType;
    /**
     * Last SpannableString built by showSleepData.
     */
    private SpannableString msp = null;

    /**
     * Created with an empty argument bundle; the date to show comes from the host activity's
     * intent instead.
     */
    public static DailySleepFragment newInstance() {
        Bundle bundle = new Bundle();
        DailySleepFragment dailySleepFragment = new DailySleepFragment();
        dailySleepFragment.setArguments(bundle);
        return dailySleepFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_daily_sleep;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        // The day to show is the host activity's "date" extra. When the extra is absent, the
        // current time is used.
        Date date = (Date) getActivity().getIntent().getSerializableExtra("date");
        if (date == null) {
            date = new Date();
        }
        // Subtracts 86,400,000 ms (one day), so by default the page opens on yesterday's record.
        mDate = new Date(date.getTime() - 24 * 60 * 60 * 1000);
        // Fills currentYear, currentMonth and currentWeek, which the DateAdapter below needs.
        initDate(mDate);
        // The detector reports to this fragment's onFling. It receives events through the grid's
        // touch listener set in addGridView.
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // The final argument tells the adapter whether the row is the month's first week.
        dateAdapter = new DateAdapter(getActivity(), mDate, currentYear, currentMonth, currentWeek, currentWeek == 1);//初始化数据
        // Must run before setAdapter, because addGridView creates the gridView instance that is
        // configured next.
        addGridView();
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        selectPostion = dateAdapter.getTodayPosition();
        gridView.setSelection(selectPostion);
        // The first grid goes in at index 0. preDate and nextDate add the new grid at 1 and then
        // remove index 0, so one grid remains after each swap.
        flipper1.addView(gridView, 0);
        customHistogram = (CustomHistogram)view.findViewById(R.id.customHistogram);
        tv_sleep_time = (TextView) view.findViewById(R.id.tv_sleep_time);
        tv_deep_time = (TextView) view.findViewById(R.id.tv_deep_time);
        tv_light_time = (TextView) view.findViewById(R.id.tv_light_time);
        tv_wake_up_time = (TextView) view.findViewById(R.id.tv_wake_up_time);
        tv_sleep_quality = (TextView) view.findViewById(R.id.tv_sleep_quality);
        tv_sleep_quality_tip = (TextView) view.findViewById(R.id.tv_sleep_quality_tip);
        tv_start_sleep = (TextView) view.findViewById(R.id.tv_start_sleep);
        tv_start_sleep_tip = (TextView) view.findViewById(R.id.tv_start_sleep_tip);
        tv_start_time = (TextView) view.findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) view.findViewById(R.id.tv_end_time);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);
        // Paging the scroll view past either end moves to the next or previous day.
        scrollView.setOnPageChange(new MyScrollView.OnPageChange() {
            @Override
            public void nextPage() {
                next();
            }

            @Override
            public void prePage() {
                pre();
            }
        });
    }

    /**
     * Loads the record for mDate. It depends on the views bound in onViewCreated, because initData
     * writes to them.
     */
    @Override
    protected void initEventAndData() {
        initData(mDate);
    }

    /**
     * Writes the selected column's year and month into the activity's header as "yyyy/MM"; a month
     * of 3 is padded to "03".
     */
    @Override
    public void onResume() {
        super.onResume();
        tvDate = (TextView) getActivity().findViewById(R.id.tv_date);
        tvDate.setText(new StringBuilder().append(dateAdapter.getCurrentYear(selectPostion)).append("/")
                .append((dateAdapter.getCurrentMonth(selectPostion) < 10) ? "0" + dateAdapter.getCurrentMonth(selectPostion) : dateAdapter.getCurrentMonth(selectPostion)).toString());
    }

    /**
     * Hiding and showing a fragment does not call onResume, so the header is rewritten here when
     * the page becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            tvDate = (TextView) getActivity().findViewById(R.id.tv_date);
            tvDate.setText(new StringBuilder().append(dateAdapter.getCurrentYear(selectPostion)).append("/")
                    .append((dateAdapter.getCurrentMonth(selectPostion) < 10) ? "0" + dateAdapter.getCurrentMonth(selectPostion) : dateAdapter.getCurrentMonth(selectPostion)).toString());
        }
    }

    /**
     * Moves one day forward. From column 6 it wraps to column 0 and builds the following week;
     * nextDate also loads that day's data.
     */
    public void next() {
        if (selectPostion == 6) {
            selectPostion = 0;
            nextDate();
        } else {
            selectPostion++;
            // The header shows the selected column's month. A week can span two months, so the
            // month is read per column from the adapter.
            tvDate = (TextView) getActivity().findViewById(R.id.tv_date);
            tvDate.setText(new StringBuilder().append(dateAdapter.getCurrentYear(selectPostion)).append("/")
                    .append((dateAdapter.getCurrentMonth(selectPostion) < 10) ? "0" + dateAdapter.getCurrentMonth(selectPostion) : dateAdapter.getCurrentMonth(selectPostion)).toString());
            // Marks the new column and redraws the grid so the highlight follows the selection.
            dateAdapter.setSeclection(selectPostion);
            dateAdapter.notifyDataSetChanged();
            // Rebuilds the date as "year-month-day" with no padding, for example month 3 and day 7
            // as "...-3-7", to match the "yyyy-M-d" pattern.
            initData(DateTool.StrToDate(dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion], "yyyy-M-d"));
        }
    }

    /**
     * Moves one day back. From column 0 it wraps to column 6 of the previous week, which preDate
     * builds and loads.
     */
    public void pre() {
        if (selectPostion == 0) {
            selectPostion = 6;
            preDate();
        } else {
            selectPostion--;
            tvDate = (TextView) getActivity().findViewById(R.id.tv_date);
            tvDate.setText(new StringBuilder().append(dateAdapter.getCurrentYear(selectPostion)).append("/")
                    .append((dateAdapter.getCurrentMonth(selectPostion) < 10) ? "0" + dateAdapter.getCurrentMonth(selectPostion) : dateAdapter.getCurrentMonth(selectPostion)).toString());
            dateAdapter.setSeclection(selectPostion);
            dateAdapter.notifyDataSetChanged();
            initData(DateTool.StrToDate(dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion], "yyyy-M-d"));
        }
    }

    /**
     * Order matters here. addGridView replaces the gridView field, and the week change is
     * normalised before the new adapter is built. The new grid is added at index 1 and shown with
     * showPrevious, which wraps from index 0 to 1. Removing index 0 then drops the old grid.
     */
    private void preDate() {
        addGridView(); //添加一个gridView
        // Can drop to 0; getCurrent turns that into the last usable row of the previous month.
        currentWeek--;
        getCurrent();
        dateAdapter = new DateAdapter(getActivity(), mDate, currentYear, currentMonth, currentWeek, currentWeek == 1);
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        LogUtil.i("wl", "-----onFling----" + dateAdapter.getCurrentYear(selectPostion) + "年" + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[selectPostion] + "日");
        flipper1.addView(gridView, 1);
        dateAdapter.setSeclection(selectPostion);
        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        flipper1.showPrevious();
        flipper1.removeViewAt(0);
        // Loads the record for the same column in the newly shown week.
        initData(DateTool.StrToDate(dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion], "yyyy-M-d"));
    }

    /**
     * Mirror of preDate for the following week. It uses left-push animations and showNext, with
     * the same add-at-1, remove-at-0 swap.
     */
    private void nextDate() {
        addGridView(); //添加一个gridView
        // Can pass the last row or land on a shared last row; getCurrent turns that into week 1 of
        // the next month.
        currentWeek++;
        getCurrent();
        dateAdapter = new DateAdapter(getActivity(), mDate, currentYear, currentMonth, currentWeek, currentWeek == 1);
        dayNumbers = dateAdapter.getDayNumbers();
        gridView.setAdapter(dateAdapter);
        LogUtil.i("wl", "---onFling---" + dateAdapter.getCurrentYear(selectPostion) + "年" + dateAdapter.getCurrentMonth(selectPostion) + "月" + dayNumbers[selectPostion] + "日");
        flipper1.addView(gridView, 1);
        dateAdapter.setSeclection(selectPostion);
        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
        flipper1.showNext();
        flipper1.removeViewAt(0);
        initData(DateTool.StrToDate(dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion], "yyyy-M-d"));
    }

    /**
     * Splits the date into year, month and day and loads the month's length and first weekday. It
     * then finds the week row holding the day: when dayOfWeek is not 7, the first row holds 7 -
     * dayOfWeek days. For example, with dayOfWeek 3 the first row holds days 1 to 4. Day 11 gives
     * 7 remaining, an exact multiple, so 7/7+1 = row 2. Day 12 gives 8, so 8/7+2 = row 3.
     */
    private void initDate(Date date) {
        //获得当前日期
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        currentDate = sdf.format(date); //当期日期
        year_c = Integer.parseInt(currentDate.split("-")[0]);
        month_c = Integer.parseInt(currentDate.split("-")[1]);
        day_c = Integer.parseInt(currentDate.split("-")[2]);
        currentYear = year_c;
        currentMonth = month_c;
        currentDay = day_c;
        sc = new SpecialCalendar();
        // Must run before getWeeksOfMonth(), which reads the daysOfMonth and dayOfWeek fields set
        // here.
        getCalendar(year_c, month_c);
        week_num = getWeeksOfMonth();
        currentNum = week_num;
        if (dayOfWeek == 7) {
            week_c = currentDay / 7 + 1;
        } else {
            if (currentDay <= 7 - dayOfWeek) {
                week_c = 1;
            } else {
                if ((currentDay - (7 - dayOfWeek)) % 7 == 0) {
                    week_c = (currentDay - (7 - dayOfWeek)) / 7 + 1;
                } else {
                    week_c = (currentDay - (7 - dayOfWeek)) / 7 + 2;
                }
            }
        }
        currentWeek = week_c;
        // Normalises the row. If it is the month's last row and shared with the next month, it
        // becomes week 1 of that month.
        getCurrent();
    }

    /**
     * 计算指定年月共有几周
     *
     * @param year
     * @param month
     * @return
     */
    public int getWeeksOfMonth(int year, int month) {
        // Rows needed are ceil((first weekday + days) / 7), with weekday 7 counted as 0. For
        // example, a first weekday of 3 and 31 days gives 34, so 4 full rows plus one partial row,
        // 5 rows. The result is also stored in the weeksOfMonth field.
        int weeksOfMonth;
        int firstDayOfWeek;
        int daysOfMonth;
        firstDayOfWeek = getWhichDayOfWeek(year, month);
        if (firstDayOfWeek == 7) {
            firstDayOfWeek = 0;
        }
        daysOfMonth = sc.getDaysOfMonth(sc.isLeapYear(year), month);
        weeksOfMonth = firstDayOfWeek + daysOfMonth;
        if (weeksOfMonth % 7 == 0) {
            this.weeksOfMonth = weeksOfMonth / 7;
        } else {
            this.weeksOfMonth = weeksOfMonth / 7 + 1;
        }
        return this.weeksOfMonth;
    }

    /**
     * 返回某月第一天是星期几
     *
     * @param year
     * @param month
     * @return
     */
    public int getWhichDayOfWeek(int year, int month) {
        return sc.getWeekdayOfMonth(year, month);
    }

    /**
     * 获得某月最后一天位于星期几
     *
     * @param year
     * @param month
     * @return
     */
    public int getLastDayOfWeek(int year, int month) {
        // Passes the month's length so the helper can place the last day. getCurrent compares the
        // result with 6 to decide whether the month's final row belongs to this month alone.
        return sc.getWeekDayOfLastMonth(year, month,
                sc.getDaysOfMonth(sc.isLeapYear(year), month));
    }

    /**
     * 获取当月有多少天和第一天是星期几
     *
     * @param year
     * @param month
     */
    public void getCalendar(int year, int month) {
        // Sets the three fields that the no-argument getWeeksOfMonth reads, so it has to be called
        // first.
        isLeapyear = sc.isLeapYear(year); //是否为闰年
        daysOfMonth = sc.getDaysOfMonth(isLeapyear, month); //某月的总天数
        dayOfWeek = sc.getWeekdayOfMonth(year, month); //某月第一天为星期几
    }

    /**
     * 计算当前月共有几周
     *
     * @return
     */
    public int getWeeksOfMonth() {
        // Same row count as getWeeksOfMonth(year, month), but from the fields that getCalendar
        // filled for the month being parsed.
        int firstDayOfWeek;
        int daysOfMonth;
        firstDayOfWeek = dayOfWeek;
        if (firstDayOfWeek == 7) {
            firstDayOfWeek = 0;
        }
        daysOfMonth = this.daysOfMonth;
        if ((firstDayOfWeek + daysOfMonth) % 7 == 0) {
            weeksOfMonth = (firstDayOfWeek + daysOfMonth) / 7;
        } else {
            weeksOfMonth = (firstDayOfWeek + daysOfMonth) / 7 + 1;
        }
        return weeksOfMonth;
    }

    /**
     * Keeps currentWeek within 1 to currentNum and moves currentMonth and currentYear across month
     * and year ends. For example, currentNum 5 and currentWeek 5, with a last-day weekday of 3,
     * becomes week 1 of the next month. Going back from January sets month 12 of the previous
     * year. There, a final row that ends on 6 is kept, and otherwise the row before it is used,
     * since the shared row is already counted as week 1 of the later month.
     */
    public void getCurrent() {
        if (currentWeek > currentNum) { // 1.如果本周大于本月总的周数，那么将周设置为1，月数向后进一月
            if ((currentMonth + 1) <= 12) {
                currentMonth++;
            } else {
                currentMonth = 1;
                currentYear++;
            }
            currentWeek = 1;
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
        } else if (currentWeek == currentNum) {//2.如果本周等于月底最后一周
            if (getLastDayOfWeek(currentYear, currentMonth) != 6) {//2.1.如果本月最后一天不是星期六，则本周数设置是1，月数向后进一月
                if ((currentMonth + 1) <= 12) {
                    currentMonth++;
                } else {
                    currentMonth = 1;
                    currentYear++;
                }
                currentWeek = 1;
                currentNum = getWeeksOfMonth(currentYear, currentMonth);
            }
        } else if (currentWeek < 1) {//3.如果本周小于1周，那么就设置到上一月，周数为总周数减1（上月最后一天是星期六时为总周数）
            if ((currentMonth - 1) >= 1) {
                currentMonth--;
            } else {
                currentMonth = 12;
                currentYear--;
            }
            currentNum = getWeeksOfMonth(currentYear, currentMonth);
            currentWeek = (getLastDayOfWeek(currentYear, currentMonth) == 6) ? currentNum : currentNum - 1;
        }
    }

    /**
     * 添加GridView
     *
     */
    private void addGridView() {
        // Builds a fresh seven-column grid for one week. Each call replaces the gridView field;
        // the old grid stays in the flipper until removed.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets an accepted fling consume the touch.
                // Otherwise the grid handles the event itself, including item clicks.
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap selects that column directly and loads its day without changing the week.
                Log.i("wl", "day:" + dayNumbers[position]);
                selectPostion = position;
                dateAdapter.setSeclection(position);
                dateAdapter.notifyDataSetChanged();
                initData(DateTool.StrToDate(dateAdapter.getCurrentYear(selectPostion) + "-" + dateAdapter.getCurrentMonth(selectPostion) + "-" + dayNumbers[selectPostion], "yyyy-M-d"));
            }
        });
        gridView.setLayoutParams(params);
    }

    private void initData(Date date) {
        // The header is rewritten from the loaded date as "yyyy/MM". This can differ from the
        // adapter-based header when a week spans two months.
        tvDate = (TextView) getActivity().findViewById(R.id.tv_date);
        //更新时间在活动中
        tvDate.setText(DateTool.DateToStr(date, "yyyy/MM"));
        DeviceDataController deviceDataController = new DeviceDataController();
        // Stored types "13" to "21" map to 3; any other value keeps 1.
        watchType = 1;
        if (SharedPreferencesUtils.getWatchType().equals("14")
                || SharedPreferencesUtils.getWatchType().equals("15")) {
            watchType = 3;
        } else if (SharedPreferencesUtils.getWatchType().equals("13") ||
                SharedPreferencesUtils.getWatchType().equals("16") ||
                SharedPreferencesUtils.getWatchType().equals("17") ||
                SharedPreferencesUtils.getWatchType().equals("18") ||
                SharedPreferencesUtils.getWatchType().equals("19") ||
                SharedPreferencesUtils.getWatchType().equals("20") ||
                SharedPreferencesUtils.getWatchType().equals("21")) {
            watchType = 3;
        }
        // Looks up the local record by a zero-padded "yyyy-MM-dd" key. A null result switches the
        // page to the no-data layout.
        DailySleeepData dailySleeepData = deviceDataController.getDailySleepsDataByLocal(DateTool.DateToStr(date,
                "yyyy-MM-dd"), watchType, getActivity());
        if (dailySleeepData != null) {
            if (watchType == 2) {
                customHistogram.setMaxTimes(dailySleeepData.getsDuration() + dailySleeepData.getAwakeSleep());
            } else {
                // The histogram's maximum is the duration unless the three stages add up to more.
                // For example, duration 420 with 120 + 250 + 30 = 400 gives 420. Duration 420 with
                // 150 + 260 + 30 = 440 gives 420 + 30 = 450.
                if (dailySleeepData.getsDuration() >= dailySleeepData.getDeepSleep() + dailySleeepData.getLightSleep() + dailySleeepData.getAwakeSleep()) {
                    customHistogram.setMaxTimes(dailySleeepData.getsDuration());
                } else {
                    customHistogram.setMaxTimes(dailySleeepData.getsDuration() + dailySleeepData.getAwakeSleep());
                }
            }
            customHistogram.setSleepDatas(dailySleeepData.getQualityArr());
            // Start and end are stored in seconds. Multiplying by 1000L gives milliseconds as a
            // long for the Date constructor.
            tv_start_time.setText(DateTool.DateToStr(new Date(dailySleeepData.getStartSleep() * 1000L), "HH:mm"));
            tv_end_time.setText(DateTool.DateToStr(new Date(dailySleeepData.getEndSleep() * 1000L), "HH:mm"));
            if (watchType == 3) {
                // For type 3 the total sleep label excludes awake time; for other types it shows
                // the raw duration.
                tv_sleep_time.setText(DateTool.minTimeFormat(dailySleeepData.getsDuration() - dailySleeepData.getAwakeSleep()));
            } else {
                tv_sleep_time.setText(DateTool.minTimeFormat(dailySleeepData.getsDuration()));
            }
            tv_deep_time.setText(DateTool.minTimeFormat(dailySleeepData.getDeepSleep()));
            tv_light_time.setText(DateTool.minTimeFormat(dailySleeepData.getLightSleep()));
            tv_wake_up_time.setText(DateTool.minTimeFormat(dailySleeepData.getAwakeSleep()));
            // Runs after every setText above, since it restyles the text currently shown in each
            // view.
            showSleepData(tv_sleep_time);
            showSleepData(tv_deep_time);
            showSleepData(tv_light_time);
            showSleepData(tv_wake_up_time);
            // The quality codes map in reverse order: 0 shows mode3 and 2 shows mode1. Any other
            // value leaves the previous day's text in place.
            switch (dailySleeepData.getsQuality()) {
                case 0:
                    tv_sleep_quality.setText(getString(R.string.sleep_quality_mode3));
                    tv_sleep_quality_tip.setText(getString(R.string.sleep_quality_mode3_tip));
                    break;
                case 1:
                    tv_sleep_quality.setText(getString(R.string.sleep_quality_mode2));
                    tv_sleep_quality_tip.setText(getString(R.string.sleep_quality_mode2_tip));
                    break;
                case 2:
                    tv_sleep_quality.setText(getString(R.string.sleep_quality_mode1));
                    tv_sleep_quality_tip.setText(getString(R.string.sleep_quality_mode1_tip));
                    break;
            }

            // Falling-asleep codes map in the same order: 0 shows mode1. Unknown codes again leave
            // the old text.
            switch (dailySleeepData.gettQuality()) {
                case 0:
                    tv_start_sleep.setText(getString(R.string.start_sleep_mode1));
                    tv_start_sleep_tip.setText(getString(R.string.start_sleep_mode1_tip));
                    break;
                case 1:
                    tv_start_sleep.setText(getString(R.string.start_sleep_mode2));
                    tv_start_sleep_tip.setText(getString(R.string.start_sleep_mode2_tip));
                    break;
                case 2:
                    tv_start_sleep.setText(getString(R.string.start_sleep_mode3));
                    tv_start_sleep_tip.setText(getString(R.string.start_sleep_mode3_tip));
                    break;
            }
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Shrinks the first "h" and the first "m" in the view's text to 70% size. The text must
     * contain both letters, because indexOf returns -1 otherwise and a negative span start is
     * rejected.
     */
    private void showSleepData(TextView textView){
        String text = textView.getText().toString();
        msp = new SpannableString(text);
        msp.setSpan(new RelativeSizeSpan(0.7f), text.indexOf("h"),
                text.indexOf("h") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(0.7f), text.indexOf("m"),
                text.indexOf("m") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }
    /**
     * Returns false so the touch is not consumed here and the grid can still report item clicks.
     */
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
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Only horizontal distance counts; velocity is ignored. A start x of 300 and an end x of 150
     * gives 150, which is over 80, so the next week is shown. A drag to the right by more than 80
     * shows the previous week. The selected column is kept.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        if (e1.getX() - e2.getX() > 80) {
            nextDate();
            return true;
        } else if (e1.getX() - e2.getX() < -80) {
            preDate();
            return true;
        }
        return false;
    }

    /**
     * 选择日期的时候，更新UI
     *
     * @param date
     */
    public void chooseDate(Date date) {
        initDate(date);
        int year = Integer.parseInt(DateTool.DateToStr(date, "yyyy"));
        int month = Integer.parseInt(DateTool.DateToStr(date, "M"));
        int day = Integer.parseInt(DateTool.DateToStr(date, "d"));
        // The column of the chosen day within its week becomes the selection.
        selectPostion = dateAdapter.getTodayPosition(year, month, day);
        dateAdapter.getCalendar(year, month);
        // Uses the current* values after initDate's getCurrent, so a date in a shared last row is
        // shown as week 1 of the next month.
        dateAdapter.getWeek(currentYear, currentMonth, currentWeek);
        gridView.setSelection(selectPostion);
        dateAdapter.notifyDataSetChanged();
        initData(date);
    }

    /**
     * Delivered on the main thread, because every handler here touches views. Keys other than
     * DAY_REFRESH, NEXT and PRE are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSleepsEvent(SleepsEvent event) {
        LogUtil.i("wl", "-------onStepsEvent-----" + event.key);
        switch (event.key) {//1、选择日期  4、下一天  5、上一天
            case SleepsEvent.DAY_REFRESH:
                // The event's date is used as given, not shifted back a day as in onViewCreated.
                chooseDate(event.date);
                break;
            case SleepsEvent.NEXT:
                next();
                break;
            case SleepsEvent.PRE:
                pre();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
