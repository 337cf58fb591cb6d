/*
 * Lets the user switch body temperature monitoring on or off and pick a measuring interval of 10,
 * 30 or 60 minutes, keeping both in shared preferences and sending them to a connected watch.
 * onViewCreated restores the switch and wires the toolbar, and initEventAndData then fills the
 * wheel and selects the stored interval. Both the switch listener and the save icon end in
 * saveTemperatureMonitoring, which reads the switch and wheel, writes the preferences and passes
 * the values to setTemperatureMonitoring.
 */
package com.king.world.linkto.sports.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;

public class BodyTemperatureMonitoringActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back, iv_save;
    private TextView tv_title;
    private Switch monitoring_switch;
    private WheelView time_wheelview;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_body_temperature_monitoring;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.body_temperature_monitoring));
        // The save button is the layout's iv_share view with a save icon, so onClick matches
        // R.id.iv_share for saving.
        iv_save = (ImageView) findViewById(R.id.iv_share);
        iv_save.setImageResource(R.mipmap.top_btn_save);
        monitoring_switch = (Switch) findViewById(R.id.monitoring_switch);
        time_wheelview = (WheelView) findViewById(R.id.time_wheelview);

        iv_back.setVisibility(View.VISIBLE);
        iv_save.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        iv_save.setOnClickListener(this);

        // The stored state is applied before the listener is attached, so restoring it does not
        // trigger a save.
        monitoring_switch.setChecked(SharedPreferencesUtils.getTemperatureMonitoring());
        monitoring_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A toggle saves immediately only for the watch type codes listed here; for any
                // other type the switch only changes on screen until the save icon is pressed.
                if(SharedPreferencesUtils.getWatchType().equals("14")||
                        SharedPreferencesUtils.getWatchType().equals("15")||
                        SharedPreferencesUtils.getWatchType().equals("13")||
                        SharedPreferencesUtils.getWatchType().equals("16")||
                        SharedPreferencesUtils.getWatchType().equals("17")||
                        SharedPreferencesUtils.getWatchType().equals("18")||
                        SharedPreferencesUtils.getWatchType().equals("13")||
                        SharedPreferencesUtils.getWatchType().equals("19")||
                        SharedPreferencesUtils.getWatchType().equals("20")||
                        SharedPreferencesUtils.getWatchType().equals("21")){
                    if(!MainActivity.kw11IsConnected){
                        // Flips the switch back so that, while disconnected, it keeps showing the
                        // state that was already stored.
                        monitoring_switch.setChecked(!isChecked);
                        Toast.makeText(BodyTemperatureMonitoringActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferencesUtils.setTemperatureMonitoring(isChecked);
                    saveTemperatureMonitoring();
                }

            }
        });


    }

    @Override
    protected void initEventAndData() {
        // Uses time_wheelview, so it needs the view lookup done in onViewCreated.
        initWheel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Saves and closes even when no watch is connected; the preferences are written either
            // way.
            case R.id.iv_share:
                saveTemperatureMonitoring();
                finish();
                break;
        }
    }

    /**
     * Sends the switch state and interval with start and end times fixed at 0:00, and only while
     * the Bluetooth manager reports a connection; otherwise it does nothing.
     */
    private void setTemperatureMonitoring(boolean Switch,int interval) {
        //connet state
        if (KCTBluetoothManager.getInstance().getConnectState()==KCTBluetoothManager.STATE_CONNECTED) {

            HashMap<String,Object> map = new HashMap<>();
            map.put("enable",Switch);
            map.put("startHour",0);
            map.put("startMin",0);

            map.put("endHour",0);
            map.put("endMin",0);
            map.put("interval",interval);
            byte[] command = BLEBluetoothManager.BLE_COMMAND_a2d_setBodyTemperatureMonitoringConf_pack(map);
            // Packing can return null, in which case nothing is sent.
            if (command != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(command);
            }

        }
    }


    private void initWheel() {
        // The stored interval is matched as text against the wheel items, so a stored 30 gives
        // index 1, and a value not in the list falls back to index 0, which is 10 minutes.
        int selection = getMinutesIndex(String.valueOf(SharedPreferencesUtils.getTemMonitoringTimes()));
        time_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        time_wheelview.setSkin(WheelView.Skin.Holo);
        time_wheelview.setWheelData(createMinutes());
        // Three rows are visible at once.
        time_wheelview.setWheelSize(3);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#00D8D8D8");
        style.selectedTextColor = 0xff59d0a2;
        style.textColor = Color.parseColor("#999999");
        style.textSize = 14;
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = 0xfff2f2f2;

        time_wheelview.setStyle(style);
        time_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        time_wheelview.setSelection(selection);

    }

    /**
     * Builds 48 half-hour labels from "00:00" to "23:30"; for example i = 3 gives hour 1 and
     * minute 30, hence "01:30".
     */
    private ArrayList<String> createTimes() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            int hour = i / 2;
            int siter = 30;
            if (i % 2 == 0) {
                siter = 0;
            }
            String hour_str;
            String siter_str;

            if (hour < 10) {
                hour_str = "0" + hour;
            } else {
                hour_str = String.valueOf(hour);
            }

            if (siter < 10) {
                siter_str = "0" + siter;
            } else {
                siter_str = String.valueOf(siter);
            }
            String time = hour_str + ":" + siter_str;
            times.add(time);
        }
        return times;
    }

    private ArrayList<String> createMinutes() {
        ArrayList<String> times = new ArrayList<>();
        times.add("10");
        times.add("30");
        times.add("60");
        return times;
    }


    /**
     * Returns 0 when nothing matches, which cannot be told apart from a match on "00:00".
     */
    private int getTimeIndex(String time) {
        ArrayList<String> times = createTimes();
        int n = 0;
        for (int i = 0; i < times.size(); i++) {
            if (time.equals(times.get(i))) {
                n = i;
                break;
            }
        }
        return n;
    }

    /**
     * Returns 0 when nothing matches, which is the same as a match on "10".
     */
    private int getMinutesIndex(String minutes) {
        ArrayList<String> times = createMinutes();
        int n = 0;
        for (int i = 0; i < times.size(); i++) {
            if (minutes.equals(times.get(i))) {
                n = i;
                break;
            }
        }
        return n;
    }

    private void saveTemperatureMonitoring() {
        // The wheel holds only "10", "30" and "60", so the parsed interval is always one of those
        // numbers.
        SharedPreferencesUtils.setTemMonitoringTimes(Integer.parseInt((String) time_wheelview.getSelectionItem()));
        SharedPreferencesUtils.setTemperatureMonitoring(monitoring_switch.isChecked());
        setTemperatureMonitoring(monitoring_switch.isChecked(),Integer.parseInt((String) time_wheelview.getSelectionItem()));
        // The success message is shown even when no command was sent because the watch was not
        // connected.
        Toast.makeText(BodyTemperatureMonitoringActivity.this, getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
    }
}
