/*
 * Shows a day of heart-rate readings from the watch as a summary of the latest reading, a line
 * chart inside the list header, and a list of readings. Stored data comes from
 * DeviceDataController as two channels, "1" and "2". Channel 1 supplies the latest-reading summary
 * and the paging flag. Channel 2 fills both the list (bpmDatas) and the chart series
 * (bpmChatDatas); the chart series feeds generateValues, then generateData, then resetViewport, in
 * that order. Pulling to refresh asks the connected device to sync and reloads stored data when no
 * device is connected, and a MainEvent can also trigger a reload.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.interfaces.ThreadManager;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.adapter.HeartRateListAdapter;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.WeatherEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;
import com.king.world.linkto.sports.view.MyListView;
import com.mediatek.wearable.WearableManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 心率
 */
public class HeartRateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Handles two messages: 1 ends the pull-refresh spinner, and 2 shows data loaded by the
     * background initData().
     */
    private MyHandler myHandler = new MyHandler(this);
    private RelativeLayout rlyt_choose_date;
    private LinearLayout llyt_content;
    private TextView tv_date;
    private MyListView listView;
    private TextView tv_test_time1;
    private TextView tv_test_time2;
    private TextView tv_data_source;
    private LineChartView chart;
    private LineChartData data;

    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 7;
    /**
     * Chart Y values, with one row per line and one column per point; generateValues replaces it
     * with a table sized to the current series.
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
    private boolean hasGradientToTransparent = true;
    private TextView tv_more_record;
    private TextView tv_datetime;
    private TextView tv_bpm;
    private HeartRateListAdapter adapter;
    /**
     * cPage is the page counter for load-more: reFresh resets it to 1 and loadMore increases it.
     */
    private int pPage = 0;
    private int cPage = 1;
    /**
     * bpmChatDatas is the chart series, a reversed copy of channel 2; bpmDatas is the list handed
     * to the adapter, which the code clears and refills in place before calling
     * notifyDataSetChanged.
     */
    private List<HeartRateData.BpmData> bpmChatDatas;
    private List<HeartRateData.BpmData> bpmDatas;
    private int sort = 2;
    private ChooseDatePopupWindow mDatePopupWindow;
    /**
     * Written on a worker thread by initData() and read by the handler when message 2 arrives.
     */
    private HeartRateData heartRateData;
    private HeartRateData heartRateData2;
    private RelativeLayout rlyt_title;
    private LinearLayout llyt_no_heart_rate;
    /**
     * Set in showData when channel 1 reports getsPage() greater than getcPage(); loadMore only
     * advances a page while this is true.
     */
    private boolean hasMore;
    private ImageView iv_record;
    private RefreshLayout mRefreshLayout;
    private boolean isMaxHeart = false; //这只是为了在线图上显示心率最高和最低点标识的开关
    private boolean isMinHeart = false;
    /**
     * Lowest and highest bpm of the last channel 2 series, worked out in showData; while either
     * one is 0, generateData labels no points.
     */
    private int maxHr = 0;
    private int minHr = 0;

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static HeartRateFragment newInstance() {
        Bundle args = new Bundle();

        HeartRateFragment fragment = new HeartRateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_heart_rate;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so the check keeps a second
        // onViewCreated from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        bpmDatas = new ArrayList<>();
        rlyt_choose_date = (RelativeLayout) view.findViewById(R.id.rlyt_choose_date);
        llyt_content = (LinearLayout) view.findViewById(R.id.llyt_content);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        listView = (MyListView) view.findViewById(R.id.listView);

        // The header is inflated with no parent and then added to the list, so its child views are
        // looked up on header rather than on view.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_heart_rate, null);

        llyt_no_heart_rate = (LinearLayout) header.findViewById(R.id.llyt_no_heart_rate);
        rlyt_title = (RelativeLayout) header.findViewById(R.id.rlyt_title);
        tv_test_time1 = (TextView) header.findViewById(R.id.tv_test_time1);
        tv_test_time2 = (TextView) header.findViewById(R.id.tv_test_time2);
        tv_data_source = (TextView) header.findViewById(R.id.tv_data_source);
        chart = (LineChartView) header.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // Automatic viewport calculation is switched off, so the fixed ranges set in resetViewport
        // stay in place; zooming is also switched off.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);
        listView.addHeaderView(header);
        adapter = new HeartRateListAdapter(bpmDatas, getActivity());
        listView.setAdapter(adapter);
        tv_date.setText(DateTool.DateToStr(new Date(), "yyyy-MM-dd"));

        tv_more_record = (TextView) view.findViewById(R.id.tv_more_record);
        tv_datetime = (TextView) view.findViewById(R.id.tv_datetime);
        tv_bpm = (TextView) view.findViewById(R.id.tv_bpm);

        listView.setOnFlingListener(new MyListView.OnFlingListener() {
            @Override
            public void onLeftFling() {
            }

            @Override
            public void onRightFling() {
            }
        });

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Pull-up loading is switched off here, so the load-more listener below stays idle unless
        // loading is switched back on.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // reFreshData may only send a sync request to the device; message 1 closes the
                // spinner after 10 s if nothing has closed it before then.
                reFreshData();
                myHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                loadMore();
            }
        });
        rlyt_choose_date.setOnClickListener(this);
    }

    /**
     * Loads today's stored readings synchronously through initData(Date).
     */
    @Override
    protected void initEventAndData() {
        initData(new Date());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 刷新历史数据
     */
    public void reFresh() {
        isMaxHeart = false;
        isMinHeart = false;
        bpmDatas.clear();
        adapter.notifyDataSetChanged();
        cPage = 1;
        initData(new Date());
    }

    /**
     * 上拉加载
     */
    private void loadMore() {
        // With no further page, the load-more indicator is closed at once so it does not keep
        // spinning.
        if (hasMore) {
            cPage++;
            initData();
        } else {
            mRefreshLayout.finishLoadmore();
        }
    }

    /**
     * 获取本地最后一天历史心率
     */
    private void initData() {
        showDataSources();
        ThreadManager.runTaskInThread(new Runnable() {
            @Override
            public void run() {
                DeviceDataController deviceDataController = new DeviceDataController();
                heartRateData = deviceDataController.getHeartRateLocalByLastDate(getActivity(), "1");
                heartRateData2 = deviceDataController.getHeartRateLocalByLastDate(getActivity(), "2");
                myHandler.sendEmptyMessage(2);
            }
        });
    }


    /**
     * Loads and shows the given day on the calling thread; the picker callback and reFresh both
     * come through here.
     */
    private void initData(Date date) {
        showDataSources();
        // The label flags must be cleared before the chart is rebuilt, or the new chart's max and
        // min points would get no label.
        isMaxHeart = isMinHeart = false;
        tv_date.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
        // Formatting the date and parsing it back drops the time of day, so a date at 15:30
        // becomes that day's midnight, in seconds.
        long timeLong = DateTool.StrToDate(tv_date.getText().toString(), "yyyy-MM-dd").getTime() / 1000;
        DeviceDataController deviceDataController = new DeviceDataController();
        HeartRateData heartRateDataNew = deviceDataController.getHeartRateLocalByDate(getActivity(), timeLong, "1");
        HeartRateData heartRateDataNew2 = deviceDataController.getHeartRateLocalByDate(getActivity(), timeLong, "2");
        //手表类型为22时，列表和图表也使用通道1的数据
        if (SharedPreferencesUtils.getWatchType().equals("22")) {
            heartRateDataNew2 = heartRateDataNew;
        }
        // With neither channel present, a blank chart and the picked date are shown instead of the
        // last values.
        if (heartRateDataNew2 == null && heartRateDataNew == null) {
            mRefreshLayout.finishRefresh();
            mRefreshLayout.finishLoadmore();
            showDefaultData(new HeartRateData(), date, true);
            return;
        } else {
            showData(heartRateDataNew, heartRateDataNew2, true);
            return;
        }
    }

    /**
     * Shows the empty state for a given date. Both branches put a single blank BpmData into the
     * chart series, because generateValues, generateData and resetViewport do nothing for an empty
     * series and the chart would be cleared. Unlike the other overload, this one also clears the
     * list and shows the given date instead of today.
     */
    private void showDefaultData(HeartRateData heartRateData, Date date, boolean isTime) {
        if (bpmChatDatas != null) {
            bpmChatDatas.clear();
            HeartRateData heartRateData1 = heartRateData;
            HeartRateData.BpmData bpmData = heartRateData1.new BpmData();
            bpmChatDatas.add(bpmData);
            if (isTime) {
                tv_datetime.setText("--");
                tv_date.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
                tv_bpm.setText("0");
            }
            bpmDatas.clear();
            adapter.notifyDataSetChanged();
            llyt_no_heart_rate.setVisibility(View.VISIBLE);
            String time = "00:00";
            tv_test_time1.setText(time);
            tv_test_time2.setText(time);
            generateValues();
            generateData();
            resetViewport();
        } else {
            bpmChatDatas = new ArrayList<>();
            HeartRateData heartRateData1 = heartRateData;
            HeartRateData.BpmData bpmData = heartRateData1.new BpmData();
            bpmChatDatas.add(bpmData);
            if (isTime) {
                tv_datetime.setText("--");
                tv_date.setText(DateTool.DateToStr(date, "yyyy-MM-dd"));
                tv_bpm.setText("0");
            }
            bpmDatas.clear();
            adapter.notifyDataSetChanged();
            llyt_no_heart_rate.setVisibility(View.VISIBLE);
            String time = "00:00";
            tv_test_time1.setText(time);
            tv_test_time2.setText(time);
            generateValues();
            generateData();
            resetViewport();
        }

    }

    /**
     * 默认数据展示
     *
     * @param heartRateData
     */
    private void showDefaultData(HeartRateData heartRateData, boolean isTime) {
        if (bpmChatDatas != null) {
            bpmChatDatas.clear();
            HeartRateData heartRateData1 = heartRateData;
            HeartRateData.BpmData bpmData = heartRateData1.new BpmData();
            bpmChatDatas.add(bpmData);
            if (isTime) {
                tv_datetime.setText("--");
                tv_date.setText(DateTool.DateToStr(new Date(), "yyyy-MM-dd"));
                tv_bpm.setText("0");
            }
            llyt_no_heart_rate.setVisibility(View.VISIBLE);
            String time = "00:00";
            tv_test_time1.setText(time);
            tv_test_time2.setText(time);
            generateValues();
            generateData();
            resetViewport();
        } else {
            bpmChatDatas = new ArrayList<>();
            HeartRateData heartRateData1 = heartRateData;
            HeartRateData.BpmData bpmData = heartRateData1.new BpmData();
            bpmChatDatas.add(bpmData);
            if (isTime) {
                tv_datetime.setText("--");
                tv_date.setText(DateTool.DateToStr(new Date(), "yyyy-MM-dd"));
                tv_bpm.setText("0");
            }
            llyt_no_heart_rate.setVisibility(View.VISIBLE);
            String time = "00:00";
            tv_test_time1.setText(time);
            tv_test_time2.setText(time);
            generateValues();
            generateData();
            resetViewport();
        }

    }


    /**
     * Fixes the Y range at 40 to 200 bpm and the X range at 0 up to the point count, with at least
     * 20 slots; for example, 8 readings give a right edge of 20 and 35 readings give 35.
     */
    private void resetViewport() {
        if (bpmChatDatas == null || bpmChatDatas.size() <= 0) {
            return;
        }
        // Reset viewport height range to (40,200)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 40;
        v.top = 200;
        v.left = 0;
        v.right = bpmChatDatas.size() < 20 ? 20 : bpmChatDatas.size();
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
    }


    /**
     * Copies each reading's bpm into row 0 of randomNumbersTab in series order and sets
     * numberOfPoints to the series size; generateData reads both.
     */
    private void generateValues() {
        if (bpmChatDatas == null || bpmChatDatas.size() <= 0) {
            return;
        }
        numberOfPoints = bpmChatDatas.size();
        randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                if (j < bpmChatDatas.size()) {
                    randomNumbersTab[i][j] = bpmChatDatas.get(j).bpm;
                } else {
                    randomNumbersTab[i][j] = 0;
                }
            }
        }
    }

    /**
     * Builds one line in which each point's x is its index and its y is the bpm. A null series
     * sets null chart data and returns.
     */
    private void generateData() {
        if (bpmChatDatas == null || bpmChatDatas.size() <= 0) {
            chart.setLineChartData(null);
            return;
        }
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                PointValue pointValue = new PointValue(j, randomNumbersTab[i][j]);
                // Max and min labels are drawn only when both maxHr and minHr are non-zero. The
                // flags let only the first matching point of each get a label; reFresh and
                // initData reset them. For example, with 70, 90, 60, 90 and max 90, min 60, points 1 and 2
                // are labelled and point 3 is not.
                if (maxHr != 0 && minHr != 0) { // isMaxHeart 这个为真代表已经绘制过了最大点
                    if (randomNumbersTab[i][j] == maxHr && !isMaxHeart) {
                        pointValue.setHasLabel(true);
                        pointValue.setHasPoint(true);
                        isMaxHeart = true;
                    } else if (randomNumbersTab[i][j] == minHr && !isMinHeart) {
                        pointValue.setHasLabel(true);
                        pointValue.setHasPoint(true);
                        isMinHeart = true;
                    } else {
                        pointValue.setHasLabel(false);
                        pointValue.setHasPoint(false);
                    }
                } else {
                    pointValue.setHasLabel(false);
                    pointValue.setHasPoint(false);
                }
                values.add(pointValue);
            }
            Line line = new Line(values);
            // The line takes its colour from the chart library's palette; it is filled with a
            // gradient, and points or labels show only where generateData enabled them.
            line.setColor(ChartUtils.COLORS[4]);
            line.setStrokeWidth(1);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasGradientToTransparent(hasGradientToTransparent);
            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }
        data = new LineChartData(lines);

        if (hasAxes) {
            ArrayList<AxisValue> xAxisValues = new ArrayList<AxisValue>();
            List<AxisValue> yAxisValues = new ArrayList<AxisValue>();

            // Y axis labels are (i + 1) * 40, which gives 40, 80, 120, 160 and 200.
            for (int i = 0; i < 5; i++) {
                AxisValue value = new AxisValue(i);
                yAxisValues.add(value.setLabel(String.valueOf((i + 1) * 40)));
            }
            Axis axisX = new Axis(xAxisValues);
            Axis axisY = new Axis().setHasLines(true);
            axisY.setTextColor(Color.parseColor("#BDBDBD"));
            axisY.setLineColor(Color.parseColor("#EBEBEB"));
            axisX.setMaxLabelChars(5);
            axisY.setMaxLabelChars(3);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            // Only the left Y axis is attached; the bottom axis is set to null in both branches.
            data.setAxisXBottom(null);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // A base value of negative infinity makes the filled area under the line reach the bottom
        // of the chart instead of stopping at zero.
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
    }

    /**
     * When no device name is stored, the data-source text is left as it was.
     */
    private void showDataSources() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
            tv_data_source.setText(getString(R.string.data_source) + SharedPreferencesUtils.getDeviceName());
        }
    }

    /**
     * Fills the summary, list and chart from the two channels. Channel 1 sets hasMore and, when
     * isTime is set, puts its first reading into the summary. Channel 2 replaces the list and the
     * chart series. Both refresh indicators are closed first, whatever data arrives.
     */
    private void showData(HeartRateData heartRateData, HeartRateData heartRateData2, boolean isTime) {
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
        bpmDatas.clear();
        adapter.notifyDataSetChanged();
        if (heartRateData != null && heartRateData.getBpmData() != null && heartRateData.getBpmData().size() > 0) {
            if (heartRateData.getsPage() > heartRateData.getcPage()) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            if (isTime) {
                tv_datetime.setText(DateTool.DateToStr(new Date(heartRateData.getBpmData().get(0).rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                tv_date.setText(DateTool.DateToStr(new Date(heartRateData.getBpmData().get(0).rTime * 1000L), "yyyy-MM-dd"));
                tv_bpm.setText(String.valueOf(heartRateData.getBpmData().get(0).bpm));
            }

        }
        // Only channel 2 controls whether the list header shows readings or the no-data panel.
        if (heartRateData2 != null && heartRateData2.getBpmData() != null && heartRateData2.getBpmData().size() > 0) {
            bpmDatas.clear();
            bpmDatas.addAll(heartRateData2.getBpmData());
            adapter.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            rlyt_title.setVisibility(View.VISIBLE);
            llyt_no_heart_rate.setVisibility(View.GONE);

            bpmChatDatas = new ArrayList<>();
            bpmChatDatas.addAll(heartRateData2.getBpmData());
            // The chart runs in the reverse of the list's order, so the list's first reading
            // becomes the last chart point.
            Collections.reverse(bpmChatDatas);
            // Sorting a copy leaves the chart order untouched; for example, bpm 72, 65, 90 sorts
            // to 65, 72, 90, which gives min 65 and max 90.
            List<HeartRateData.BpmData> temp = new ArrayList<>();
            temp.addAll(bpmChatDatas);
            if (temp.size() > 0) {
                /** 这里是简单排序，求最大值和最小值*/
                Collections.sort(temp, new Comparator<HeartRateData.BpmData>() {
                    @Override
                    public int compare(HeartRateData.BpmData o1, HeartRateData.BpmData o2) {
                        return o1.bpm - o2.bpm;
                    }
                });

                minHr = temp.get(0).bpm;
                maxHr = temp.get(temp.size() - 1).bpm;
                LogUtil.i("wl", "-maxHr--:" + maxHr + "--minHr---:" + minHr);
            }

            // The labels under the chart show the times of the first and last chart points, which
            // are stored in seconds, so they are multiplied by 1000L to get a long millisecond
            // value.
            tv_test_time1.setText(DateTool.DateToStr(new Date(bpmChatDatas.get(0).rTime * 1000L), "HH:mm:ss"));
            tv_test_time2.setText(DateTool.DateToStr(new Date(bpmChatDatas.get(bpmChatDatas.size() - 1).rTime * 1000L), "HH:mm:ss"));
            // Channel 2 overrides the summary when channel 1 is empty or when its newest point is
            // later; for example, channel 2 at rTime 1200 beats channel 1 at 1000.
            if (isTime && ((heartRateData == null || heartRateData.getBpmData() == null || heartRateData.getBpmData().size() == 0) || bpmChatDatas.get(bpmChatDatas.size() - 1).rTime > heartRateData.getBpmData().get(0).rTime)) {
                tv_datetime.setText(DateTool.DateToStr(new Date(bpmChatDatas.get(bpmChatDatas.size() - 1).rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                tv_date.setText(DateTool.DateToStr(new Date(bpmChatDatas.get(bpmChatDatas.size() - 1).rTime * 1000L), "yyyy-MM-dd"));
                tv_bpm.setText(String.valueOf(bpmChatDatas.get(bpmChatDatas.size() - 1).bpm));
            }
            // generateData reads the table that generateValues fills, so this order must hold.
            generateValues();
            generateData();
            resetViewport();
        } else {
            // isTime is false, so a summary already taken from channel 1 stays on screen.
            showDefaultData(heartRateData, false);
        }
    }


    /**
     * 更新历史数据
     */
    private void reFreshData() {
        // Watch type "4" syncs through WearableManager, type "22" asks the band for one heart-rate
        // reading, and any other type uses KCTBluetoothManager. Each path falls back to reloading
        // stored data when its device is not connected.
        if (SharedPreferencesUtils.getWatchType().equals("4")) {
            if (WearableManager.getInstance().getRemoteDevice() != null && WearableManager.getInstance().isAvailable()) {
                Fs08DeviceController.INSTANCE.getHistoryHeartRateCmd(getActivity());
            } else {
                reFresh();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                MyApplication.instance.getBandUtil().getSingleHeartRate();
            } else {
                reFresh();
            }
        } else {
            if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) { //判断是否已经连接
                synHistroyHeartBy52832();
            } else {
                reFresh();
            }
        }
        // A weather refresh is posted on every pull, whichever branch ran.
        EventBus.getDefault().post(new WeatherEvent(WeatherEvent.REFRESH));
    }


    /**
     * Sends the sync command with type 2 and the current time formatted as
     * year-month-day-hour-minute-second, but only while the KCT link is connected.
     */
    private void synHistroyHeartBy52832() {
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String startTime = format.format(new Date());
            byte[] setCommand52 = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(2, startTime);
            KCTBluetoothManager.getInstance().sendCommand_a2d(setCommand52);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_choose_date:
                // Picking a date loads that day's stored readings at once through initData(Date),
                // then closes the popup.
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), true, new ChooseDatePopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(Date dateTime) {
                        LogUtil.i("wl", "切换日期" + dateTime.toString());
                        tv_date.setText(DateTool.DateToStr(dateTime, "yyyy-MM-dd"));
                        initData(dateTime);
                        mDatePopupWindow.dismiss();
                    }
                });
                // The popup is anchored at the top-left of the activity's rlyt_content view.
                mDatePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content), Gravity.LEFT | Gravity.TOP, 0, 0);
                break;
        }
    }

    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so reFresh can touch views even when
     * the event is posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        LogUtil.i("wl", "-------onMainEvent-----" + event.key);
        // REFRESH_HEART_RATE reloads today's stored data and resets paging.
        if (event.key == MainEvent.REFRESH_HEART_RATE) {
            reFresh();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onViewCreated.
        EventBus.getDefault().unregister(this);
    }


    /**
     * A static nested class holds no implicit reference to the fragment; it reaches the fragment
     * through ref and skips handling when ref.get() returns null.
     */
    private static class MyHandler extends BaseUIHandler<HeartRateFragment> {

        public MyHandler(HeartRateFragment ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HeartRateFragment heartRateFragment = ref.get();
            if (heartRateFragment != null) {
                switch (msg.what) {
                    case 1:
                        // Closes the spinner 10 s after a pull, whether or not the device
                        // answered.
                        heartRateFragment.mRefreshLayout.finishRefresh();
                        break;
                    case 2://本地数据请求完毕
                        // Follows the same null handling as initData(Date), but the empty state
                        // shows today's date through the two-argument showDefaultData.
                        if (heartRateFragment.heartRateData2 == null && heartRateFragment.heartRateData == null) {
                            heartRateFragment.mRefreshLayout.finishRefresh();
                            heartRateFragment.mRefreshLayout.finishLoadmore();
                            heartRateFragment.showDefaultData(new HeartRateData(), true);
                            return;
                        }else {
                            heartRateFragment.showData(heartRateFragment.heartRateData,heartRateFragment.heartRateData2,true);
                        }
                        break;
                }
            }
        }
    }

}
