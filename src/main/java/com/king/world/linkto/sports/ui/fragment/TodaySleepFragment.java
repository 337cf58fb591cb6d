/*
 * Shows the sleep summary for the day before the moment of the last load, read from local storage:
 * a histogram, start and end times, durations, and quality labels, with an empty panel shown when
 * nothing is stored. Pull-to-refresh picks a sync path from the stored watch type string, sends a
 * history command to the band when it is connected, and otherwise just reloads from local data. A
 * MainEvent with key REFRESH_SLEEP, posted elsewhere, triggers the same reload, and a delayed
 * handler message ends the refresh spinner after ten seconds if nothing else has. EventBus
 * registration in onViewCreated is paired with unregistration in onDestroy.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.SleepActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.WeatherEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.CustomHistogram;
import com.king.world.linkto.sports.view.MyScrollView;
import com.mediatek.wearable.WearableManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Clicking the title row opens SleepActivity. Local data is redrawn only through initData, which
 * initEventAndData, reFresh and the REFRESH_SLEEP event all reach.
 */
public class TodaySleepFragment extends BaseFragment implements View.OnClickListener {
    private CustomHistogram customHistogram;
    private TextView tv_sleep_time;
    private TextView tv_deep_time;
    private TextView tv_light_time;
    private TextView tv_wake_up_time;
    private TextView tv_sleep_quality;
    private TextView tv_sleep_quality_tip;
    private TextView tv_start_sleep;
    private TextView tv_start_sleep_tip;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_datetime;
    private TextView tv_data_source;
    private MyScrollView scrollView;
    private LinearLayout llyt_no_data;
    private RelativeLayout rlyt_title;

    private RefreshLayout mRefreshLayout;

    /**
     * Scratch span rebuilt on every showSleepData call; it holds no state between calls.
     */
    private SpannableString msp = null;

    /**
     * Category computed in initData from the stored type string: 2 for "4" and "22", 3 for "13"
     * through "21", 1 for anything else. It selects the local query, the histogram scale and
     * whether awake time is subtracted from the shown total.
     */
    private int watchType;

    /**
     * Moment of the last load, not the shown day: the queried and displayed date is always 24
     * hours earlier.
     */
    private Date mDate;
    /**
     * Posts the refresh timeout. The fragment is reached through the handler's ref, which
     * handleMessage checks for null before use.
     */
    private MyHandler myHandler = new MyHandler(this);

