/*
 * Shows weekly step statistics: a ViewFlipper holds a three-column GridView of date ranges from
 * WeekAdapter, and the selected range drives a seven-column step chart, an arc progress bar and
 * average figures. A range can be picked by tapping a cell, by a horizontal fling, by the scroll
 * view's page callbacks or by StepsEvent messages from EventBus. Each of these goes through
 * chooseDate, which updates the activity's tv_date label and calls initData to load that range's
 * WeekStepsData from local storage. Moving past either end of a page builds a new WeekAdapter and
 * GridView, slides to it and removes the old grid, so the flipper holds one grid between moves.
 * selectPostion and weekAdapter are the shared state these paths read and change.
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

import com.garsavan.library.system.widget.ColorArcProgressBar3;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.WeekStepsData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.WeekAdapter;
import com.king.world.linkto.sports.ui.event.StepsEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.Utils;
import com.king.world.linkto.sports.view.MyScrollView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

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
 * Implements OnGestureListener so the grid's touch listener can turn flings into page changes;
 * onFling is the only callback that acts.
 */
public class WeeklyStepsFragment extends BaseFragment implements GestureDetector.OnGestureListener {
    private static final int DEFAULT_DATA = 0;

    private ViewFlipper flipper1 = null;

    private GridView gridView = null;

    private GestureDetector gestureDetector = null;

    private WeekAdapter weekAdapter;
    /**
     * Index of the selected cell on the current page; next and pre keep it within 0..2 and cross
     * to another page at those ends.
     */
    private int selectPostion = 0;
    /**
     * Replaced by the adapter's own array each time an adapter is built; read only for the click
     * log.
     */
    private String[] dayNumbers = new String[7];

    private TextView tv_steps,tv_step,tv_time,tv_distance,tv_calorie;

    /**
     * Chart declaration
     */
    private ColumnChartView chart;
    /**
     * Rebuilt by generateLocalData on every load that finds data.
     */
    private ColumnChartData data;

    /**
     * Chart
     */
    private boolean hasAxes = true;
    private boolean hasLabels = true;
    /**
     * False, so value labels are drawn over every column and not only over a touched one.
     */
    private boolean hasLabelForSelected = false;
    private int dataType = DEFAULT_DATA;

    private String startTime;
    private String endTime;

    private LinearLayout  llyt_no_data;

    private WeekStepsData weekStepsData;

    private ColorArcProgressBar3 progressBar3;

    private MyScrollView scrollView;

    /**
     * Per-day entries of the last loaded week; generateLocalData reads indexes 0 through 6.
     */
    private List<WeekStepsData.StepData> stepDatas;

    public static WeeklyStepsFragment newInstance() {
        Bundle bundle = new Bundle();
        WeeklyStepsFragment fragment = new WeeklyStepsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_week_steps;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // EventBus throws if the same subscriber registers twice, so the isRegistered check keeps
        // a recreated view from failing; onDestroy unregisters.
        super.onViewCreated(view, savedInstanceState);

        // 注册事件订阅者
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // Created before addGridView, because the grid's touch listener forwards events to this
        // detector.
        gestureDetector = new GestureDetector(this);
        flipper1 = (ViewFlipper) view.findViewById(R.id.flipper1);
        // The third argument is the mode WeekAdapter builds its ranges with: 0 here and in
        // chooseMonth, 2 when paging forward, 1 when paging back.
        weekAdapter = new WeekAdapter(getActivity(), new Date(),0);
        addGridView();
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);

        // Starts on whichever cell the new adapter reports as selected.
        selectPostion = weekAdapter.getSeclection();
        gridView.setSelection(selectPostion);
        flipper1.addView(gridView, 0);

