/*
 * Lets the user pick a do-not-disturb window from two half-hour wheels, turn it on or off, store
 * it in preferences and push it to a connected watch. onViewCreated wires the toolbar buttons and
 * the switch, and initEventAndData fills the wheels from the stored "HH:mm,HH:mm" string.
 * saveNotDisturb writes both wheel selections back into that string, then picks a send path by the
 * stored watch type. Type "23" goes through the wristband manager as a minutes-of-day config; any
 * other type is packed as hour and minute fields for the Bluetooth command manager. The
 * notDisturbTimeStr field is reassigned by each of these steps.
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
import com.garmetor.wristband2.bean.config.NotDisturbConfig;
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
 * Suppresses the lint warning for the Rx subscription in setNotDisturbByKW50, whose returned
 * handle is not kept.
 */
@SuppressLint("CheckResult")
public class NotDisturbSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView iv_back;
    private ImageView iv_save;
    private WheelView start_wheelview;
    private WheelView end_wheelview;
    private Switch monitoring_switch;
    /**
     * Holds the window as "start,end" with each side "HH:mm". Every reader splits it on ',' and
     * then ':', so a stored string without both separators throws.
     */
    private String notDisturbTimeStr;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_not_disturb_setting;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.not_disturb_settings));

        // The save button reuses the toolbar's iv_share view with a save icon, which is why
        // onClick matches R.id.iv_share for saving.
        iv_save = findViewById(R.id.iv_share);
        iv_save.setImageResource(R.mipmap.top_btn_save);

        monitoring_switch = findViewById(R.id.monitoring_switch);
        start_wheelview = findViewById(R.id.start_wheelview);
        end_wheelview = findViewById(R.id.end_wheelview);

        iv_back.setVisibility(View.VISIBLE);
        iv_save.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        // The stored flag is applied before the listener is attached, so setting the initial state
        // triggers no send.
        monitoring_switch.setChecked(SharedPreferencesUtils.getNotDisturb());
        monitoring_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listed watch types require kw11IsConnected and type "23" requires
                // kw50IsConnected. For any other watch type, toggling changes only the switch
                // itself and nothing is stored or sent.
                if(SharedPreferencesUtils.getWatchType().equals("14")||SharedPreferencesUtils.getWatchType().equals("15")||SharedPreferencesUtils.getWatchType().equals("13")||SharedPreferencesUtils.getWatchType().equals("16")||
                        SharedPreferencesUtils.getWatchType().equals("17")||SharedPreferencesUtils.getWatchType().equals("18")||SharedPreferencesUtils.getWatchType().equals("13")||SharedPreferencesUtils.getWatchType().equals("19")||
                        SharedPreferencesUtils.getWatchType().equals("21")||SharedPreferencesUtils.getWatchType().equals("20")
                ){
                    if(!MainActivity.kw11IsConnected){
                        // Without a connection the switch is turned back to its previous state,
                        // and a toast explains why.
                        monitoring_switch.setChecked(!isChecked);
                        Toast.makeText(NotDisturbSettingActivity.this,getString(R.string.no_connect),Toast.LENGTH_SHORT).show();
                    }else {
                        SharedPreferencesUtils.setNotDisturb(isChecked);
                        // Toggling also commits the wheels' current selections, because
                        // saveNotDisturb rebuilds the time string before sending.
                        saveNotDisturb();
                    }
                }  else if(SharedPreferencesUtils.getWatchType().equals("23")){
                    if(!MainActivity.kw50IsConnected){
                        monitoring_switch.setChecked(!isChecked);
                        Toast.makeText(NotDisturbSettingActivity.this,getString(R.string.no_connect),Toast.LENGTH_SHORT).show();
                    }else {
                        SharedPreferencesUtils.setNotDisturb(isChecked);
                        saveNotDisturb();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // Save runs even with no watch connected. The time string is always stored, and
                // each send method does its own connection check.
                saveNotDisturb();
                finish();
                break;
        }
    }

    /**
     * Acts only while the Bluetooth manager reports a connection. It re-reads the stored window,
     * packs the enable flag and hour and minute fields into a command, sends it, and then stores
     * the flag. When disconnected it does nothing, so the flag is not stored on this path.
     */
    private void setNotDisturb(boolean isChecked) {

        // 3 is the connected state of KCTBluetoothManager
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            notDisturbTimeStr = SharedPreferencesUtils.getNotDisturbTimeStr();
            int startH = Integer.parseInt(notDisturbTimeStr.split(",")[0].split(":")[0]);
            int startM = Integer.parseInt(notDisturbTimeStr.split(",")[0].split(":")[1]);
            int stopH = Integer.parseInt(notDisturbTimeStr.split(",")[1].split(":")[0]);
            int stopM = Integer.parseInt(notDisturbTimeStr.split(",")[1].split(":")[1]);
            // An end of 00:00 is sent as 23:59. For example, "22:00,00:00" is sent as 22:00 to
            // 23:59.
            if(stopH==0&&stopM==0){
                stopH=23;
                stopM=59;
            }
            HashMap<String, Object> maps = new HashMap<>();
            maps.put("enable", isChecked);
            maps.put("startHour", startH);
            maps.put("startMin", startM);
            maps.put("endHour", stopH);
            maps.put("endMin", stopM);
            byte[] message = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(maps);
            // If the packer returns null, no command goes out, but the flag below is still stored.
            if (message != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(message);
            }
            SharedPreferencesUtils.setNotDisturb(isChecked);
        }
    }

    private void setNotDisturbByKW50(boolean isChecked) {
        // Unlike setNotDisturb, this path stores the flag at the end whether or not a watch is
        // connected.
        Boolean isConnect = WristbandApplication.getWristbandManager().isConnected();
        if(isConnect){
            notDisturbTimeStr = SharedPreferencesUtils.getNotDisturbTimeStr();
            int startH = Integer.parseInt(notDisturbTimeStr.split(",")[0].split(":")[0]);
            int startM = Integer.parseInt(notDisturbTimeStr.split(",")[0].split(":")[1]);
            int stopH = Integer.parseInt(notDisturbTimeStr.split(",")[1].split(":")[0]);
            int stopM = Integer.parseInt(notDisturbTimeStr.split(",")[1].split(":")[1]);
            if(stopH==0&&stopM==0){
                stopH=23;
                stopM=59;
            }
            // The config is sent only when the wristband version reports extended do-not-disturb
            // support; otherwise only the preference is written.
            boolean isSupport = WristbandApplication.getWristbandManager().getWristbandConfig().getWristbandVersion().isExtNotDisturb();
            if(isSupport){
                NotDisturbConfig config = WristbandApplication.getWristbandManager().getWristbandConfig().getNotDisturbConfig();
                // All-day mode is turned off and the timed period follows the switch. Start and
                // end are minutes of the day: 22:30 gives 22*60+30 = 1350, and an end of 00:00,
                // raised to 23:59, gives 1439.
                config.setEnableAllDay(false);
                config.setEnablePeriodTime(isChecked);
                config.setStart(startH*60+startM);
                config.setEnd(stopH*60+stopM);
                // The result arrives on the main thread and is only logged. A failure shows
                // nothing to the user and leaves the stored flag as set below.
                WristbandApplication.getWristbandManager().setNotDisturbConfig(config)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                LogUtil.i("wl","kw50勿扰模式设置成功");
                            }

                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                LogUtil.i("wl","kw50勿扰模式设置失败"+throwable);
                            }
                        });
            }

        }
        SharedPreferencesUtils.setNotDisturb(isChecked);
    }


    /**
     * Both wheels get the same 48-entry list and select the entries matching the stored start and
     * end. A stored time not on the half-hour grid falls back to index 0, which is 00:00.
     */
    private void initWheel() {
        int startIndex = 0;
        int stopIndex = 0;
        notDisturbTimeStr = SharedPreferencesUtils.getNotDisturbTimeStr();
        startIndex = getTimeIndex(notDisturbTimeStr.split(",")[0]);
        stopIndex = getTimeIndex(notDisturbTimeStr.split(",")[1]);
        int minutesIndex = getMinutesIndex(SharedPreferencesUtils.getHeartRateMonitoringTimes() + "");
        start_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        start_wheelview.setSkin(WheelView.Skin.Holo);
        start_wheelview.setWheelData(createTimes());
        start_wheelview.setWheelSize(3);

        end_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        end_wheelview.setSkin(WheelView.Skin.Holo);
        end_wheelview.setWheelData(createTimes());
        end_wheelview.setWheelSize(3);

        // One style object is shared by both wheels, so a change here affects both.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#00D8D8D8");
        style.selectedTextColor = 0xff59d0a2;
        style.textColor = Color.parseColor("#999999");
        style.textSize = 14;
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = 0xfff2f2f2;
        start_wheelview.setStyle(style);
        start_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        start_wheelview.setSelection(startIndex);

        end_wheelview.setStyle(style);
        end_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        end_wheelview.setSelection(stopIndex);

    }

    /**
     * Builds the 48 half-hour labels: hour i/2, plus 30 minutes on odd i. For example, i=0 gives
     * "00:00" and i=45 gives "22:30". An m of 0 takes the first branch and is written as ":00".
     */
    private ArrayList<String> createTimes() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            int h = i / 2;
            int m = (i % 2 == 0) ? 0 : 30;
            String hStr = h < 10 ? "0" + h : h + "";
            if (m < 10) {
                times.add(hStr + ":0" + m);
            } else {
                times.add(hStr + ":" + m);
            }
        }
        return times;
    }

    /**
     * A fixed list of 10, 30 and 60, read only by getMinutesIndex.
     */
    private ArrayList<String> createMinutes() {
        ArrayList<String> minutesList = new ArrayList<>();
        minutesList.add("10");
        minutesList.add("30");
        minutesList.add("60");
        return minutesList;
    }

    /**
     * Uses exact string matching, so "22:30" returns 45, while "7:00" or "07:15" finds no match
     * and returns 0.
     */
    private int getTimeIndex(String time) {
        int index = 0;
        ArrayList<String> times = createTimes();
        for (int i = 0; i < times.size(); i++) {
            if (time.equals(times.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Same lookup as getTimeIndex over the three minute values: "30" gives 1, and any unlisted
     * value gives 0.
     */
    private int getMinutesIndex(String m) {
        int index = 0;
        ArrayList<String> minutes = createMinutes();
        for (int i = 0; i < minutes.size(); i++) {
            if (m.equals(minutes.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The time string is stored before sending because both send methods re-read it from
     * preferences. That ordering is what makes them send the window just selected.
     */
    private void saveNotDisturb() {
        notDisturbTimeStr = start_wheelview.getSelectionItem() + "," + end_wheelview.getSelectionItem();
        SharedPreferencesUtils.setNotDisturbTimeStr(notDisturbTimeStr);
        if(SharedPreferencesUtils.getWatchType().equals("23")){
            setNotDisturbByKW50(monitoring_switch.isChecked());
        }else {
            setNotDisturb(monitoring_switch.isChecked());
        }
    }


}