    public static TodaySleepFragment newInstance() {
        Bundle args = new Bundle();
        TodaySleepFragment fragment = new TodaySleepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sleep;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard matters because the view can be recreated while this instance lives, and
        // EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        customHistogram = view.findViewById(R.id.customHistogram);
        tv_sleep_time = view.findViewById(R.id.tv_sleep_time);
        tv_deep_time = view.findViewById(R.id.tv_deep_time);
        tv_light_time = view.findViewById(R.id.tv_light_time);
        tv_wake_up_time = view.findViewById(R.id.tv_wake_up_time);
        tv_sleep_quality = view.findViewById(R.id.tv_sleep_quality);
        tv_sleep_quality_tip = view.findViewById(R.id.tv_sleep_quality_tip);
        tv_start_sleep = view.findViewById(R.id.tv_start_sleep);
        tv_start_sleep_tip = view.findViewById(R.id.tv_start_sleep_tip);
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_datetime = view.findViewById(R.id.tv_datetime);
        tv_data_source = view.findViewById(R.id.tv_data_source);
        scrollView = view.findViewById(R.id.scrollView);
        llyt_no_data = view.findViewById(R.id.llyt_no_data);
        rlyt_title = view.findViewById(R.id.rlyt_title);

        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Load-more is switched off, so the empty load-more listener below never does any work.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reFreshData();
                // Timeout of 10 * 1000 = 10000 ms with what = 1. It stops the spinner even when a
                // device sync never leads to a local reload.
                myHandler.sendEmptyMessageDelayed(1, 10 * 1000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Pull-to-refresh is allowed only at the very top, so a downward drag inside the
                // scrolled content scrolls instead of refreshing.
                mRefreshLayout.setEnableRefresh(scrollView.getScrollY() == 0);

            }
        });
        rlyt_title.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        mDate = new Date();
        // Subtracting 24 * 60 * 60 * 1000 = 86400000 ms from now gives yesterday's date. initData
        // computes the same string again for its query.
        tv_datetime.setText(DateTool.DateToStr(new Date(mDate.getTime() - 24 * 60 * 60 * 1000), "yyyy-MM-dd"));
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_title:
                Intent sleepIntent = new Intent(getActivity(), SleepActivity.class);
                // Passes mDate, the load moment, not the previous day shown in tv_datetime.
                sleepIntent.putExtra("date", mDate);
                startActivity(sleepIntent);
                break;
            default:
                break;
        }
    }

    private void reFreshData() {
        // Types "13" to "21" sync over KCTBluetoothManager only while it is connected. One of
        // these types while disconnected is not "22", so it falls through to the WearableManager
        // branch at the end.
        if ((SharedPreferencesUtils.getWatchType().equals("14") ||
                SharedPreferencesUtils.getWatchType().equals("15") ||
                SharedPreferencesUtils.getWatchType().equals("13") ||
                SharedPreferencesUtils.getWatchType().equals("16") ||
                SharedPreferencesUtils.getWatchType().equals("17") ||
                SharedPreferencesUtils.getWatchType().equals("18") ||
                SharedPreferencesUtils.getWatchType().equals("19") ||
                SharedPreferencesUtils.getWatchType().equals("20") ||
                SharedPreferencesUtils.getWatchType().equals("21"))
                && KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            synKW11HistorySleep();
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            // Type "22" needs both a band util and the kw39IsConnected flag. The two history
            // commands go into the shared application queue mLinkedList.
            if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                if (MyApplication.instance.mLinkedList != null) {
                    if (MyApplication.instance.mLinkedList.size() == 0) {
                        // Empty command strings are skipped, so the queue never gets an empty
                        // entry.
                        if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySleepStateCmd())) {
                            MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySleepStateCmd());
                        }
                        if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySleepCmd())) {
                            MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySleepCmd());
                        }
                        // Sends the head of the queue at once, but only when this call filled an
                        // empty queue. The size check covers the case where both commands were
                        // empty.
                        if (MyApplication.instance.mLinkedList.size() > 0) {
                            MyApplication.instance.getBandUtil().sendCmd(MyApplication.instance.mLinkedList.removeFirst());
                        }
                    } else {
                        // The queue already holds commands, so these are only appended and nothing
                        // here sends them.
                        if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySleepStateCmd())) {
                            MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySleepStateCmd());
                        }
                        if (!TextUtils.isEmpty(MyApplication.instance.getBandUtil().getHistorySleepCmd())) {
                            MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySleepCmd());
                        }
                    }
                }
            }else{
                // No band link, so the screen is reloaded from local storage, which also ends the
                // spinner.
                reFresh();
            }

        }else {
            // Every other type asks Fs08DeviceController for sleep history when a remote device is
            // known and available, and otherwise reloads local data.
            if (WearableManager.getInstance().getRemoteDevice()!=null
                    &&WearableManager.getInstance().isAvailable()){
                Fs08DeviceController.INSTANCE.getHistorySleepCmd(getActivity());
            }else{
                reFresh();
            }
        }
        // Posted on every pull, whichever sync branch ran.
        EventBus.getDefault().post(new WeatherEvent(WeatherEvent.REFRESH));
    }


    /**
     * Resets mDate to now before reloading, so a refresh after midnight moves the screen to the
     * new previous day.
     */
    public void reFresh() {
        mDate = new Date();
        tv_datetime.setText(DateTool.DateToStr(new Date(mDate.getTime() - 24 * 60 * 60 * 1000), "yyyy-MM-dd"));
        initData();
    }

    private void synKW11HistorySleep() {
        // The requested moment is the current time of day one day back, formatted as
        // year-month-day-hour-minute-second joined by dashes and packed with a first argument of
        // 1.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Calendar madate = Calendar.getInstance();
        madate.add(Calendar.DAY_OF_YEAR, -1);
        byte[] mCmdArray = BLEBluetoothManager.BLE_COMMAND_a2d_synData_pack(1, dtFormat.format(madate.getTime()));
        KCTBluetoothManager.getInstance().sendCommand_a2d(mCmdArray);
    }

    private void showDataSources() {
        // With an empty device name the label keeps whatever text it already had.
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
            tv_data_source.setText(getString(R.string.data_source) + SharedPreferencesUtils.getDeviceName());
        }
    }

    private void initData() {
        showDataSources();
        DeviceDataController deviceDataController = new DeviceDataController();
        watchType = 1;
        // The type string is read again for each comparison; the "4"/"22" test runs first and
        // wins.
        if (SharedPreferencesUtils.getWatchType().equals("4") || SharedPreferencesUtils.getWatchType().equals("22")) {
            watchType = 2;
        } else if (SharedPreferencesUtils.getWatchType().equals("14") ||
                SharedPreferencesUtils.getWatchType().equals("15") ||
                SharedPreferencesUtils.getWatchType().equals("13") ||
                SharedPreferencesUtils.getWatchType().equals("16") ||
                SharedPreferencesUtils.getWatchType().equals("17") ||
                SharedPreferencesUtils.getWatchType().equals("18") ||
                SharedPreferencesUtils.getWatchType().equals("19") ||
                SharedPreferencesUtils.getWatchType().equals("20") ||
                SharedPreferencesUtils.getWatchType().equals("21")) {
            watchType = 3;
        }
        // Returns null when nothing is stored for that date, which switches the screen to the
        // empty panel below.
        DailySleeepData dailySleeepData = deviceDataController.getDailySleepsDataByLocal(DateTool.DateToStr(new Date(mDate.getTime() - 24 * 60 * 60 * 1000), "yyyy-MM-dd"), watchType,getActivity());
        if (dailySleeepData != null) {
            if (watchType == 2) {
                customHistogram.setMaxTimes(dailySleeepData.getsDuration() + dailySleeepData.getAwakeSleep());
            } else {
                // If the total already covers all three stages, it is used as the histogram
                // maximum; otherwise awake time is added. Example: deep 200, light 250, awake 30
                // sum to 480, so a duration of 480 gives a maximum of 480, while a duration of 450
                // gives 450 + 30 = 480.
                if (dailySleeepData.getsDuration() >= dailySleeepData.getDeepSleep() + dailySleeepData.getLightSleep() + dailySleeepData.getAwakeSleep()) {
                    customHistogram.setMaxTimes(dailySleeepData.getsDuration());
                } else {
                    customHistogram.setMaxTimes(dailySleeepData.getsDuration() + dailySleeepData.getAwakeSleep());
                }

            }
            customHistogram.setSleepDatas(dailySleeepData.getQualityArr());
            // Stored values are in seconds. Multiplying by 1000L makes the product a long, so
            // epoch seconds do not overflow int arithmetic when turned into milliseconds.
            tv_start_time.setText(DateTool.DateToStr(new Date(dailySleeepData.getStartSleep() * 1000L), "HH:mm"));
            tv_end_time.setText(DateTool.DateToStr(new Date(dailySleeepData.getEndSleep() * 1000L), "HH:mm"));
            // For these watches the shown sleep time excludes the awake time
            if (watchType == 3) {
                // Example: duration 480 with awake 30 shows 450.
                tv_sleep_time.setText(DateTool.minTimeFormat(dailySleeepData.getsDuration() - dailySleeepData.getAwakeSleep()));
            } else {
                tv_sleep_time.setText(DateTool.minTimeFormat(dailySleeepData.getsDuration()));
            }
            tv_deep_time.setText(DateTool.minTimeFormat(dailySleeepData.getDeepSleep()));
            tv_light_time.setText(DateTool.minTimeFormat(dailySleeepData.getLightSleep()));
            tv_wake_up_time.setText(DateTool.minTimeFormat(dailySleeepData.getAwakeSleep()));
            // Must run after the setText calls above, because it restyles whatever text each view
            // currently holds.
            showSleepData(tv_sleep_time);
            showSleepData(tv_deep_time);
            showSleepData(tv_light_time);
            showSleepData(tv_wake_up_time);
            // The mapping is reversed here: 0 picks mode3 and 2 picks mode1. Any value outside 0
            // to 2 leaves the previous labels on screen.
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
                default:
                    break;
            }
            // Unlike the overall quality above, 0 to 2 map directly onto mode1 to mode3. Other
            // values keep the old labels.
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
                default:
                    break;
            }
            // Exactly one of the data scroll view and the no-data panel is visible after each
            // load.
            llyt_no_data.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        } else {
            llyt_no_data.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
        }
        // Every local load ends the spinner. Paths that only send a device command leave it
        // running until a reload or the ten-second timeout.
        mRefreshLayout.finishRefresh();
        mRefreshLayout.finishLoadmore();
    }

    /**
     * Shrinks only the first "h" and the first "m" to 70 percent. It expects the text from
     * minTimeFormat to contain both letters.
     */
    private void showSleepData(TextView textView) {
        String text = textView.getText().toString();
        msp = new SpannableString(text);
        // Shrink the "h" and "m" unit letters
        msp.setSpan(new RelativeSizeSpan(0.7f), text.indexOf("h"), text.indexOf("h") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new RelativeSizeSpan(0.7f), text.indexOf("m"), text.indexOf("m") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(msp);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent msg) {
        // ThreadMode.MAIN delivers the event on the UI thread, so reFresh can touch views
        // directly.
        LogUtil.i("wl", "-------onMainEvent-----" + msg.key);
        // Only REFRESH_SLEEP triggers a reload; other keys are logged and ignored.
        if (msg.key == MainEvent.REFRESH_SLEEP) {
            reFresh();
        }
    }

    /**
     * what = 1 is the only message handled, and it is the refresh timeout posted from onRefresh.
     */
    private static class MyHandler extends BaseUIHandler<TodaySleepFragment> {

        public MyHandler(TodaySleepFragment obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The fragment may already be gone when the delayed message arrives, so it is used
            // only if still referenced.
            TodaySleepFragment obj = ref.get();
            if (obj != null) {
                if (msg.what == 1) {
                    obj.mRefreshLayout.finishRefresh();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistration happens here, not when the view is destroyed. A recreated view therefore
        // relies on the isRegistered guard in onViewCreated.
        EventBus.getDefault().unregister(this);
    }
}
