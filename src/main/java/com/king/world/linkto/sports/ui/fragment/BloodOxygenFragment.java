/*
 * Shows the wearer's blood-oxygen readings: the latest value on a rotating gauge pointer with a
 * low/normal state, the first and last test times of a chosen day, and a line chart of that day's
 * readings. Data comes from DeviceDataController, either the most recent record and its day
 * (showData()) or a day picked in ChooseDatePopupWindow (showData(Date)). Both paths put the day's
 * list in the shared field bloodOxygens and must then call generateValues, generateData and
 * resetViewport in that order, because each step reads state the previous one set. The date label
 * tv_datetime holds the current day as text, and other code parses it back into a time, so it must
 * always be written in the same language-dependent format used to parse it.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodOxygenRecordActivity;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.LanguageUtil;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;
import com.king.world.linkto.sports.view.MyScrollView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 功能描述：血氧
 */

public class BloodOxygenFragment extends BaseFragment {

    private LineChartView chart;
    private LineChartData data;
    private int numberOfLines = 2;
    /**
     * Row count of the value table, so it must be at least numberOfLines or generateData would
     * index past the table.
     */
    private int maxNumberOfLines = 2;
    /**
     * Starts at 7 but generateValues overwrites it with the size of the day's list, and
     * generateData loops over it.
     */
    private int numberOfPoints = 7;

    /**
     * Value table indexed [line][point]; generateValues rebuilds it so row 0 holds the day's
     * readings in list order.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    /**
     * Fixed chart switches read by generateData when styling each line and axis.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private boolean pointsHaveDifferentColor;
    private boolean hasGradientToTransparent = true;

    private RelativeLayout rlyt_record;
    private RelativeLayout rlyt_title;
    private TextView tv_datetime, tv_data_source, tv_last_datetime,tv_test_time1,tv_test_time2,tv_value,tv_state;
    private MyScrollView scrollView;
    private LinearLayout llyt_no_data;
    private ImageView iv_pointer;
    private RefreshLayout mRefreshLayout;
    /*数据库*/
    private DeviceDataController mDeviceDataController;
    /**
     * Readings of the currently shown day; shared by both showData overloads, generateValues,
     * generateData and resetViewport.
     */
    private List<BloodOxygen> bloodOxygens;
    /**
     * Reading shown on the gauge: the latest record overall, or the last entry of the picked day.
     */
    private BloodOxygen bloodOxygen;

    private ChooseDatePopupWindow mDatePopupWindow;
    /**
     * Day in focus; set to the latest record's start time, or to now when there is no record.
     */
    private Date mDate;
    /**
     * Kept in a field so onDestroyView can remove the same listener instance from the scroll
     * view's observer.
     */
    private ViewTreeObserver.OnScrollChangedListener mScrollChangedListener;
    /**
     * 构造方法
     */
    public BloodOxygenFragment() {
    }

    /**
     * 获取当前类实例对象
     * @return
     */
    public static BloodOxygenFragment newInstance() {
        // Arguments bundle is empty; the fragment reads nothing from it.
        Bundle args = new Bundle();
        BloodOxygenFragment fragment = new  BloodOxygenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        iv_pointer = (ImageView)view.findViewById(R.id.iv_pointer);
        tv_datetime = (TextView)view.findViewById(R.id.tv_datetime);
        tv_data_source = (TextView)view.findViewById(R.id.tv_data_source);
        tv_last_datetime = (TextView)view.findViewById(R.id.tv_last_datetime);
        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);

        chart = (LineChartView) view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // With automatic viewport calculation off, only the viewport set in resetViewport decides
        // what part of the chart is visible.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);

        tv_test_time1 = (TextView)view.findViewById(R.id.tv_test_time1);
        tv_test_time2 = (TextView)view.findViewById(R.id.tv_test_time2);
        rlyt_record = (RelativeLayout)view.findViewById(R.id.rlyt_record);
        rlyt_title = (RelativeLayout)view.findViewById(R.id.rlyt_title);
        tv_value = (TextView)view.findViewById(R.id.tv_value);
        tv_state = (TextView)view.findViewById(R.id.tv_state);