        chart = (ColumnChartView) view.findViewById(R.id.chart);
        // Zoom stays off and initEventAndData turns scrolling off, so the viewport set in initData
        // is the one the user sees.
        chart.setZoomEnabled(false);

        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);

        llyt_no_data = (LinearLayout)view.findViewById(R.id.llyt_no_data);
        progressBar3 = (ColorArcProgressBar3)view.findViewById(R.id.bar1);
        // Max of 7 matches the "n/7" text that showData writes.
        progressBar3.setMaxValues(7);
        progressBar3.setHintString(getString(R.string.standard));
        tv_step = (TextView) view.findViewById(R.id.tv_step);
        tv_steps = (TextView) view.findViewById(R.id.tv_steps);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_calorie = (TextView) view.findViewById(R.id.tv_calorie);

        // Page callbacks from the scroll view step the selection the same way as the NEXT and PRE
        // events.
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
        // Needs chart, weekAdapter and selectPostion from onViewCreated; the chooseDate call loads
        // the first selected range.
        chart.setOnValueTouchListener(new ValueTouchListener());
        chart.setScrollEnabled(false);
        chooseDate(selectPostion);
    }

    @Override
    public void onResume() {
        // Writes the yyyy/MM month of the selected range's startTime to the activity's tv_date
        // header, the same text chooseDate writes.
        super.onResume();
        ((TextView)getActivity().findViewById(R.id.tv_date)).setText(DateTool.DateToStr((Date)((Map)weekAdapter.getDateMaps().get(selectPostion)).get("startTime"),"yyyy/MM"));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only on becoming visible, to restore the header the same way onResume does.
        if(!hidden){
            ((TextView)getActivity().findViewById(R.id.tv_date)).setText(DateTool.DateToStr((Date)((Map)weekAdapter.getDateMaps().get(selectPostion)).get("startTime"),"yyyy/MM"));
        }
    }


    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // A horizontal move of more than 80 pixels either way flips the page, e.g. x from 300 to
        // 150 gives 150 > 80, so the next page; selectPostion is kept, so the same cell opens on
        // the new page.
        if (e1.getX() - e2.getX() > 80) { // 往左滑动，下一页
            nextDate();
            return true;
        } else if (e1.getX() - e2.getX() < -80) { // 往右滑动，上一页
            preDate();
            return true;
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Creates a new GridView and stores it in gridView on every call, so callers must set its
     * adapter afterwards; the old grid stays in the flipper until it is removed.
     */
    private void addGridView() {
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(getActivity());
        // Three cells per page, matching the 0..2 range that next and pre enforce.
        gridView.setNumColumns(3);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        //去除GridView边框
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(
                            View v, MotionEvent event) {
                        // Every touch goes to the gesture detector so flings change pages; its
                        // result decides whether the grid treats the touch as consumed.
                        return gestureDetector.onTouchEvent(
                                event);
                    }
                });
        /***
         * 此方法为日历设置点击某个项的监听
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("wl","day:"+dayNumbers[position]);

                // Stores the position first, because chooseDate and showData read selectPostion,
                // then moves the adapter's highlight and redraws.
                selectPostion = position;
                chooseDate(position);
                weekAdapter.setSeclection(position);
                weekAdapter.notifyDataSetChanged();
            }
        });
        gridView.setLayoutParams(params);
    }

    /**
     * Moves one cell forward; from the last cell (2) it resets to 0 before nextDate, so the new
     * page opens on its first cell, e.g. 1 goes to 2 on the same page and 2 goes to 0 on the
     * following page.
     */
    public void next(){
        if(selectPostion == 2){
            selectPostion = 0;
            nextDate();
        }else{
            selectPostion++;
            chooseDate(selectPostion);
            weekAdapter.setSeclection(selectPostion);
            weekAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of next: from cell 0 it sets 2 before preDate, so the earlier page opens on its last
     * cell.
     */
    public void pre(){
        if(selectPostion == 0){
            selectPostion = 2;
            preDate();
        }else{
            selectPostion--;
            chooseDate(selectPostion);
            weekAdapter.setSeclection(selectPostion);
            weekAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the following page from startTime of the current page's last cell in mode 2; the old
     * weekAdapter is still in place while that argument is read, and the new adapter is assigned
     * only afterwards.
     */
    private void nextDate() {
        addGridView();
        weekAdapter = new WeekAdapter(getActivity(), (Date) ((Map) weekAdapter.getDateMaps().get(2)).get("startTime"),2);
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);
        chooseDate(selectPostion);
        // The new grid must be child 1 before showNext, so there is a next child; removing child 0
        // afterwards leaves only the new grid.
        flipper1.addView(gridView, 1);
        weekAdapter.setSeclection(selectPostion);
        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out));
        flipper1.showNext();
        flipper1.removeViewAt(0);
    }

    /**
     * Builds the earlier page from endTime of the current page's first cell in mode 1, then loads
     * data for selectPostion on the new adapter.
     */
    private void preDate() {
        addGridView();
        weekAdapter = new WeekAdapter(getActivity(), (Date) ((Map) weekAdapter.getDateMaps().get(0)).get("endTime"),1);
        dayNumbers = weekAdapter.getDayNumbers();
        gridView.setAdapter(weekAdapter);
        chooseDate(selectPostion);
        flipper1.addView(gridView, 1);
        weekAdapter.setSeclection(selectPostion);

        flipper1.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
        flipper1.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
        // From child 0, showPrevious wraps round to the last child, which is the new grid at index
        // 1; the old grid at index 0 is then removed.
        flipper1.showPrevious();
        flipper1.removeViewAt(0);
    }

    private void chooseDate(int position){
        // Reads startTime and endTime of the given cell from the current adapter and passes them
        // to initData as yyyy-MM-dd strings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        ((TextView)getActivity().findViewById(R.id.tv_date)).setText(DateTool.DateToStr((Date)((Map)weekAdapter.getDateMaps().get(position)).get("startTime"),"yyyy/MM"));
        initData(sdf.format((Date)((Map)weekAdapter.getDateMaps().get(position)).get("startTime")),sdf.format((Date)((Map)weekAdapter.getDateMaps().get(position)).get("endTime")));
    }

    /**
     * X-axis labels for the seven chart columns, refilled by generateLocalData.
     */
    private String[] dates = new String[7];
    /**
     * The strings are parsed back to Dates and passed as milliseconds; null data or a null day
     * list shows the no-data panel and hides the scroll view, leaving the chart and texts as they
     * were.
     */
    private void initData(String startDate,String endDate){
        weekStepsData = new DeviceDataController().getWeekStepsDataByLocal(DateTool.StrToDate(startDate, "yyyy-MM-dd").getTime(), DateTool.StrToDate(endDate, "yyyy-MM-dd").getTime(),getActivity());
        if (weekStepsData == null || weekStepsData.getStepData() == null) {
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            return;
        }
        stepDatas = weekStepsData.getStepData();

        generateLocalData();
        // Copies the maximum viewport and overrides its edges: left -0.5 and right 7 frame columns
        // 0 to 6 with room on either side, and top is the highest day, e.g. counts 0, 3200 and
        // 8100 give a top of 8100.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.left = -0.5f;
        v.right = 7.0f;
        v.bottom = -0.5f;
        v.top = ListMax(stepDatas);
        chart.setCurrentViewport(v);
        showData(weekStepsData);

        llyt_no_data.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showData(WeekStepsData weekStepsData){
        DecimalFormat df_distance = new DecimalFormat("0.00");
        DecimalFormat df_cal = new DecimalFormat("0.0");
        // The progress text is the week's day count over seven, e.g. 4 gives "4/7", and the bar's
        // value is taken from the selected range's startTime.
        progressBar3.setContentString(weekStepsData.gettDayNum()+"/"+7);
        progressBar3.setCurrentValues(weekStepsData.gettDayNum(),(Date) ((Map) weekAdapter.getDateMaps().get(selectPostion)).get("startTime"));
        tv_step.setText(String.valueOf(weekStepsData.getSumStep()));
        tv_steps.setText(String.valueOf(weekStepsData.getAvgStep()));
        //公制和英制
        if (SharedPreferencesUtils.getUnit()) {
            tv_distance.setText(df_distance.format(weekStepsData.getAvgDist() / 1000.0F) + "km");
        } else {
            tv_distance.setText(df_distance.format(Utils.kmToMi(weekStepsData.getAvgDist() / 1000.0F)) + "mi");
        }
        tv_time.setText(String.valueOf(weekStepsData.getAvgTime())+"min");
        // avgCal is divided by 1000 and shown with one decimal, e.g. 45600 becomes "45.6kcal".
        tv_calorie.setText(df_cal.format(weekStepsData.getAvgCal() / 1000.0F)+"kcal");
    }

    /**
     * Returns the largest stepNum, or 0 for an empty list; any exception, such as one from a null
     * list, is passed on unchanged by the catch.
     */
    public int ListMax(List<WeekStepsData.StepData> stepDatas) {
        try {
            int max = 0;
            if (stepDatas.size() >= 1) {
                max = stepDatas.get(0).stepNum;
                for (int i = 0; i < stepDatas.size(); i++) {
                    if (stepDatas.get(i).stepNum > max) {
                        max = stepDatas.get(i).stepNum;
                    }
                }
            }
            return max;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Both handlers are empty, so touching a column triggers nothing beyond the chart's own
     * behaviour.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * 本地数据
     */
    private void generateLocalData() {
        // Needs at least seven entries in stepDatas; each day becomes a single-value column,
        // labelled with its stepDay reformatted from yyyy-MM-dd to M/dd, e.g. month 3, day 5
        // becomes "3/05".
        List<Column> columns = new ArrayList<Column>();

        Calendar c = Calendar.getInstance();

        //时间格式化
        SimpleDateFormat sdf = new SimpleDateFormat("M/dd");

        for (int j = 0; j < 7; j++) {
            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            dates[j] = sdf.format(DateTool.StrToDate(stepDatas.get(j).stepDay, "yyyy-MM-dd"));

            c.setTime(new Date());
            values.add(new SubcolumnValue(stepDatas.get(j).stepNum, Color.parseColor("#59D0A2")).setHasGradientToTransparent(false));

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);

        // X labels are added by index, so label i sits under column i; the Y axis is drawn on the
        // right with labels of at most five characters.
        if (hasAxes) {
            List<AxisValue> axisXValues = new ArrayList<AxisValue>();
            final int size = dates.length;
            for (int i = 0; i < size; ++i) {
                axisXValues.add(new AxisValue(i).setLabel(dates[i]));
            }
            data.setAxisXBottom(new Axis(axisXValues));
            data.setAxisYRight(new Axis().setMaxLabelChars(5));
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }
        // Each column fills 20 percent of its slot, which keeps the seven bars narrow.
        data.setFillRatio(0.2f);
        chart.setColumnChartData(data);
    }

    /**
     * Selects the middle cell and has the current adapter rebuild for the given date in mode 0,
     * then loads that cell; the grid is neither replaced nor animated.
     */
    public void chooseMonth(Date date) {
        selectPostion = 1;
        this.weekAdapter.chooseMonth(date,0);
        this.chooseDate(this.selectPostion);
        this.weekAdapter.setSeclection(this.selectPostion);
        this.weekAdapter.notifyDataSetChanged();
    }



    /**
     * MAIN thread mode delivers events on the UI thread, where these view updates have to run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStepsEvent(StepsEvent event) {
        LogUtil.i("wl", "-------onStepsEvent-----" + event.key);
        // PRE moves back one range, NEXT moves forward, and WEEK_REFRESH jumps to the event's
        // month. Other keys are ignored.
        switch (event.key){
            case StepsEvent.PRE:
                pre();
                break;
            case StepsEvent.NEXT:
                next();
                break;
            case StepsEvent.WEEK_REFRESH:
                chooseMonth(event.date);
                break;
        }
    }

    /**
     * Pairs with the guarded registration in onViewCreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
