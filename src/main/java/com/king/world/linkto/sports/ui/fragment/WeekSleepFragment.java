/*
 * A weekly sleep statistics screen: a three-cell grid of date ranges sits in a ViewFlipper above a
 * seven-day column chart and three average-time labels. Taps on a cell, horizontal flings on the
 * grid, page callbacks from MyScrollView and SleepsEvent messages all change selectPostion or
 * replace weekAdapter, then call chooseDate. chooseDate reads the selected cell's startTime and
 * endTime, loads local data through DeviceDataController and fills the chart and labels. The
 * fields weekAdapter, gridView, selectPostion and sleepInfos are shared by all these paths.
 * initEventAndData relies on chart, weekAdapter and selectPostion, which onViewCreated sets up.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.king.world.linkto.sports.bean.WeekSleepData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.adapter.WeekAdapter;
import com.king.world.linkto.sports.ui.event.SleepsEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.king.world.linkto.sports.view.MyScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 周统计
 */
public class WeekSleepFragment extends BaseFragment implements GestureDetector.OnGestureListener {
    /**
     * Holds the current grid. nextDate and preDate add a new grid at index 1, animate to it and
     * then remove index 0, so one grid remains after each swap.
     */
    private ViewFlipper flipper1 = null;
    /**
     * Replaced on every addGridView call, so it always refers to the newest grid, which is the one
     * weekAdapter is set on.
     */
    private GridView gridView = null;
    private GestureDetector gestureDetector = null;
    /**
     * Index 0 to 2 of the selected cell in the current three-column grid. It indexes
     * weekAdapter.getDateMaps() and dayNumbers, and next and pre wrap at both ends by changing
     * screens.
     */
    private int selectPostion = 0;
    private WeekAdapter weekAdapter; //周日历滑动adapter
    //柱状图区域
    private ColumnChartView chart; // 表格化控件
    private ColumnChartData data; // 数据


    ///
    private TextView tv_asleep_time, tv_wake_up_time, tv_sleep_time;
    private MyScrollView scrollView;
    private LinearLayout llyt_no_data;//无数据
    /**
     * Set by initData and read at indices 0 to 6 in generateLocalData, so it must hold at least
     * seven entries.
     */
    List<WeekSleepData.SleepInfo> sleepInfos;
    ///
    private String[] dayNumbers = new String[7];
    private boolean hasAxes = true;    // 坐标轴
    private boolean hasLabels = false;  // 柱状条目是否显示文字
    private boolean hasLabelForSelected = false;  // 柱状条目是否只在选中时显示文字

    private int dataType = 0;
    private static final int DEFAULT_DATA = 0;
    /**
     * Y-axis labels for axis values 0 to 6. generateLocalData halves each value, so one axis unit
     * spans two hours and the label at value 6 reads 12h.
     */
    private String[] times = {"0", "2h", "4h", "6h", "8h", "10h", "12h"};
    /**
     * X-axis labels, refilled per column by generateLocalData in M/dd form.
     */
    private String[] dates = new String[7];

    public static WeekSleepFragment newInstance() {
        Bundle args = new Bundle();
        WeekSleepFragment fragment = new WeekSleepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week_sleep;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, and this method can run again on
        // the same instance while it is still registered. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // Now minus 1000 × 60 × 60 × 24 = 86,400,000 ms, so the first adapter is anchored one day
        // back.
        Date date = new Date(System.currentTimeMillis() - 1000 * 60 * 60 * 24);
        weekAdapter = new WeekAdapter(getActivity(), date, 0);
        addGridView();
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);
        // The initial selection comes from the adapter rather than a fixed index.
        selectPostion = weekAdapter.getSeclection();
        gridView.setSelection(selectPostion);
        // The first grid goes in at index 0, which nextDate and preDate later remove.
        flipper1.addView(gridView, 0);

