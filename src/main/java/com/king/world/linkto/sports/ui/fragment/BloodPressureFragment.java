/*
 * Shows blood pressure on one screen: the newest systolic and diastolic values as text, on two arc
 * gauges and as a marker along a level bar, plus the first and last test times of a day and a
 * two-line chart of that day's readings. Startup (initEventAndData) and pull-to-refresh (via
 * reFresh) both go through showData(), which begins from the newest stored reading. Picking a date
 * in the popup goes through showData(Date), which uses the chosen day's readings. Both paths fill
 * mBloodPressures and then call generateValues, generateData and resetViewport in that order,
 * because each step reads state the one before it set. The text in tv_datetime is both displayed
 * and parsed back to get the query day and the time handed to the record screen.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.system.widget.BloodColorArcProgressBar;
import com.garsavan.library.system.widget.ColorArcProgressBar;
import com.garsavan.library.utils.DisplayUtil;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodPressureRecordActivity;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.LanguageUtil;
import com.king.world.linkto.sports.utils.MyBigDecimal;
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

public class BloodPressureFragment extends BaseFragment {

    /**
     * Reading whose values fill the number text, the gauges and the level marker: the newest one
     * overall in showData(), or the last one of the chosen day in showData(Date).
     */
    private BloodPressure mBloodPressure;
    /**
     * Readings of the displayed day. generateValues, generateData and resetViewport do nothing, or
     * clear the chart, when this is null or empty.
     */
    private List<BloodPressure> mBloodPressures;
    private Date mDate; //显示中间的日期
    private TextView tv_datetime; //日期
    private TextView tv_data_source; //数据来源
    private TextView tv_blood_high; //收缩压
    private TextView tv_blood_low; //舒张压
    private TextView tv_high_pressure; //收缩压
    private TextView tv_low_pressure; //舒张压
    private TextView tv_last_datetime; //最近测量日期
    private ImageView iv_level; //标志位置

    private LinearLayout llyt_level;
    private ColorArcProgressBar bar1; //收缩压仪表盘
    private BloodColorArcProgressBar bar2; //舒张压仪表盘


    private LineChartView chart;
    private LineChartData data;

    /**
     * Only two lines are drawn: index 0 is systolic and index 1 is diastolic.
     */
    private int numberOfLines = 2;//统计线
    private int maxNumberOfLines = 2;//统计线
    /**
     * Replaced with the day's reading count by generateValues. generateData then uses it as the
     * number of points per line.
     */
    private int numberOfPoints = 7;//统计点
    private boolean hasAxes = true;//线轴
    private boolean hasAxesNames = false;//线轴名
    private boolean hasLines = true;//是否绘制线
    private boolean hasPoints = true;//是否绘制点
    private ValueShape shape = ValueShape.CIRCLE;//|DIAMOND|SQUARE|CIRCLE
    private boolean isFilled = true;//线下阴影
    private boolean hasLabels = true;//是否显示label
    private boolean isCubic = false;//是否绘制圆滑曲线
    private boolean hasLabelForSelected = false;//是否显示被选中点的label
    private boolean pointsHaveDifferentColor;//点不同颜色
    private boolean hasGradientToTransparent = true;//是否渐变透明

    /**
     * Chart values, one row per line: row 0 holds systolic and row 1 holds diastolic, column j
     * being the j-th reading. generateValues rebuilds it at the day's size.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    private DeviceDataController mDeviceDataController;

    private LinearLayout llyt_no_data; //无数据
    private MyScrollView scrollView;
    private RelativeLayout rlyt_title;
    private RelativeLayout rlyt_record;
    private TextView tv_test_time1;
    private TextView tv_test_time2;
    private RefreshLayout mRefreshLayout;
    //日期选择
    private ChooseDatePopupWindow mDatePopupWindow;
    //血压最高和最低
    private boolean isMaxHeart = false;
    private boolean isMinHeart = false;
    private int maxHr = 0; //最高值
    private int minHr = 0; //最低值



    /**
     * Factory that attaches an empty arguments bundle. No arguments are read back in this class.
     */
    public static BloodPressureFragment newInstance() {
        Bundle args = new Bundle();
        BloodPressureFragment fragment = new BloodPressureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blood_pressure;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view lookups must run before initEventAndData. Every display method writes into
        // these fields.
        super.onViewCreated(view, savedInstanceState);
        tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
        tv_data_source = (TextView) view.findViewById(R.id.tv_data_source);
        tv_blood_high = (TextView) view.findViewById(R.id.tv_blood_high);
        tv_blood_low = (TextView) view.findViewById(R.id.tv_blood_low);
        tv_high_pressure = (TextView) view.findViewById(R.id.tv_high_pressure);
        tv_low_pressure = (TextView) view.findViewById(R.id.tv_low_pressure);
        iv_level = (ImageView) view.findViewById(R.id.iv_level);
        tv_last_datetime = (TextView) view.findViewById(R.id.tv_last_datetime);
        llyt_level = (LinearLayout) view.findViewById(R.id.llyt_level);

        bar1 = (ColorArcProgressBar) view.findViewById(R.id.bar1);
        bar2 = (BloodColorArcProgressBar) view.findViewById(R.id.bar2);


        scrollView = (MyScrollView) view.findViewById(R.id.scrollView);
        llyt_no_data = (LinearLayout) view.findViewById(R.id.llyt_no_data);
        chart = (LineChartView) view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // disable viewport recalculations
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);

        tv_test_time1 = (TextView) view.findViewById(R.id.tv_test_time1);
        tv_test_time2 = (TextView) view.findViewById(R.id.tv_test_time2);
        rlyt_record = (RelativeLayout) view.findViewById(R.id.rlyt_record);
        rlyt_title = (RelativeLayout) view.findViewById(R.id.rlyt_title);
        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used. The load-more listener below is empty.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reFreshData();
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {

            }
        });

        // Pull-to-refresh is allowed only while the scroll view is at its top, so a downward drag
        // elsewhere scrolls the content instead of starting a refresh.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                mRefreshLayout.setEnableRefresh(scrollView.getScrollY() == 0);
            }
        });

        // Opens the record screen for the day shown in tv_datetime. The text is parsed back with
        // the same pattern used to write it, Chinese or dash format, and the result is passed as
        // "times" in milliseconds.
        rlyt_record.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BloodPressureRecordActivity.class);
                if (LanguageUtil.isZh(getActivity())) {
                    //语言为中文
                    long times = DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy年MM月dd日").getTime();
                    intent.putExtra("times", times);
                } else {
                    //语言不为中文
                    long times = DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy-MM-dd").getTime();
                    intent.putExtra("times", times);
                }
                startActivity(intent);
            }

        });


        // Tapping the title opens a date picker. On save, tv_datetime is rewritten first and
        // showData(date) then loads that day, so the record screen later opens on the picked day.
        rlyt_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is stored in the field before it can call back, so the dismiss inside
                // onSave reaches this same instance.
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), true, new ChooseDatePopupWindow.OnSaveClickListener() {

                    @Override
                    public void onSave(Date date) {
                        LogUtil.i("wl", "切换日期" + date.toString());
                        if (LanguageUtil.isZh(getActivity())) {
                            //语言为中文
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy年MM月dd日"));
                        } else {
                            //语言不为中文
                            tv_datetime.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
                        }
                        showData(date);
                        mDatePopupWindow.dismiss();
                    }
                });
                // Anchored at the top left of the activity's rlyt_content view.
                mDatePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content),
                        Gravity.TOP | Gravity.LEFT, 0, 0);
            }
        });


    }

    @Override
    protected void initEventAndData() {
        // First load: the source label, then the newest reading and its day.
        showDataSources();
        showData();
    }

    /**
     * Sets the source label only when a device name is stored. Otherwise the view keeps whatever
     * text it already has.
     */
    private void showDataSources() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
            tv_data_source.setText(getString(R.string.data_source) + SharedPreferencesUtils.getDeviceName());
        }

    }

    /**
     * 显示数据
     */
    private void showData() {
        // A new controller is made on each call; no controller state carries over between loads.
        mDeviceDataController = new DeviceDataController();
        mBloodPressure = mDeviceDataController.getLastBloodPressure(getActivity());
        // A null result means there are no readings, and the else branch shows the no-data view
        // under today's date.
        if (mBloodPressure != null) {
            //显示最近的数据
            tv_blood_high.setText(String.valueOf(mBloodPressure.getSbp()));
            tv_blood_low.setText(String.valueOf(mBloodPressure.getDbp()));
            tv_high_pressure.setText(String.valueOf(mBloodPressure.getSbp()));
            tv_low_pressure.setText(String.valueOf(mBloodPressure.getDbp()));
            //刷新仪表盘
            bar1.setCurrentValues(mBloodPressure.getSbp());
            bar2.setCurrentValues(mBloodPressure.getDbp());

            //移动位置
            double count1 = 0;//移动距离，收缩压（或舒张压）偏近或远于中间值
            double count2 = 0;

            int leve1 = 0;//收缩压级别
            int leve2 = 0;//舒张压级别

            // Copies iv_level's current layout parameters so its size is kept and only the left
            // margin changes below.
            ViewGroup.MarginLayoutParams ll = new ViewGroup.MarginLayoutParams(iv_level.getLayoutParams()); // 取控件iv_level当前的布局参数
            // Each pressure is placed in one of five bands, and count is how far the value sits
            // below the band's upper end, as a share of a span. Example: systolic 120 is under
            // 140, so level 2 and count (140-120)/40 = 0.5. Systolic above 250 or diastolic above
            // 120 matches no band and leaves level and count at 0.
            if (mBloodPressure.getSbp() < 90) {//收缩压值范围
                count1 = MyBigDecimal.div(90 - mBloodPressure.getSbp(), 20d, 2);
                leve1 = 1;
            } else if (mBloodPressure.getSbp() < 140) {
                count1 = MyBigDecimal.div(140 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 2;
            } else if (mBloodPressure.getSbp() < 160) {
                count1 = MyBigDecimal.div(160 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 3;
            } else if (mBloodPressure.getSbp() < 180) {
                count1 = MyBigDecimal.div(180 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 4;
            } else if (mBloodPressure.getSbp() <= 250) {
                count1 = MyBigDecimal.div(250 - mBloodPressure.getSbp(), 70d, 2);
                leve1 = 5;
            }

            // Diastolic bands end at 60, 90, 100, 110 and 120. Example: diastolic 80 is under 90,
            // so level 2 and count (90-80)/30, about 0.33.
            if (mBloodPressure.getDbp() < 60) {//舒张压值范围
                count2 = MyBigDecimal.div(60 - mBloodPressure.getDbp(), 20d, 2);
                leve2 = 1;
            } else if (mBloodPressure.getDbp() < 90) {
                count2 = MyBigDecimal.div(90 - mBloodPressure.getDbp(), 30d, 2);
                leve2 = 2;
            } else if (mBloodPressure.getDbp() < 100) {
                count2 = MyBigDecimal.div(100 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 3;
            } else if (mBloodPressure.getDbp() < 110) {
                count2 = MyBigDecimal.div(110 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 4;
            } else if (mBloodPressure.getDbp() <= 120) {
                count2 = MyBigDecimal.div(120 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 5;
            }
            // The higher level decides the marker position, and on a tie the diastolic values are
            // used. Since 305*0.2 is 61, the margin is 61*(level - count) dp. For 120/80 both
            // levels are 2, so the margin is 61*(2 - 0.33), about 101.9 dp.
            if (leve1 > leve2) {
                ll.setMargins(DisplayUtil.dip2px(getActivity(), (float) (leve1 * 305 * 0.2f - count1 * 61)), 0, 0, 0);
            } else {
                ll.setMargins(DisplayUtil.dip2px(getActivity(), (float) (leve2 * 305 * 0.2f - count2 * 61)), 0, 0, 0);
            }

            // Wrapped as LinearLayout parameters, which carry the left margin computed above.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ll);
            iv_level.setLayoutParams(layoutParams);


            // The displayed day comes from the newest reading, not from today's date.
            mDate = new Date(mBloodPressure.getStartTime());
            if (LanguageUtil.isZh(getActivity())) {
                //语言为中文
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy年MM月dd日"));
            } else {
                //语言不为中文
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
            }

            //最近测量日期
            tv_last_datetime.setText(getString(R.string.last_test_date) + DateTool.DateToStr(new Date(mBloodPressure.getStartTime()), "yyyy-MM-dd HH:mm"));
            //获取一天的血压数据
            if (LanguageUtil.isZh(getActivity())) {
                //语言为中文
                mBloodPressures = mDeviceDataController.getBloodPressuresByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy年MM月dd日").getTime(), 0);
            } else {
                //语言不为中文
                mBloodPressures = mDeviceDataController.getBloodPressuresByDay(getActivity(), DateTool.StrToDate(tv_datetime.getText().toString(), "yyyy-MM-dd").getTime(), 0);
            }


            // With two or more readings, the first and last readings of the day give the two test
            // times. With a single reading, both show that reading's time.
            if (mBloodPressures != null && mBloodPressures.size() >= 2) {//连续测量，两次测量时间
                // Two or more readings: first and last list entries give the two test times.
                tv_test_time1.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(mBloodPressures.get(mBloodPressures.size() - 1).getStartTime()), "HH:mm:ss"));
            } else if (mBloodPressures != null && mBloodPressures.size() == 1) {
                //一次测量
                tv_test_time1.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
                // A single reading fills both time slots. With no readings for the day, the
                // previous times stay as they were.
                tv_test_time2.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
            }

            // generateValues must run before generateData, which reads randomNumbersTab and
            // numberOfPoints.
            generateValues();

            generateData();

            // Modify the viewport directly.
            resetViewport();
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            mDate = new Date();
            if (LanguageUtil.isZh(getActivity())) {
                //语言为中文
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy年MM月dd日"));
            } else {
                //语言不为中文
                tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
            }

            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }

        // Ends the refresh spinner on both branches, whether or not data was found.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    /**
     * 显示所选日期的数据
     */
    private void showData(Date date) {
        // Loads all readings of the given day. tv_datetime and mDate are not changed here, so the
        // caller sets the date text.
        mDeviceDataController = new DeviceDataController();
        mBloodPressures = mDeviceDataController.getBloodPressuresByDay(getActivity(), date.getTime(), 0);
        if (mBloodPressures != null && mBloodPressures.size() > 0) {
            // The last entry of the day's list is used as the displayed reading.
            mBloodPressure = mBloodPressures.get(mBloodPressures.size() - 1);
            tv_blood_high.setText(String.valueOf(mBloodPressure.getSbp()));
            tv_blood_low.setText(String.valueOf(mBloodPressure.getDbp()));
            tv_high_pressure.setText(String.valueOf(mBloodPressure.getSbp()));
            tv_low_pressure.setText(String.valueOf(mBloodPressure.getDbp()));
            //刷新仪表盘
            bar1.setCurrentValues(mBloodPressure.getSbp());
            bar2.setCurrentValues(mBloodPressure.getDbp());

            //移动位置
            double count1 = 0;//移动距离，收缩压（或舒张压）偏近或远于中间值
            double count2 = 0;

            int leve1 = 0;//收缩压级别
            int leve2 = 0;//舒张压级别

            // Same band and marker arithmetic as in showData(); see the worked example there.
            ViewGroup.MarginLayoutParams ll = new ViewGroup.MarginLayoutParams(iv_level.getLayoutParams()); // 取控件iv_level当前的布局参数
            if (mBloodPressure.getSbp() < 90) {//收缩压值范围
                count1 = MyBigDecimal.div(90 - mBloodPressure.getSbp(), 20d, 2);
                leve1 = 1;
            } else if (mBloodPressure.getSbp() < 140) {
                count1 = MyBigDecimal.div(140 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 2;
            } else if (mBloodPressure.getSbp() < 160) {
                count1 = MyBigDecimal.div(160 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 3;
            } else if (mBloodPressure.getSbp() < 180) {
                count1 = MyBigDecimal.div(180 - mBloodPressure.getSbp(), 40d, 2);
                leve1 = 4;
            } else if (mBloodPressure.getSbp() <= 250) {
                count1 = MyBigDecimal.div(250 - mBloodPressure.getSbp(), 70d, 2);
                leve1 = 5;
            }

            if (mBloodPressure.getDbp() < 60) {//舒张压值范围
                count2 = MyBigDecimal.div(60 - mBloodPressure.getDbp(), 20d, 2);
                leve2 = 1;
            } else if (mBloodPressure.getDbp() < 90) {
                count2 = MyBigDecimal.div(90 - mBloodPressure.getDbp(), 30d, 2);
                leve2 = 2;
            } else if (mBloodPressure.getDbp() < 100) {
                count2 = MyBigDecimal.div(100 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 3;
            } else if (mBloodPressure.getDbp() < 110) {
                count2 = MyBigDecimal.div(110 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 4;
            } else if (mBloodPressure.getDbp() <= 120) {
                count2 = MyBigDecimal.div(120 - mBloodPressure.getDbp(), 10d, 2);
                leve2 = 5;
            }
            if (leve1 > leve2) {
                ll.setMargins(DisplayUtil.dip2px(getActivity(), (float) (leve1 * 305 * 0.2f - count1 * 61)), 0, 0, 0);
            } else {
                ll.setMargins(DisplayUtil.dip2px(getActivity(), (float) (leve2 * 305 * 0.2f - count2 * 61)), 0, 0, 0);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ll);
            iv_level.setLayoutParams(layoutParams);

            //最近测量日期
            tv_last_datetime.setText(getString(R.string.last_test_date) + DateTool.DateToStr(new Date(mBloodPressure.getStartTime()), "yyyy-MM-dd HH:mm"));

            if (mBloodPressures != null && mBloodPressures.size() >= 2) {//连续测量，两次测量时间
                tv_test_time1.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(mBloodPressures.get(mBloodPressures.size() - 1).getStartTime()), "HH:mm:ss"));
            } else if (mBloodPressures != null && mBloodPressures.size() == 1) {
                //一次测量
                tv_test_time1.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
                tv_test_time2.setText(DateTool.DateToStr(new Date(mBloodPressures.get(0).getStartTime()), "HH:mm:ss"));
            }


            generateValues();

            generateData();

            // Modify the viewport directly.
            resetViewport();
            // Readings found: hide the empty view and show the content.
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            // No readings for the picked day. The number text, gauges and chart keep their
            // previous contents and are hidden behind the no-data view.
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        // Stops the refresh and load-more indicators in both branches.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    /**
     * 下拉刷新数据
     */
    private void reFreshData() {
        // Pull-to-refresh target. It always returns to the newest data, not to a picked date.
        reFresh();
    }


    /**
     * Point selection is wired to the chart, but both callbacks do nothing, so touching a point
     * has no effect.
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
     * 手动更新
     */

    public void reFresh() {
        // Sets today's date first. showData() then replaces it with the newest reading's day when
        // a reading exists, so today stays shown only when there is no data.
        mDate = new Date();
        if (LanguageUtil.isZh(getActivity())) {
            //语言为中文
            tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy年MM月dd日"));
        } else {
            //语言不为中文
            tv_datetime.setText(DateTool.DateToStr(mDate, "yyyy-MM-dd"));
        }
        showDataSources();
        showData();
    }


    /**
     * Fixes the chart to values 40 to 200 and x from 0 to the reading count, but at least 10.
     * Example: 4 readings give a right edge of 10, leaving the points on the left; 15 readings
     * give 15. It must run after generateData, because it starts from the chart's current maximum
     * viewport.
     */
    private void resetViewport() {
        if (mBloodPressures != null && mBloodPressures.size() > 0) {
            // Set viewport height range to (40,200)
            final Viewport v = new Viewport(chart.getMaximumViewport());

            v.bottom = 40;
            v.top = 200;
            v.left = 0;
            // Points sit at x = 0 to size-1, so the last point lies just inside this edge.
            v.right = mBloodPressures.size() < 10 ? 10 : mBloodPressures.size();
            chart.setMaximumViewport(v);
            chart.setCurrentViewport(v);
        }

    }

    /**
     * Copies the day's systolic values into row 0 and the diastolic values into row 1 of a newly
     * sized table. When there are no readings, the old table and point count are left as they are.
     */
    private void generateValues() {
        if (mBloodPressures != null && mBloodPressures.size() > 0) {
            numberOfPoints = mBloodPressures.size();
            randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

            for (int i = 0; i < maxNumberOfLines; ++i) {
                for (int j = 0; j < numberOfPoints; ++j) {
                    if (i == 0) {
                        if (j < mBloodPressures.size()) {
                            //收缩压
                            randomNumbersTab[i][j] = mBloodPressures.get(j).getSbp();
                        } else {
                            randomNumbersTab[i][j] = 0f;
                        }
                    } else if (i == 1) {
                        if (j < mBloodPressures.size()) {
                            //舒张压
                            randomNumbersTab[i][j] = mBloodPressures.get(j).getDbp();
                        } else {
                            randomNumbersTab[i][j] = 0f;
                        }

                    }


                }
            }
        }

    }

    /**
     * Builds two lines from randomNumbersTab, each with a fixed color, the shared style flags
     * above, fill to the bottom and only a left value axis, and sets them on the chart. With no
     * readings it sets null data, which clears the chart.
     */
    private void generateData() {
        if (mBloodPressures != null && mBloodPressures.size() > 0) {
            List<Line> lines = new ArrayList<>();
            for (int i = 0; i < numberOfLines; ++i) {

                List<PointValue> values = new ArrayList<>();
                Line line = new Line(values);

                if (i == 0) {
                    for (int j = 0; j < numberOfPoints; ++j) {
                        PointValue value = new PointValue(j, randomNumbersTab[i][j]);

                        //超过12个点时则不显示点标记
                        if (numberOfPoints > 12) {
                            value.setHasLabel(false);
                            value.setHasPoint(false);
                        } else {
                            value.setHasLabel(false);
                            value.setHasPoint(true);
                        }
                        values.add(value);
                    }
                    line.setColor(Color.parseColor("#FFA14A"));
                } else if (i == 1) {
                    for (int j = 0; j < numberOfPoints; ++j) {
                        PointValue value = new PointValue(j, randomNumbersTab[i][j]);

                        if (numberOfPoints > 12) {
                            value.setHasLabel(false);
                            value.setHasPoint(false);
                        } else {
                            value.setHasLabel(false);
                            value.setHasPoint(true);
                        }
                        values.add(value);
                    }
                    line.setColor(Color.parseColor("#00BBFF"));
                }


                line.setStrokeWidth(1);
                line.setShape(shape);
                line.setCubic(isCubic);
                line.setFilled(isFilled);
                line.setHasLabels(hasLabels);
                line.setHasLabelsOnlyForSelected(hasLabelForSelected);
                line.setHasLines(hasLines);
                line.setHasPoints(hasPoints);
                line.setPointRadius(4);
                line.setHasGradientToTransparent(hasGradientToTransparent);
                // This flag has no initializer, so it is false and the library color set is not
                // applied unless the field is set elsewhere.
                if (pointsHaveDifferentColor) {
                    line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
                }
                lines.add(line);
            }

            data = new LineChartData(lines);

            if (hasAxes) {
                List<AxisValue> axisXValues = new ArrayList<>();
                List values2 = new ArrayList();
                // Builds five labels 40, 80, 120, 160 and 200 in values2. They are not attached to
                // either axis, and the Y axis takes its labels from the chart.
                for (int a = 0; a < 5; a++) {
                    AxisValue value = new AxisValue(a);
                    values2.add(value.setLabel(String.valueOf((a + 1) * 40)));
                }
                Axis axisX = new Axis(axisXValues);
                Axis axisY = new Axis().setHasLines(true);
                axisY.setTextColor(Color.parseColor("#BDBDBD"));
                axisY.setLineColor(Color.parseColor("#EBEBEB"));
                axisX.setMaxLabelChars(5);
                axisY.setMaxLabelChars(3);
                if (hasAxesNames) {
                    axisX.setName("Axis X");
                    axisY.setName("Axis Y");
                }
                // The bottom axis is removed, so only the left value axis with grid lines is
                // drawn.
                data.setAxisXBottom(null);
                data.setAxisYLeft(axisY);
            } else {
                data.setAxisXBottom(null);
                data.setAxisYLeft(null);
            }


            // A base value of negative infinity makes the fill under each line reach the bottom of
            // the viewport, not a fixed value.
            data.setBaseValue(Float.NEGATIVE_INFINITY);
            chart.setLineChartData(data);
        } else {
            chart.setLineChartData(null);
        }

    }


}