        mRefreshLayout = (RefreshLayout)view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadmore(false);//取消加载更多
        //下拉刷新 上拉加载
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新数据
                reFreshData();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });

        mScrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only while the scroll view is at its top, so
                // scrolling up inside the content does not trigger a refresh.
                mRefreshLayout.setEnableRefresh(scrollView.getScrollY() == 0);
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);

        rlyt_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BloodOxygenRecordActivity.class);
                if(LanguageUtil.isZh(getActivity()) ){
                    // Parses the date label back into a time with the same format it was written
                    // in, so the record screen opens on the day currently shown.
                    intent.putExtra("times", DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy年MM月dd日").getTime());
                }else{
                    intent.putExtra("times", DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy-MM-dd").getTime());
                }
                startActivity(intent);
            }
        });

        rlyt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), true, new ChooseDatePopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(Date date) {
                        LogUtil.i("wl", "切换日期" + date.toString());
                        if(LanguageUtil.isZh(getActivity()) ){
                            // The label format here must match the format used to parse it in the
                            // record click handler and in showData().
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy年MM月dd日"));
                        }else{
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
                        }
                        // Loads the picked day's list; the gauge then shows that day's last
                        // reading rather than the latest record overall.
                        showData(date);
                        mDatePopupWindow.dismiss();
                    }
                });
                mDatePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content), Gravity.LEFT | Gravity.TOP, 0, 0);
            }
        });
    }

    @Override
    protected void initEventAndData() {
        // Sets the data-source label first, then loads the latest reading and its day.
        showDataSources();
        showData();
    }

    /**
     * 旋转指针
     * @param value
     */
    private void rotateImage(float value){

        // Rotates from 0 each time, so the angle is absolute, not added to the last one; the pivot
        // type constant has value 1, the same as RELATIVE_TO_SELF, so 0.5, 0.5 pivots on the image
        // centre.
        RotateAnimation animation2 = new RotateAnimation(0f, value,  Animation.RESTART,  0.5f, Animation.RESTART,  0.5f);
        // With duration 0 and fillAfter set, the pointer jumps straight to the angle and stays
        // there.
        animation2.setFillAfter(true);  //动画终止时停留在最后一帧~不然会回到没有执行前的状态
        animation2.setDuration(0);   //动画时间毫秒数
        animation2.setRepeatCount(0);   //设置重复次数
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setDetachWallpaper(true);
        iv_pointer.startAnimation(animation2);
    }

    /**
     * 显示数据来源
     */
    private void showDataSources(){
        // When no device name is stored, the label keeps whatever text the layout gave it.
        if(!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())){
            tv_data_source.setText(getString(R.string.data_source) + SharedPreferencesUtils.getDeviceName());
        }
    }

    /**
     * 获取最近一次血氧数据及当天的血氧数据；
     */
    private void showData(){
        // Looks up the latest reading first; its start time decides which day's list is loaded
        // below.
        mDeviceDataController = new DeviceDataController();
        bloodOxygen = mDeviceDataController.getLastBloodOxygen(getActivity());
        if(bloodOxygen != null) {
            tv_value.setText(bloodOxygen.getValue() + "%");
            // Values below 95 count as hypoxia: 94 shows the hypoxia text, 95 the normal one.
            if(bloodOxygen.getValue() < 95){
                tv_state.setText(getString(R.string.hypoxia));
            }else{
                tv_state.setText(getString(R.string.normal2));
            }
            // Maps the percentage to a pointer angle of 2.2 degrees per point above 86: 86 gives
            // 0, 95 gives 19.8, 100 gives 30.8; values under 86 turn it the other way.
            rotateImage(2.2f * (bloodOxygen.getValue() - 86));

            mDate = new Date(bloodOxygen.getStartTime());
            if(LanguageUtil.isZh(getActivity()) ){
                tv_datetime.setText(DateTool.DateToStr(mDate,"yyyy年MM月dd日"));
            }else{
                tv_datetime.setText(DateTool.DateToStr(mDate,"yyyy-MM-dd"));
            }
            tv_last_datetime.setText(getString(R.string.last_test_date)+ DateTool.DateToStr(new Date(bloodOxygen.getStartTime()), "yyyy-MM-dd HH:mm"));

            if(LanguageUtil.isZh(getActivity()) ){
                // The day is taken by parsing the label just written, so the query's time is the
                // start of that day in the same format; the last argument is passed as 0.
                bloodOxygens = mDeviceDataController.getBloodOxygensByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy年MM月dd日").getTime(),0);
            }else{
                bloodOxygens = mDeviceDataController.getBloodOxygensByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy-MM-dd").getTime(),0);
            }

            // With two or more readings the two time labels show the first and last entries' start
            // times; with one, both show the same time.
            if(bloodOxygens != null && bloodOxygens.size() >= 2){
                tv_test_time1.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bloodOxygens.get(bloodOxygens.size() - 1).getStartTime()), "HH:mm:ss"));
            } else if(bloodOxygens != null && bloodOxygens.size() == 1){
                tv_test_time1.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
            }
            // Order matters: generateData reads numberOfPoints and the table that generateValues
            // fills, and resetViewport sizes the x range from the same list.
            generateValues();

            generateData();

            // Adjust the max viewport (visible labels) for the chart.
            resetViewport();
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }else{
            // Without any record the label falls back to today and the no-data view replaces the
            // content.
            mDate = new Date();
            if(LanguageUtil.isZh(getActivity()) ){
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy年MM月dd日"));
            }else{
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
            }
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        // Ends any running pull-to-refresh animation on both outcomes, since this method is also
        // the refresh path.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    /**
     * 获取指定日期的血氧数据；
     */
    private void showData(Date date){
        mDeviceDataController = new DeviceDataController();
        // An empty or null list for the day shows the no-data view; the time labels and chart keep
        // their previous content.
        bloodOxygens = mDeviceDataController.getBloodOxygensByDay(getActivity(), date.getTime(),0);
        if(bloodOxygens != null && bloodOxygens.size() > 0) {
            // Takes the list's last entry as the day's reading shown on the gauge and in the
            // last-test label.
            bloodOxygen = bloodOxygens.get(bloodOxygens.size() - 1);
            tv_value.setText(bloodOxygen.getValue() + "%");
            if(bloodOxygen.getValue() < 95){
                tv_state.setText(getString(R.string.hypoxia));
            }else{
                tv_state.setText(getString(R.string.normal2));
            }
            rotateImage(2.2f * (bloodOxygen.getValue() - 86));

            tv_last_datetime.setText(getString(R.string.last_test_date) + DateTool.DateToStr(new Date(bloodOxygen.getStartTime()), "yyyy-MM-dd HH:mm"));

            if(bloodOxygens != null && bloodOxygens.size() >= 2){
                tv_test_time1.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bloodOxygens.get(bloodOxygens.size() - 1).getStartTime()), "HH:mm:ss"));
            } else if(bloodOxygens != null && bloodOxygens.size() == 1){
                tv_test_time1.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bloodOxygens.get(0).getStartTime()), "HH:mm:ss"));
            }
            generateValues();

            generateData();

            // Adjust the max viewport (visible labels) for the chart.
            resetViewport();
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }else{
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    /**
     * 刷新数据
     */
    private void reFreshData(){
        reFresh();
    }

    /**
     * 重新刷新当前日期数据
     */
    public void reFresh(){
        // Resets the label to today, but showData() below rewrites it with the latest record's day
        // when one exists, so a refresh shows the latest record's day.
        mDate = new Date();
        if(LanguageUtil.isZh(getActivity()) ){
            tv_datetime.setText(DateTool.DateToStr(mDate,"yyyy年MM月dd日"));
        }else{
            tv_datetime.setText(DateTool.DateToStr(mDate,"yyyy-MM-dd"));
        }
        showDataSources();
        showData();
    }


    /**
     * Sets the maximum and current viewport of the chart to fit the loaded data.
     */
    private void resetViewport() {
        // With no readings the viewport is left as it was.
        if(bloodOxygens != null && bloodOxygens.size() > 0) {
            // Reset viewport height range to (0,100)
            final Viewport v = new Viewport(chart.getMaximumViewport());
            v.bottom = 0;
            v.top = 100;
            v.left = 0;
            // Shows at least 10 x units: 3 readings give a range of 0 to 10, leaving the points on
            // the left part, while 25 readings give 0 to 25.
            v.right = (bloodOxygens.size()<10 ? 10 : bloodOxygens.size());
            chart.setMaximumViewport(v);
            chart.setCurrentViewport(v);
        }
    }

    private void generateValues() {
        if(bloodOxygens != null && bloodOxygens.size() > 0) {
            numberOfPoints = bloodOxygens.size();
            // A fresh table is zero-filled, so row 1 stays all zeros after the loop.
            randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

            for (int i = 0; i < maxNumberOfLines; ++i) {
                for (int j = 0; j < numberOfPoints; ++j) {
                    if (i == 0) {
                        if (j < bloodOxygens.size()) {
                            // Row 0 gets each reading's value in list order, which becomes the
                            // point's y value in generateData.
                            randomNumbersTab[i][j] = bloodOxygens.get(j).getValue();
                        } else {
                            randomNumbersTab[i][j] = 0;
                        }
                    }
                }
            }
        }
    }

    private void generateData() {
        if(bloodOxygens != null && bloodOxygens.size()>0) {
            List<Line> lines = new ArrayList<Line>();
            for (int i = 0; i < numberOfLines; ++i) {

                List<PointValue> values = new ArrayList<PointValue>();

                Line line = new Line(values);
                if (i == 0) {
                    for (int j = 0; j < numberOfPoints; ++j) {
                        // x is the reading's position in the day's list, not its time, so points
                        // are evenly spaced whatever the gaps between tests.
                        PointValue pointValue = new PointValue(j, randomNumbersTab[i][j]);
                        // Point markers are hidden once a day has more than 12 readings, leaving
                        // only the line.
                        if (numberOfPoints > 12) {
                            pointValue.setHasLabel(false);
                            pointValue.setHasPoint(false);
                        } else {
                            pointValue.setHasLabel(false);
                            pointValue.setHasPoint(true);
                        }
                        values.add(pointValue);
                    }

                    line.setColor(Color.parseColor("#45A5F7")); //线条颜色
                }

                line.setStrokeWidth(1);  //线条宽度
                line.setShape(shape);
                line.setCubic(isCubic);
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);
                line.setHasPoints(hasPoints);
                line.setPointRadius(4); //点半径
                line.setHasGradientToTransparent(hasGradientToTransparent);

                if (pointsHaveDifferentColor){
                    // Off by default; when on, line i takes the chart palette colour at (i + 1),
                    // wrapping with the modulo.
                    line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]); //点颜色
                }

                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                List<AxisValue> axisXValues = new ArrayList<AxisValue>();
                List axisYValues = new ArrayList();
                // Five y-axis values at positions 0 to 4 get labels 40 times (i + 1): i = 0 gives
                // "40", i = 4 gives "200".
                for (int i = 0; i < 5; i++) {
                    AxisValue axisValue = new AxisValue(i);
                    axisYValues.add(axisValue.setLabel(40*(i+1) + ""));
                }

                Axis axisX = new Axis(axisXValues);
                Axis axisY = new Axis().setHasLines(true);
                axisY.setTextColor(Color.parseColor("#BDBDBD")); //坐标轴文字颜色
                axisY.setLineColor(Color.parseColor("#EBEBEB")); //坐标轴线条颜色

                axisX.setMaxLabelChars(5);
                axisY.setMaxLabelChars(3);
                if (hasAxesNames) {
                    axisX.setName("Axis X");
                    axisY.setName("Axis Y");
                }
                // The x axis object is built, but no bottom axis is set, so the chart shows no x
                // axis labels.
                data.setAxisXBottom(null);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            data.setBaseValue(Float.NEGATIVE_INFINITY);
            // Replaces any previous chart data with the newly built lines and axes.
            chart.setLineChartData(data);
        }else{
            // Clears the chart when the day has no readings.
            chart.setLineChartData(null);
        }

    }

    @Override
    public void onDestroyView() {
        // Removing the listener stops the scroll view's observer from calling into this fragment
        // after its view is gone; clearing the field prevents a second removal.
        if (scrollView != null && mScrollChangedListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
            mScrollChangedListener = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blood_oxygen;
    }

    /**
     * Selecting or deselecting a point on the chart triggers no action.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }
    }
}