        ///
        chart = (ColumnChartView) view.findViewById(R.id.chart);
        // With zoom and, in initEventAndData, scroll both off, the viewport that initData sets
        // stays fixed.
        chart.setZoomEnabled(false);//取消缩放功能
        tv_asleep_time = (TextView) view.findViewById(R.id.tv_asleep_time);
        tv_wake_up_time = (TextView) view.findViewById(R.id.tv_wake_up_time);
        tv_sleep_time = (TextView) view.findViewById(R.id.tv_sleep_time);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);
        // Page changes from the scroll view take the same path as the NEXT and PRE events.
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

    @Override
    protected void initEventAndData() {
        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setScrollEnabled(false);
        // Loads data for the selection chosen in onViewCreated.
        chooseDate(selectPostion);
    }

    @Override
    public void onResume() {
        super.onResume();
        // tv_date belongs to the activity layout, so it is refreshed to the yyyy/MM month of the
        // selected range's start whenever this fragment resumes.
        TextView tv_date = (TextView) getActivity().findViewById(R.id.tv_date);
        tv_date.setText(DateTool.DateToStr(weekAdapter.getDateMaps().get(selectPostion).get("startTime"), "yyyy/MM"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the change from hidden to shown refreshes the month label.
        if (!hidden) {
            TextView tv_date = (TextView) getActivity().findViewById(R.id.tv_date);
            tv_date.setText(DateTool.DateToStr(weekAdapter.getDateMaps().get(selectPostion).get("startTime"), "yyyy/MM"));
        }
    }

    /**
     * At the last cell (2), the selection wraps to 0 before nextDate runs, because nextDate loads
     * data for selectPostion. Otherwise the selection advances one cell, the data reloads and the
     * grid redraws its highlight.
     */
    public void next() {
        if (selectPostion == 2) {
            selectPostion = 0;
            nextDate();
        } else {
            selectPostion++;
            chooseDate(selectPostion);
            weekAdapter.setSeclection(selectPostion);
            weekAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of next: at cell 0 the selection wraps to 2 and preDate builds the earlier screen,
     * otherwise the selection moves back one cell.
     */
    public void pre() {
        if (selectPostion == 0) {
            selectPostion = 2;
            preDate();
        } else {
            selectPostion--;
            chooseDate(selectPostion);
            weekAdapter.setSeclection(selectPostion);
            weekAdapter.notifyDataSetChanged();
        }
    }

    // 向右一屏
    private void nextDate() {
        addGridView(); // 添加一个gridView
        // The old adapter's cell 2 startTime is read before weekAdapter is reassigned, so the new
        // screen is anchored to the last range of the previous one.
        weekAdapter = new WeekAdapter(getActivity(), weekAdapter.getDateMaps().get(2).get("startTime"), 2);
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);
        chooseDate(selectPostion);           //查询本周的数据
        // With two children, showNext moves to the new grid at index 1. Removing index 0 then
        // leaves only the new grid.
        flipper1.addView(gridView, 1);
        weekAdapter.setSeclection(selectPostion);

        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
        this.flipper1.showNext();
        flipper1.removeViewAt(0);
    }

    // 向左一屏
    private void preDate() {
        addGridView(); // 添加一个gridView
        // The new screen is anchored to the endTime of the old adapter's first cell, again read
        // before reassignment.
        weekAdapter = new WeekAdapter(getActivity(), weekAdapter.getDateMaps().get(0).get("endTime"), 1);
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);
        chooseDate(selectPostion);           //查询本周的数据
        flipper1.addView(gridView, 1);
        weekAdapter.setSeclection(selectPostion);
        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        // showPrevious from index 0 wraps to the last child, which is the new grid at index 1. The
        // old grid is then removed.
        this.flipper1.showPrevious();
        flipper1.removeViewAt(0);
    }


    /**
     * Builds a three-column grid and replaces the gridView field, but does not add it to the
     * flipper; callers do that. Touches go to gestureDetector so that flings swap screens, and a
     * cell tap selects it and reloads data.
     */
    private void addGridView() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is 0 to 2 here, matching the three-column grid and the dayNumbers
                // lookup.
                Log.i("wl", "day:" + dayNumbers[position]);
                selectPostion = position;
                weekAdapter.setSeclection(position);
                weekAdapter.notifyDataSetChanged();
                chooseDate(selectPostion);
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * The selected range's start and end Date values are formatted to yyyy-MM-dd strings, which
     * keep only year, month and day. initData then parses them back into millisecond bounds.
     */
    private void chooseDate(int postion) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //日期
        TextView tv_date = (TextView) getActivity().findViewById(R.id.tv_date);
        tv_date.setText(DateTool.DateToStr(weekAdapter.getDateMaps().get(postion).get("startTime"), "yyyy/MM"));

        String startTime = sdf.format(weekAdapter.getDateMaps().get(postion).get("startTime")) + "";
        String endTime = sdf.format(weekAdapter.getDateMaps().get(postion).get("endTime")) + "";
        initData(startTime, endTime);
    }

    private void initData(String startTime, String endTime) {
        DeviceDataController deviceDataController = new DeviceDataController();
        WeekSleepData weekSleepData = deviceDataController.getWeekSleepsDataByLocal(DateTool.StrToDate(startTime, "yyyy-MM-dd").getTime(), DateTool.StrToDate(endTime, "yyyy-MM-dd").getTime(), getActivity());
        // On a null result or a null sleep array, the no-data layout replaces the scroll view and
        // the method returns. The chart and text labels keep whatever they showed before.
        if (weekSleepData == null || weekSleepData.getSleepArr() == null) {
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }

        sleepInfos = weekSleepData.getSleepArr();
        tv_asleep_time.setText(weekSleepData.getAvgStart());
        tv_wake_up_time.setText(weekSleepData.getAvgEnd());
        tv_sleep_time.setText(DateTool.minTimeFormat(weekSleepData.getAvgDuration()));// 平均睡眠时长
        generateLocalData();

        // The viewport is copied from the maximum viewport and then overwritten. x from -0.5 to 7
        // leaves half a unit of margin left of column 0, and y up to 6 matches the top label 12h.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.left = -0.5f;
        v.right = 7;
        v.bottom = -0.5f;
        v.top = 6;
        chart.setCurrentViewport(v);
        llyt_no_data.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds seven columns, one per entry of sleepInfos, each with three subcolumns in loop order:
     * awake, light and deep. Each value is the field passed to MyBigDecimal.div with 60 and 2,
     * then multiplied by ratio. For example, 480 gives 8, then 4.0, which lands on the 8h label at
     * axis value 4.
     */
    private void generateLocalData() {
        int numColumns = 7; // 表示柱状图的个数

        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdf2 = new SimpleDateFormat("M/dd");
        float ratio = 0.5f;

        for (int i = 0; i < numColumns; ++i) {
            values = new ArrayList<SubcolumnValue>();
            // rTime is multiplied by 1000L as seconds, and the long literal keeps the product from
            // overflowing int.
            dates[i] = sdf2.format(new Date(sleepInfos.get(i).rTime * 1000L));
            cal.setTime(new Date());
            for (int j = 0; j < 3; ++j) {
                switch (j) {
                    case 0:
                        double awake = MyBigDecimal.div(sleepInfos.get(i).awakeSleep, 60, 2);
                        float awakeValue = new Float(awake);
                        values.add(new SubcolumnValue(awakeValue * ratio, Color.parseColor("#F8CA72")).setHasGradientToTransparent(false));
                        break;
                    case 1:
                        double lightSleep = MyBigDecimal.div(sleepInfos.get(i).lightSleep, 60, 2);
                        float lightSleepValue = new Float(lightSleep);
                        values.add(new SubcolumnValue(lightSleepValue * ratio, Color.parseColor("#C8C7FF")).setHasGradientToTransparent(false));
                        break;
                    case 2:
                        double deepSleep = MyBigDecimal.div(sleepInfos.get(i).deepSleep, 60, 2);
                        float deepSleepValue = new Float(deepSleep);
                        values.add(new SubcolumnValue(deepSleepValue * ratio, Color.parseColor("#726FFF")).setHasGradientToTransparent(false));
                        break;
                }
            }
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }
        // A new ColumnChartData replaces the previous one on every load.
        data = new ColumnChartData(columns);

        if (hasAxes) {
            List<AxisValue> axisValuesX = new ArrayList<AxisValue>();
            for (int i = 0; i < dates.length; i++) {
                // AxisValue i lines up with column i, so label i names the day of column i.
                axisValuesX.add(new AxisValue(i).setLabel(dates[i])); // 底部坐标轴的刻度文字
            }
            List<AxisValue> axisValuesY = new ArrayList<AxisValue>();
            for (int i = 0; i < times.length; i++) {
                axisValuesY.add(new AxisValue(i).setLabel(times[i])); // 左边竖坐标轴的刻度文字
            }
            data.setAxisXBottom(new Axis(axisValuesX)); // 底部坐标轴（轴线）
            data.setAxisYLeft(new Axis(axisValuesY));
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        data.setFillRatio(0.4f); // 每根柱子在其显示区域的填充（0-1），调小后柱子会变细
        chart.setColumnChartData(data);
    }


    // 手势监听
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
     * A fling more than 80 px to the left loads the next screen, and more than 80 px to the right
     * loads the previous one. selectPostion is not changed, so the same cell index is queried on
     * the new screen. Shorter flings are not consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1.getX() - e2.getX() > 80) {
            this.nextDate();
            return true;
        } else if (e1.getX() - e2.getX() < -80) {
            this.preDate();
            return true;
        }
        return false;
    }

    /**
     * Moves the selection to the middle cell (1) and lets the existing adapter rebuild its ranges
     * from date. No new grid is created, and the data reloads for the new middle range.
     */
    public void chooseMonth(Date date) {
        selectPostion = 1;
        weekAdapter.chooseMonth(date, 0);
        chooseDate(selectPostion);
        weekAdapter.setSeclection(selectPostion);
        weekAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the main thread because it touches views. WEEK_REFRESH picks a month, NEXT and PRE
     * step like a swipe, and any other key is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSleepsEvent(SleepsEvent event) {
        // Logged under the same tag as the grid taps.
        LogUtil.i("wl", "-------onStepsEvent-----" + event.key);
        switch (event.key) {
            case SleepsEvent.WEEK_REFRESH:
                chooseMonth(event.date);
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
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
    }


    /**
     * The column touch listener.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
        }

        @Override
        public void onValueDeselected() {
        }

    }

}
