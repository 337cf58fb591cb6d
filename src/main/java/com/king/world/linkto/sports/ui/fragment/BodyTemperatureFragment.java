/*
 * Shows one day of body temperature readings from the paired device: a header with the latest
 * reading and its fever band, the day's high and low, the alarm threshold, a two-line chart and a
 * list of readings. onViewCreated binds the header views. initEventAndData then registers for
 * EventBus, may show a reminder dialog and loads the latest reading. The text in tv_datetime is
 * shared state: reFreshBodyTemperatures and the date picker write it, and showData parses it back
 * to query that day. showData then fills the header, calls generateValues, generateData and
 * resetViewport in that order, and rebuilds the list adapter.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.BodyTemperatureSortComparator;
import com.king.world.linkto.sports.bean.BodyTemperatureTimesSortComparator;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureRecordActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureSettingActivity;
import com.king.world.linkto.sports.ui.adapter.TemperatureListAdapter;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.LanguageUtil;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for the alarm-setting and record rows of the list header, and reloads on
 * MainEvent broadcasts.
 */
public class BodyTemperatureFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;

    private RelativeLayout rlyt_record, rlyt_title, rlyt_temperature;
    private LinearLayout llyt_alarm, llyt_no_data, llyt_no_tem, llyt_chart;
    private TextView tv_temperature, tv_state, tv_last_datetime, tv_datetime, tv_test_time1, tv_test_time2, tv_high_temperature, tv_low_temperature, tv_data_source, tv_alarm;

    private MaterialDialog mMaterialDialog;
    private ChooseDatePopupWindow mDatePopupWindow;

    private Date mDate;

    private DeviceDataController mDeviceDataController;
    private TemperatureListAdapter adapter;
    private BodyTemperature bodyTemperature;
    private List<BodyTemperature> bodyTemperatures;
    /**
     * Value of the reading last passed to showDataAndState, used only to pick its band and
     * background.
     */
    private double temperature;

    private LineChartView chart;
    private LineChartData data;
    /**
     * numberOfLines sets how many chart lines generateData draws. numberOfPoints starts at 7 but
     * is overwritten by generateValues with the day's reading count before any chart is built.
     */
    private int numberOfLines = 2;
    private int maxNumberOfLines = 2;
    private int numberOfPoints = 7;

    /**
     * Row 0 holds each reading's value and row 1 its surface temperature, one column per reading;
     * generateValues reallocates it to the day's size.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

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
    /**
     * Fixed style switches read by generateData; nothing in this class changes them after
     * construction.
     */
    private boolean hasGradientToTransparent = true;

    public BodyTemperatureFragment() {
    }

    /**
     * @return A new instance of fragment BodyTemperatureFragment.
     */
    public static BodyTemperatureFragment newInstance() {
        // No arguments are read back, so the bundle stays empty.
        Bundle args = new Bundle();


        BodyTemperatureFragment fragment = new BodyTemperatureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_body_temperature;
    }

    @Override
    protected void initEventAndData() {
        // Paired with the unregister in onDestroy; without it onMainEvent never receives
        // REFRESH_BODY_TEMPERATURE.
        EventBus.getDefault().register(this);
        mDeviceDataController = new DeviceDataController();

        if (SharedPreferencesUtils.getTemperatureIsTip()) { // 是否弹窗提醒
            mMaterialDialog = new MaterialDialog(getActivity())
                    .setTitle(getString(R.string.reminder))
                    .setMessage(getString(R.string.body_temperature_tips))
                    .setNegativeButton(getString(R.string.not_remind_again), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Persisting false means the dialog is not built the next time this
                            // setup runs, while the positive button below only dismisses, so the
                            // reminder returns.
                            SharedPreferencesUtils.setTemperatureIsTip(false);
                            mMaterialDialog.dismiss();
                        }
                    }).setPositiveButton(getString(R.string.my_dialot_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mMaterialDialog.dismiss();
                        }
                    });
            mMaterialDialog.show();
        }

        // Both calls write header views found in onViewCreated, so those views must already be
        // bound when this runs.
        showDataSources();

        reFreshBodyTemperatures();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);

        listView = (ListView) view.findViewById(R.id.listView);

        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_temperature, null);// 列表的头部视图
        llyt_alarm = (LinearLayout) headView.findViewById(R.id.llyt_alarm);
        rlyt_record = (RelativeLayout) headView.findViewById(R.id.rlyt_record);
        rlyt_title = (RelativeLayout) headView.findViewById(R.id.rlyt_title);
        llyt_no_data = (LinearLayout) headView.findViewById(R.id.llyt_no_data);
        llyt_no_tem = (LinearLayout) headView.findViewById(R.id.llyt_no_tem);
        llyt_chart = (LinearLayout) headView.findViewById(R.id.llyt_chart);
        tv_temperature = (TextView) headView.findViewById(R.id.tv_temperature);
        tv_state = (TextView) headView.findViewById(R.id.tv_state);
        tv_last_datetime = (TextView) headView.findViewById(R.id.tv_last_datetime);
        rlyt_temperature = (RelativeLayout) headView.findViewById(R.id.rlyt_temperature);
        tv_datetime = (TextView) headView.findViewById(R.id.tv_datetime);
        tv_test_time1 = (TextView) headView.findViewById(R.id.tv_test_time1);
        tv_test_time2 = (TextView) headView.findViewById(R.id.tv_test_time2);
        tv_high_temperature = (TextView) headView.findViewById(R.id.tv_high_temperature);
        tv_low_temperature = (TextView) headView.findViewById(R.id.tv_low_temperature);
        tv_data_source = (TextView) headView.findViewById(R.id.tv_data_source);
        tv_alarm = (TextView) headView.findViewById(R.id.tv_alarm);

        chart = (LineChartView) headView.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // With automatic calculation off, the library keeps the fixed 30–42 viewport from
        // resetViewport instead of fitting it to each new data set.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(true); // 是否支持缩放
        chart.setZoomType(ZoomType.HORIZONTAL);
        // Horizontal zoom is capped at three times the full viewport width.
        chart.setMaxZoom((float) 3);
        chart.setValueSelectionEnabled(true);
        chart.setScrollEnabled(true); // 是否支持移动
        chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);  // 图表内部滑动手势是否优先级大于父视图

        llyt_alarm.setOnClickListener(this);
        rlyt_record.setOnClickListener(this);

        rlyt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), true, new ChooseDatePopupWindow.OnSaveClickListener() {

                    @Override
                    public void onSave(Date date) {
                        LogUtil.i("wl", "切换日期" + date.toString());
                        // The date is written in a language-dependent pattern that showData parses
                        // back with the same choice, so the two patterns must change together or
                        // parsing the label fails.
                        if (LanguageUtil.isZh(getActivity())) {
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy年MM月dd日"));
                        } else {
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
                        }
                        showData();
                        mDatePopupWindow.dismiss();
                    }
                });
                // Anchored to the host activity's rlyt_content view, so the hosting activity's
                // layout must contain that id.
                mDatePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content), Gravity.TOP | Gravity.LEFT, 0, 0);
            }
        });


        // The summary, chart and controls all live in the list header, so they scroll together
        // with the reading rows.
        listView.addHeaderView(headView);

    }

    /**
     * 数据源
     */
    private void showDataSources() {
        // When no device name is stored, the label keeps whatever text it already had.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
            tv_data_source.setText(getString(R.string.data_source) + SharedPreferencesUtils.getDeviceName());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llyt_alarm:
                // Request code 101 is matched in onActivityResult to refresh the alarm label after
                // the setting screen closes.
                startActivityForResult(new Intent(getActivity(), BodyTemperatureSettingActivity.class), 101);
                break;
            case R.id.rlyt_record:
                startActivity(new Intent(getActivity(), BodyTemperatureRecordActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the label is recomputed whenever the setting screen
        // returns, whether or not anything was saved.
        if (requestCode == 101) {
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留1位小数,不足时以0补足.
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // Worked example: stored index 3 gives 3 x 0.2 = 0.6, plus 37.3 = 37.9, formatted with
            // HALF_UP to one decimal as "37.9℃".
            tv_alarm.setText(decimalFormat.format(MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2) + 37.3) + "℃"); // 预警值 = 37.3 + 档位 x 0.2 ℃
        }
    }

    /**
     * 刷新数据
     */
    private void reFreshBodyTemperatures() {
        // The most recent reading decides which day is shown; when there is none, the previous
        // display is left untouched.
        bodyTemperature = mDeviceDataController.getLastBodyTemperature(getActivity());
        if (bodyTemperature != null) {
            // mDate is set only here, from the latest reading's start time.
            mDate = new Date(bodyTemperature.getStartTime());
            showDataSources();
            if (LanguageUtil.isZh(getActivity())) {
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy年MM月dd日"));
            } else {
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
            }
            showData();
        }
    }

    /**
     * 显示数据、展示对应状态和对应背景
     *
     * @param val
     */
    private void showDataAndState(BodyTemperature val) {
        // With a null reading only the alarm label below is refreshed; the temperature, band and
        // time keep their old text.
        if (val != null) {
            temperature = val.getValue();
            tv_temperature.setText(String.valueOf(temperature));
            // 体温分级 : <35°，35°~35.9°，36°~37.2°，37.3°~38°，38.1°~39°， 39.1~41°，>41°
            if (temperature < 35) { // 冷
                tv_state.setText(getString(R.string.hypothermia));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_low);
            } else if (temperature >= 35 && temperature < 36) { // 偏凉
                tv_state.setText(getString(R.string.low));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_low);
            } else if (temperature >= 36 && temperature < 37.3) { // 正常
                tv_state.setText(getString(R.string.normal2));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_normal);
            } else if (temperature >= 37.3 && temperature < 38.1) { // 低热
                tv_state.setText(getString(R.string.low_fever));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_high);
            } else if (temperature >= 38.1 && temperature < 39.1) { // 中热
                tv_state.setText(getString(R.string.moderate_fever));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_high);
            } else if (temperature >= 39.1 && temperature <= 41) { // 高热
                tv_state.setText(getString(R.string.hyperthermia));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_higher);
            } else {// 超高热
                tv_state.setText(getString(R.string.hyperpyrexia));
                rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_higher);
            }
            // Unlike the day label, this shows the reading's full date and minute.
            tv_last_datetime.setText(DateTool.DateToStr(new Date(val.getStartTime()), "yyyy-MM-dd HH:mm"));
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留1位小数,不足时以0补足.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        tv_alarm.setText(decimalFormat.format(MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2) + 37.3) + "℃"); // 预警值 = 37.3 + 档位 x 0.2 ℃
    }

    /**
     * 显示数据
     */
    private void showData() {
        // A fresh controller is created on every call rather than reusing the one from
        // initEventAndData.
        mDeviceDataController = new DeviceDataController();

        if (LanguageUtil.isZh(getActivity())) {
            // The day to load is taken from the visible date label, not from mDate, so a date
            // chosen in the picker takes effect here.
            bodyTemperatures = mDeviceDataController.getBodyTemperatureByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy年MM月dd日").getTime(), 0);
        } else {
            bodyTemperatures = mDeviceDataController.getBodyTemperatureByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy-MM-dd").getTime(), 0);
        }


        if (bodyTemperatures != null && bodyTemperatures.size() > 0) {
            // The last element of the controller's list is shown as the current reading, and the
            // first and last give the start and end times, so the code relies on the order the
            // controller returns.
            showDataAndState(bodyTemperatures.get(bodyTemperatures.size() - 1));

            // With two or more readings, both the start and end times are set. With exactly one
            // reading, both show that reading's time.
            if (bodyTemperatures != null && bodyTemperatures.size() >= 2) {
                tv_test_time1.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(bodyTemperatures.size() - 1).getStartTime()), "HH:mm:ss"));
            } else if (bodyTemperatures != null && bodyTemperatures.size() >= 1) {
                tv_test_time1.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
            }
            // Sorting a copy keeps bodyTemperatures in its original order, which generateValues
            // uses for the chart's x positions.
            List<BodyTemperature> tem = new ArrayList<>();
            tem.addAll(bodyTemperatures);
            Collections.sort(tem, new BodyTemperatureSortComparator()); // 根据值排序，获取最高最低值
            DecimalFormat decimalFormat = new DecimalFormat("0.0");//保留1位小数,不足时以0补足.
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            // The value-sorted copy supplies the high from its last element and the low from its
            // first; with a single reading both show the same value.
            tv_high_temperature.setText(decimalFormat.format(tem.get(tem.size() - 1).getValue()) + "℃");
            tv_low_temperature.setText(decimalFormat.format(tem.get(0).getValue()) + "℃");

            // Order matters: generateValues fills the table and point count that generateData
            // reads, and resetViewport then sizes the view for the data just set.
            generateValues();
            generateData();

            resetViewport();

            // The list gets its own copy sorted with the time comparator, independent of the
            // chart's order.
            List<BodyTemperature> tests = new ArrayList<>();
            tests.clear();
            tests.addAll(bodyTemperatures);
            Collections.sort(tests, new BodyTemperatureTimesSortComparator()); // 根据时间排序
            adapter = new TemperatureListAdapter(tests, getActivity());
            listView.setAdapter(adapter);

            llyt_no_tem.setVisibility(View.GONE);
            llyt_chart.setVisibility(View.VISIBLE);

        } else {
            // With no readings the last-time label falls back to the chosen day's text and the
            // range labels show a whole day.
            tv_last_datetime.setText(tv_datetime.getText().toString());

            tv_test_time1.setText("00:00");
            tv_test_time2.setText("24:00");
            tv_high_temperature.setText("--");
            tv_low_temperature.setText("--");
            tv_temperature.setText("--");
            tv_state.setText("");

            List<BodyTemperature> tests = new ArrayList<>();
            adapter = new TemperatureListAdapter(tests, getActivity());
            listView.setAdapter(adapter);

            // The no-data panel replaces the chart; the chart's data is not rebuilt on this path.
            llyt_no_tem.setVisibility(View.VISIBLE);
            llyt_chart.setVisibility(View.GONE);
            rlyt_temperature.setBackgroundResource(R.mipmap.data_tem_img_normal);
        }


    }

    /**
     * 重置图表视口
     */
    private void resetViewport() {
        if (bodyTemperatures != null && bodyTemperatures.size() > 0) {
            List<BodyTemperature> tem = new ArrayList<>();
            tem.addAll(bodyTemperatures);
            Collections.sort(tem, new BodyTemperatureSortComparator()); // 根据值排序

            // Viewport height range (30,42), width at least 10 points
            final Viewport v = new Viewport(chart.getMaximumViewport());
            // The vertical range is fixed at 30 to 42 degrees whatever the readings are.
            v.bottom = 30;
            v.top = 42;
            v.left = 0;
            // At least ten x units are shown: 4 readings give a width of 0 to 10 with points at x
            // 0 to 3, while 15 readings give 0 to 15.
            v.right = bodyTemperatures.size() < 10 ? 10 : bodyTemperatures.size();
            // 设置图表视口
            chart.setMaximumViewport(v);
            // Setting both maximum and current viewport starts the chart fully zoomed out and
            // stops scrolling past the data range.
            chart.setCurrentViewport(v);
        }
    }

    /**
     * 生成数据
     */
    private void generateValues() {
        if (bodyTemperatures != null && bodyTemperatures.size() > 0) {
            // 设置数据点数等于 bodyTemperatures.size()
            numberOfPoints = bodyTemperatures.size();
            // 生成所有的折线，等于2（体表温度，核心温度）
            randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
            for (int i = 0; i < maxNumberOfLines; ++i) {
                for (int j = 0; j < numberOfPoints; ++j) {
                    if (i == 0) {
                        if (j < bodyTemperatures.size()) {
                            // Row 0 uses the same value shown as the main temperature; row 1 below
                            // uses the surface temperature of the same reading.
                            randomNumbersTab[i][j] = (float) bodyTemperatures.get(j).getValue();
                        } else {
                            randomNumbersTab[i][j] = 0f;
                        }
                    } else if (i == 1) {
                        if (j < bodyTemperatures.size()) {
                            randomNumbersTab[i][j] = (float) bodyTemperatures.get(j).getSurfaceTemperature();
                        } else {
                            randomNumbersTab[i][j] = 0f;
                        }
                    }

                }
            }
        }
    }

    /**
     * 生成图表的数据
     */
    private void generateData() {

        // With no readings the chart data is cleared instead of rebuilt.
        if (bodyTemperatures != null && bodyTemperatures.size() > 0) {

            List<Line> lines = new ArrayList<Line>();
            for (int i = 0; i < numberOfLines; ++i) {

                List<PointValue> values = new ArrayList<PointValue>();
                Line line = new Line(values);
                if (i == 0) { // 高亮显示超出预警值的点
                    for (int j = 0; j < numberOfPoints; ++j) {
                        // A point at or above the alarm threshold gets a label and a dot. With
                        // index 2 the threshold is 37.7, so 37.8 is marked while 37.5 is drawn
                        // only as part of the line.
                        PointValue pv = new PointValue(j, randomNumbersTab[i][j]);
                        // 设置预警设置的值的高亮
                        if (randomNumbersTab[i][j] >= (MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2) + 37.3)) {
                            pv.setHasLabel(true);
                            pv.setHasPoint(true);
                            values.add(pv);
                        } else {
                            pv.setHasLabel(false);
                            pv.setHasPoint(false);
                            values.add(pv);
                        }

                    }
                    line.setColor(Color.parseColor("#59D0A2"));
                } else if (i == 1) {
                    for (int j = 0; j < numberOfPoints; ++j) {
                        // The surface line never shows labels or dots on its points.
                        PointValue pv = new PointValue(j, randomNumbersTab[i][j]);
                        pv.setHasLabel(false);
                        pv.setHasPoint(false);
                        values.add(pv);

                    }
                    line.setColor(Color.parseColor("#42E3EC"));
                }


                // Labels print one decimal place, matching the header's "0.0" formatting.
                line.setFormatter(new SimpleLineChartValueFormatter(1)); // 设置曲线上标注文本保留小数点后几位
                line.setStrokeWidth(1);
                line.setShape(shape); // 形状
                line.setCubic(isCubic); // 贝塞尔曲线
                line.setFilled(isFilled); // 折线下面是否填充
                // Line-level labels and points are turned on here, and the per-point flags set
                // above decide which points actually show them.
                line.setHasLabels(hasLabels); // 折线点位上显示数字
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines); // 折线
                line.setHasPoints(hasPoints); // 折线点位
                line.setPointRadius(4);
                line.setHasGradientToTransparent(hasGradientToTransparent); // true - 折线填充色逐渐透明， false - 折线填充色保持一种色

                // pointsHaveDifferentColor is never set in this class, so this fixed point color
                // is the one used.
                line.setPointColor(Color.parseColor("#FF5B5B"));
                if (pointsHaveDifferentColor) {
                    line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                }
                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                List<AxisValue> axisValues = new ArrayList<>();
                List<AxisValue> yAxisValues = new ArrayList<>();
                for (int i = 0; i < numberOfPoints; i++) {
                    yAxisValues.add(new AxisValue(i).setLabel(String.valueOf(randomNumbersTab[0][i])));
                }

                Axis axisX = new Axis(axisValues);
                // The y axis keeps library-generated values with grid lines; no x axis is
                // attached, so no time labels appear below the chart.
                Axis axisY = new Axis().setHasLines(true);
                //设置坐标轴颜色
                axisY.setTextColor(Color.parseColor("#BDBDBD"));
                axisY.setLineColor(Color.parseColor("#EBEBEB"));
                axisX.setMaxLabelChars(5); //设置最多的字符数
                axisY.setMaxLabelChars(3);
                if (hasAxesNames) {
                    axisX.setName("Axis X");
                    axisY.setName("Axis Y");
                }
                data.setAxisXBottom(null);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }

            // A negative infinite base value makes the filled area under each line reach the
            // bottom of the visible range instead of stopping at zero.
            data.setBaseValue(Float.NEGATIVE_INFINITY);
            chart.setLineChartData(data);
        } else {
            chart.setLineChartData(null);
        }


    }

    /**
     * Both callbacks are empty, so selecting a point changes no fragment state.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }

    }

    /**
     * Delivered on the main thread, so the view updates made by reFreshBodyTemperatures run there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        LogUtil.i("wl", "-------onMainEvent--DataFragment---" + event.key);
        switch (event.key) {
            // REFRESH_BODY_TEMPERATURE reloads the latest reading and its day.
            case MainEvent.REFRESH_BODY_TEMPERATURE:
                reFreshBodyTemperatures(); // 刷新数据
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in initEventAndData so no further events reach this fragment.
        EventBus.getDefault().unregister(this);
    }

}
