/*
 * Android screen that edits the wristband's automatic heart-rate monitoring: an on/off switch, a
 * start and end time chosen from half-hour wheels, and a measuring interval of 10, 30 or 60.
 * Stored values from SharedPreferencesUtils set the initial wheel positions, and
 * saveHeartRateMonitoring writes the wheel and switch state back before pushing it to the device.
 * Watch type "23" goes through the WristbandApplication manager's HealthyConfig, and every other
 * type goes through a packed a2d command on KCTBluetoothManager. The time range moves between
 * these methods as one string in the form "HH:MM,HH:MM". Saving runs from the save icon and, for
 * some watch types, on each switch toggle.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.config.HealthyConfig;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Disposable returned by subscribe in setHeartRateMonitoringByKW50 is discarded, which is what
 * this suppression covers.
 */
@SuppressLint("CheckResult")
public class NewHeartRateMonitoringActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_rate_monitoring_new;
    }

    @Override
    protected void initToolbar() {
    }

    private ImageView iv_back, iv_save;
    private Switch monitoring_switch;
    private TextView tv_title;

    private WheelView start_wheelview, end_wheelview, time_wheelview;

    /**
     * The toolbar's share icon is reused as the save button. The switch is given its stored value
     * before the listener is attached, so this first setChecked does not trigger a save.
     */
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.heart_rate_monitoring));
        iv_save = (ImageView) findViewById(R.id.iv_share);
        iv_save.setImageResource(R.mipmap.top_btn_save);

        monitoring_switch = (Switch) findViewById(R.id.monitoring_switch);
        start_wheelview = (WheelView) findViewById(R.id.start_wheelview);
        end_wheelview = (WheelView) findViewById(R.id.end_wheelview);
        time_wheelview = (WheelView) findViewById(R.id.time_wheelview);

        iv_back.setVisibility(View.VISIBLE);
        iv_save.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(this);
        iv_save.setOnClickListener(this);

        monitoring_switch.setChecked(SharedPreferencesUtils.getHeartRateMonitoring());

        monitoring_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                // Only these watch types save as soon as the switch moves. For any other type,
                // including "23", the toggle only changes the switch, and the value is stored when
                // the save icon is pressed.
                if (SharedPreferencesUtils.getWatchType().equals("14") ||
                        SharedPreferencesUtils.getWatchType().equals("15") ||
                        SharedPreferencesUtils.getWatchType().equals("13") ||
                        SharedPreferencesUtils.getWatchType().equals("16") ||
                        SharedPreferencesUtils.getWatchType().equals("17") ||
                        SharedPreferencesUtils.getWatchType().equals("18") ||
                        SharedPreferencesUtils.getWatchType().equals("13") ||
                        SharedPreferencesUtils.getWatchType().equals("19")||
                        SharedPreferencesUtils.getWatchType().equals("20")||
                        SharedPreferencesUtils.getWatchType().equals("21")) {
                    if (MainActivity.kw11IsConnected) {  //设备连接成功
                        SharedPreferencesUtils.setHeartRateMonitoring(isCheck);
						saveHeartRateMonitoring();
                    } else {
                        // Flipping the switch back keeps the UI in line with the stored flag,
                        // which was not changed while disconnected.
                        monitoring_switch.setChecked(!isCheck);
                        Toast.makeText(NewHeartRateMonitoringActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }


    @Override
    protected void initEventAndData() {
        initWheel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                saveHeartRateMonitoring();
                finish();
                break;
        }

    }

    //设置心率监测
    private void setHeartRateMonitoring(boolean isOpen, int times) {
        // 3: connected state of KCTBluetoothManager
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            // The string is re-read from preferences, so the caller must store it first;
            // saveHeartRateMonitoring does this. For "08:30,22:00" the parse gives startHour 8,
            // startMin 30, endHour 22, endMin 0.
            heartRateMonitoringTimeStr = SharedPreferencesUtils.getHeartRateMonitoringTimeStr();
            int startHour = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[0].split(":")[0]);
            int startMin = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[0].split(":")[1]);
            int endHour = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[1].split(":")[0]);
            int endMin = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[1].split(":")[1]);

            // 00:00 is also the fallback wheel position when a stored time is not found, so an end
            // at midnight is sent as the last minute of the day.
            if (endHour == 0 && endMin == 0) {   //如果终止时间是00:00，就按23:59计算。

                endHour = 23;
                endMin = 59;
            }

            // The map keys are what the a2d packer reads. If it returns null, nothing is sent, and
            // nothing is sent when the manager is not connected either; neither case tells the
            // user.
            HashMap<String, Object> paramMap = new HashMap<String, Object>();
            paramMap.put("enable", isOpen);
            paramMap.put("startHour", startHour);
            paramMap.put("startMin", startMin);
            paramMap.put("endHour", endHour);
            paramMap.put("endMin", endMin);
            paramMap.put("interval", times);
            byte[] heartRateMonitoring = BLEBluetoothManager.BLE_COMMAND_a2d_setAutoHeartData_pack(paramMap);
            if (heartRateMonitoring != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(heartRateMonitoring);
            }

        }

    }

    //设置KW50的心率监测
    private void setHeartRateMonitoringByKW50(boolean isOpen) {
        if (WristbandApplication.getWristbandManager().isConnected()) {
            heartRateMonitoringTimeStr = SharedPreferencesUtils.getHeartRateMonitoringTimeStr();
            int startHour = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[0].split(":")[0]);
            int startMin = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[0].split(":")[1]);
            int endHour = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[1].split(":")[0]);
            int endMin = Integer.parseInt(heartRateMonitoringTimeStr.split(",")[1].split(":")[1]);
            // Times are converted to minutes since midnight, e.g. 08:30 becomes 510 and 22:00
            // becomes 1320.
            int start = startHour * 60 + startMin;
            int end = endHour * 60 + endMin;

            // The end must be recomputed here because end was derived before the override; 00:00
            // becomes 1439.
            if (endHour == 0 && endMin == 0) {   //如果终止时间是00:00，就按23:59计算。

                endHour = 23;
                endMin = 59;
                end = endHour * 60 + endMin;
            }

            // Only start, end and enable are changed on the manager's current config; this path
            // does not send the interval wheel's value.
            HealthyConfig mHealthyConfig = WristbandApplication.getWristbandManager()
                    .getWristbandConfig().getHealthyConfig();
            mHealthyConfig.setStart(start);
            mHealthyConfig.setEnd(end);
            mHealthyConfig.setEnable(isOpen);


            // The result is observed on the main thread. Success does nothing, and a failure is
            // only logged, so the preferences already hold the new values even if the device
            // rejected them.
            WristbandApplication.getWristbandManager().setHealthyConfig(mHealthyConfig)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.e("wl", "kw50 配置心率监测功能" + throwable);
                        }
                    });
        }

    }

    private void initWheel() {
        // A stored time not on the half-hour grid, or an interval other than 10/30/60, maps to
        // index 0, so the wheel shows 00:00 or 10.
        heartRateMonitoringTimeStr = SharedPreferencesUtils.getHeartRateMonitoringTimeStr();
        int start = getTimeIndex(heartRateMonitoringTimeStr.split(",")[0]);
        int end = getTimeIndex(heartRateMonitoringTimeStr.split(",")[1]);
        int timesIndex = getMinutesIndex(String.valueOf(SharedPreferencesUtils.getHeartRateMonitoringTimes()));

        start_wheelview.setWheelAdapter(new ArrayWheelAdapter(NewHeartRateMonitoringActivity.this));
        start_wheelview.setSkin(WheelView.Skin.Holo);
        // Each wheel gets its own list from createTimes, so positions line up with the indices
        // from getTimeIndex.
        start_wheelview.setWheelData(createTimes());
        start_wheelview.setWheelSize(3);

        end_wheelview.setWheelAdapter(new ArrayWheelAdapter(NewHeartRateMonitoringActivity.this));
        end_wheelview.setSkin(WheelView.Skin.Holo);
        end_wheelview.setWheelData(createTimes());
        end_wheelview.setWheelSize(3);

        time_wheelview.setWheelAdapter(new ArrayWheelAdapter(NewHeartRateMonitoringActivity.this));
        time_wheelview.setSkin(WheelView.Skin.Holo);
        time_wheelview.setWheelData(createMinutes());
        time_wheelview.setWheelSize(3);

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // An alpha of 00 makes the wheel background fully transparent.
        style.backgroundColor = Color.parseColor("#00D8D8D8");
        style.selectedTextColor = 0xFF59D0A2;
        style.textColor = Color.parseColor("#999999");
        style.textSize = 14;
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = 0xFFF2F2F2;


        start_wheelview.setStyle(style);
        start_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        // The selection is applied after data and style are set, so it indexes into the list just
        // loaded.
        start_wheelview.setSelection(start);

        end_wheelview.setStyle(style);
        end_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        end_wheelview.setSelection(end);

        time_wheelview.setStyle(style);
        time_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        time_wheelview.setSelection(timesIndex);
    }

    /**
     * The list has 48 half-hour slots: hour is i/2 and odd i adds 30 minutes, e.g. i=17 gives
     * "08:30". Zero padding keeps entries in the same "HH:MM" form that is stored and compared.
     */
    private ArrayList<String> createTimes() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            int a = i / 2;
            int b = 0;
            if (i % 2 != 0) {
                b = 30;
            }

            String Hh = a + "";
            if (a < 10) {
                Hh = "0" + a;
            }
            String Mm = b + "";
            if (b < 10) {
                Mm = "0" + b;
            }
            list.add(Hh + ":" + Mm);
        }
        return list;
    }


    /**
     * The entries must stay numeric strings, because saveHeartRateMonitoring parses the selected
     * one with Integer.parseInt.
     */
    private ArrayList<String> createMinutes() {
        ArrayList<String> list = new ArrayList<>();
        list.add("10");
        list.add("30");
        list.add("60");
        return list;
    }

    /**
     * This holds the last time string read from or written to preferences; every method that uses
     * it overwrites it first.
     */
    private String heartRateMonitoringTimeStr;

    /**
     * The match is exact, so "8:30" would not find "08:30"; with no match the result is 0.
     */
    private int getTimeIndex(String time) {
        ArrayList<String> timeArray = createTimes();
        int index = 0;
        for (int i = 0; i < timeArray.size(); i++) {
            if (time.equals(timeArray.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The stored interval is compared as text against the three entries, and with no match the
     * result is 0.
     */
    private int getMinutesIndex(String min) {
        ArrayList<String> minArray = createMinutes();
        int index = 0;
        for (int i = 0; i < minArray.size(); i++) {
            if (min.equals(minArray.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Preferences are written before the device call because both send methods re-read the time
     * string from storage. The wheels produce strings such as "08:30,22:00".
     */
    private void saveHeartRateMonitoring() {
        heartRateMonitoringTimeStr = start_wheelview.getSelectionItem() + "," + end_wheelview.getSelectionItem();
        SharedPreferencesUtils.setHeartRateMonitoringTimeStr(heartRateMonitoringTimeStr);
        SharedPreferencesUtils.setHeartRateMonitoringTimes(Integer.parseInt((String) time_wheelview.getSelectionItem()));
        SharedPreferencesUtils.setHeartRateMonitoring(monitoring_switch.isChecked());
        // Every type other than "23" uses the a2d command path, including types not listed in the
        // switch listener.
        if (SharedPreferencesUtils.getWatchType().equals("23")) {   //KW50
            setHeartRateMonitoringByKW50(monitoring_switch.isChecked());
        } else {
            setHeartRateMonitoring(monitoring_switch.isChecked(), Integer.parseInt((String) time_wheelview.getSelectionItem()));
        }
    }


}
