/*
 * Edits the band's sitting-reminder settings (on/off, start and end hour, interval minutes, step
 * threshold and weekday repeat), kept in SharedPreferencesUtils, and pushes them to the connected
 * watch. initEventAndData fills four wheels from the stored values through index lookups, and
 * showRepeatStatus renders the stored seven-digit repeat string. The switch listener and the save
 * button both go through saveSitInfo, which first writes the wheel selections back to preferences
 * and then sends them: setSitInfoByKW50 for watch type "23", setSitInfo otherwise. Type "22" skips
 * saveSitInfo and calls the band utility directly.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.config.SedentaryConfig;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.view.ChooseWeekPopupWindow;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * CheckResult is suppressed because setSitInfoByKW50 subscribes to an Rx call and discards the
 * returned Disposable.
 */
@SuppressLint({"CheckResult"})
public class NewSedentaryReminderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_save;

    private WheelView start_wheelview, end_wheelview, time_wheelview, step_wheelview;

    private Switch sedentary_reminder_switch;

    // Holds "HH:00,HH:00" (start, end), the form saveSitInfo builds from two createTimes labels;
    // readers split on "," then ":" and keep only the hour.
    private String sedentaryReminderTimeStr;

    private RelativeLayout rlyt_repeat;

    private TextView tv_repeat_status;

    private LinearLayout llyt_settings;

    // Kept as a field so the popup's save callback can dismiss the same instance it was shown
    // from.
    private ChooseWeekPopupWindow chooseWeekPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sedentary_reminder_new;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.sedentary_settings));
        // The save button is bound to the iv_share view, which is why onClick matches
        // R.id.iv_share for saving.
        iv_save = findViewById(R.id.iv_share);
        iv_save.setImageResource(R.mipmap.top_btn_save);
        sedentary_reminder_switch = findViewById(R.id.sedentary_reminder_switch);
        start_wheelview = findViewById(R.id.start_wheelview);
        end_wheelview = findViewById(R.id.end_wheelview);
        time_wheelview = findViewById(R.id.time_wheelview);
        step_wheelview = findViewById(R.id.step_wheelview);

        rlyt_repeat = findViewById(R.id.rlyt_repeat);
        tv_repeat_status = findViewById(R.id.tv_repeat_status);
        llyt_settings = findViewById(R.id.llyt_settings);

        // 22 隐藏设置项
        if (SharedPreferencesUtils.getWatchType().equals("22")) {
            llyt_settings.setVisibility(View.GONE);
        } else {
            llyt_settings.setVisibility(View.VISIBLE);
            // 23 不需支持重复
            if (SharedPreferencesUtils.getWatchType().equals("23")) {
                rlyt_repeat.setVisibility(View.GONE);
            } else {
                rlyt_repeat.setVisibility(View.VISIBLE);
            }
        }

        iv_back.setVisibility(View.VISIBLE);
        iv_save.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(this);
        iv_save.setOnClickListener(this);
        rlyt_repeat.setOnClickListener(this);

        // The stored state is applied before the listener is attached, so showing the screen does
        // not trigger a send.
        sedentary_reminder_switch.setChecked(SharedPreferencesUtils.getSedentaryReminder());
        sedentary_reminder_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Watch types 13 to 21 need kw11IsConnected; when it is false the switch is
                // flipped back and nothing is stored, so the preference only changes when a send
                // is attempted. Watch types outside every branch leave the toggle unsaved.
                if (SharedPreferencesUtils.getWatchType().equals("14")
                        || SharedPreferencesUtils.getWatchType().equals("15")
                        || SharedPreferencesUtils.getWatchType().equals("13")
                        || SharedPreferencesUtils.getWatchType().equals("16")
                        || SharedPreferencesUtils.getWatchType().equals("17")
                        || SharedPreferencesUtils.getWatchType().equals("18")
                        || SharedPreferencesUtils.getWatchType().equals("19")
                        || SharedPreferencesUtils.getWatchType().equals("20")
                        || SharedPreferencesUtils.getWatchType().equals("21")) {
                    if (!MainActivity.kw11IsConnected) {
                        sedentary_reminder_switch.setChecked(!isChecked);
                        Toast.makeText(NewSedentaryReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferencesUtils.setSedentaryReminder(isChecked);
                    // saveSitInfo also stores the current wheel selections, so toggling the switch
                    // commits any unsaved wheel edits along with the flag.
                    saveSitInfo();
                } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                    // Type 22 stores the flag even while disconnected and only sends when the band
                    // utility exists and kw39IsConnected is true; the switch is never reverted
                    // here.
                    SharedPreferencesUtils.setSedentaryReminder(isChecked);
                    if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                        MyApplication.instance.getBandUtil().setSedentaryReminder();
                    }
                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    // Type 23 follows the same revert-and-toast rule as 13 to 21, but checks
                    // kw50IsConnected.
                    if (!MainActivity.kw50IsConnected) {
                        sedentary_reminder_switch.setChecked(!isChecked);
                        Toast.makeText(NewSedentaryReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferencesUtils.setSedentaryReminder(isChecked);
                    saveSitInfo();
                }
            }
        });
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
        // Wheels are built before the repeat label; the two read independent preferences, so
        // either order gives the same screen.
        initWheel();
        showRepeatStatus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_share:
                // For type 22 the wheel values are not saved, which matches the settings block
                // hidden for that type; the screen closes whether or not anything was sent.
                if (SharedPreferencesUtils.getWatchType().equals("22")) {
                    if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                        MyApplication.instance.getBandUtil().setSedentaryReminder();
                    }
                } else {
                    saveSitInfo();
                }

                finish();
                break;
            case R.id.rlyt_repeat:
                // The period is a string of digits, one per weekday; for example "1111100" becomes
                // [1,1,1,1,1,0,0]. A non-digit character would make parseInt throw.
                String period = SharedPreferencesUtils.getSedentaryReminderRepeatPeriod();
                List<Integer> weeks = new ArrayList<>();
                char[] chars = period.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    weeks.add(Integer.parseInt(String.valueOf(chars[i])));
                }
                chooseWeekPopupWindow = new ChooseWeekPopupWindow(this, weeks, new ChooseWeekPopupWindow.onSaveStrsClickListener() {
                    @Override
                    public void onSaveStrs(String strs) {
                        LogUtil.i("wl", "----onSave------" + strs);
                        // A selection with no day set is rejected with a tip and the popup stays
                        // open, so the stored period always has at least one day chosen through
                        // this path.
                        if ("0000000".equals(strs)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.repeat_period_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            chooseWeekPopupWindow.dismiss();
                            SharedPreferencesUtils.setSedentaryReminderRepeatPeriod(strs);
                            showRepeatStatus();
                        }
                    }
                });
                chooseWeekPopupWindow.showAtLocation((View) findViewById(R.id.llyt_content), Gravity.TOP | Gravity.LEFT, 0, 0);
                break;
        }
    }

    // Packs the settings into a byte command and sends it only when the KCT manager reports
    // STATE_CONNECTED and kw11IsConnected is true. Start and end are bare hours: "08:00,22:00"
    // gives start 8 and end 22.
    private void setSitInfo() {
        sedentaryReminderTimeStr = SharedPreferencesUtils.getSedentaryReminderTimeStr();
        int start = Integer.parseInt(sedentaryReminderTimeStr.split(",")[0].split(":")[0]);
        int end = Integer.parseInt(sedentaryReminderTimeStr.split(",")[1].split(":")[0]);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("enable", sedentary_reminder_switch.isChecked());
        hashMap.put("start", start);
        hashMap.put("end", end);
        hashMap.put("repeat", SharedPreferencesUtils.getSedentaryReminderRepeatPeriod());
        // Interval and threshold come straight from the wheels; they equal the values saveSitInfo
        // just stored, e.g. "60" and "300".
        hashMap.put("time", Integer.parseInt((String) time_wheelview.getSelectionItem()));
        hashMap.put("threshold", Integer.parseInt((String) step_wheelview.getSelectionItem()));
        byte[] sitInfo = BLEBluetoothManager.BLE_COMMAND_a2d_setSedentary_pack(hashMap);
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            // A null packed command is skipped without a toast.
            if (sitInfo != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(sitInfo);
            }
        } else {
            // By this point saveSitInfo has already written the preferences, so the local settings
            // persist even though the toast reports no connection.
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送KW50久坐提醒相关配置
     */
    private void setSitInfoByKW50() {
        // Sends start and end as minutes of the day: "08:00,22:00" gives 480 and 1320. Interval,
        // threshold and repeat are not sent on this path, matching the repeat row hidden for type
        // 23.
        if (WristbandApplication.getWristbandManager().isConnected()) {
            sedentaryReminderTimeStr = SharedPreferencesUtils.getSedentaryReminderTimeStr();
            int start = Integer.parseInt(sedentaryReminderTimeStr.split(",")[0].split(":")[0]) * 60;
            int end = Integer.parseInt(sedentaryReminderTimeStr.split(",")[1].split(":")[0]) * 60;
            // The manager's current config object is modified and passed back, so its other fields
            // keep their existing values.
            SedentaryConfig sedentaryConfig = WristbandApplication.getWristbandManager().getWristbandConfig().getSedentaryConfig();
            sedentaryConfig.setStart(start);
            sedentaryConfig.setEnd(end);
            sedentaryConfig.setNotDisturbEnable(false);
            sedentaryConfig.setEnable(sedentary_reminder_switch.isChecked());

            // The result is observed on the main thread, and success or failure is only logged;
            // the user sees no outcome.
            WristbandApplication.getWristbandManager()
                    .setSedentaryConfig(sedentaryConfig)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            //发送成功
                            LogUtil.i("wl", "kw50久坐提醒设置成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.i("wl", "kw50久坐提醒设置失败" + throwable);
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    // Stored values are turned into wheel positions first; any value not found in its option list
    // selects index 0. Data is set before the shared style and the selection are applied.
    private void initWheel() {
        ArrayList<String> sTimes;
        ArrayList<String> eTimes;
        ArrayList<String> stepList;

        sedentaryReminderTimeStr = SharedPreferencesUtils.getSedentaryReminderTimeStr();
        int startIndex = getTimeIndex(sedentaryReminderTimeStr.split(",")[0]);
        int endIndex = getTimeIndex(sedentaryReminderTimeStr.split(",")[1]);
        // Stored minutes are compared as text: 60 becomes "60", which is index 1 in createMinutes.
        int repeatIndex = getMinutesIndex(String.valueOf(SharedPreferencesUtils.getSedentaryReminderTimes()));
        int stepsIndex = getStepsIndex(String.valueOf(SharedPreferencesUtils.getSedentaryReminderSteps()));

        // start
        start_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        start_wheelview.setSkin(WheelView.Skin.Holo);
        sTimes = createTimes();
        start_wheelview.setWheelData(sTimes);
        start_wheelview.setWheelSize(3);

        // end
        end_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        end_wheelview.setSkin(WheelView.Skin.Holo);
        eTimes = createTimes();
        end_wheelview.setWheelData(eTimes);
        end_wheelview.setWheelSize(3);

        // repeat
        time_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        time_wheelview.setSkin(WheelView.Skin.Holo);
        List<String> rTimes = createMinutes();
        time_wheelview.setWheelData(rTimes);
        time_wheelview.setWheelSize(3);

        // steps
        step_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        step_wheelview.setSkin(WheelView.Skin.Holo);
        stepList = createSteps();
        step_wheelview.setWheelData(stepList);
        step_wheelview.setWheelSize(3);

        // One style instance is shared by all four wheels, so a change here restyles every wheel.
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
        end_wheelview.setSelection(endIndex);
        time_wheelview.setStyle(style);
        time_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        time_wheelview.setSelection(repeatIndex);
        step_wheelview.setStyle(style);
        step_wheelview.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        step_wheelview.setSelection(stepsIndex);

    }

    // Produces 24 labels "00:00" to "23:00". The zero padding keeps them identical to the stored
    // time strings that getTimeIndex matches exactly.
    private ArrayList<String> createTimes() {
        ArrayList<String> months = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            months.add(i < 10 ? "0" + i + ":00" : i + ":00");
        }
        return months;
    }

    // Four interval options, in minutes: 30, 60, 90, 120.
    private ArrayList<String> createMinutes() {
        ArrayList<String> times = new ArrayList<>();
        times.add("30");
        times.add("60");
        times.add("90");
        times.add("120");

        return times;
    }

    // Ten step thresholds, i * 100 + 100: i = 0 gives 100 and i = 9 gives 1000.
    private ArrayList<String> createSteps() {
        ArrayList<String> times = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            times.add(String.valueOf((i * 100 + 100)));
        }
        return times;
    }

    // Linear exact-match search over a freshly built list; "08:30" matches nothing and falls back
    // to 0, i.e. "00:00".
    private int getTimeIndex(String time) {
        int index = 0;
        ArrayList<String> list = createTimes();
        for (int i = 0; i < list.size(); i++) {
            if (time.equals(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Same fallback: a stored 45 matches no option and selects "30".
    private int getMinutesIndex(String times) {
        int index = 0;
        ArrayList<String> list = createMinutes();
        for (int i = 0; i < list.size(); i++) {
            if (times.equals(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Same fallback: a stored 250 matches no option and selects "100".
    private int getStepsIndex(String times) {
        int index = 0;
        ArrayList<String> list = createSteps();
        for (int i = 0; i < list.size(); i++) {
            if (times.equals(list.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    // Preferences are written before sending because setSitInfo and setSitInfoByKW50 reread the
    // time string from preferences; sending first would push the old range. The casts assume the
    // wheels hold Strings, as initWheel sets them.
    private void saveSitInfo() {
        sedentaryReminderTimeStr = start_wheelview.getSelectionItem() + "," + end_wheelview.getSelectionItem();
        SharedPreferencesUtils.setSedentaryReminderTimeStr(sedentaryReminderTimeStr);
        SharedPreferencesUtils.setSedentaryReminderTimes(Integer.parseInt((String) time_wheelview.getSelectionItem()));
        SharedPreferencesUtils.setSedentaryReminderSteps(Integer.parseInt((String) step_wheelview.getSelectionItem()));
        // KW50单独发送久坐提醒
        if (SharedPreferencesUtils.getWatchType().equals("23")) {
            setSitInfoByKW50();
        } else {
            setSitInfo();
        }
    }

    // The string's index 0 is Monday and index 6 is Sunday, but the label lists Sunday first.
    // Subtracting 0x30 turns the character '1' into 1. For example "1000011" gives Sun,Mon,Sat.
    private void showRepeatStatus() {
        String repeatPeriod = SharedPreferencesUtils.getSedentaryReminderRepeatPeriod();
        String week = "";
        char[] chars = repeatPeriod.toCharArray();

        StringBuffer repeat = new StringBuffer();
        // Any length other than 7 leaves the label empty.
        if (chars.length == 7) {
            if (chars[6] - 0x30 == 1) {
                repeat.append(getString(R.string.sun));
            }
            if (chars[0] - 0x30 == 1) {
                // A comma is added only when something has already been appended, so the text has
                // no leading separator.
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.mon));
            }
            if (chars[1] - 0x30 == 1) {
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.tues));
            }
            if (chars[2] - 0x30 == 1) {
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.wed));
            }
            if (chars[3] - 0x30 == 1) {
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.thur));
            }
            if (chars[4] - 0x30 == 1) {
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.fri));
            }
            if (chars[5] - 0x30 == 1) {
                if (!TextUtils.isEmpty(repeat.toString())) {
                    repeat.append(",");
                }
                repeat.append(getString(R.string.sat));
            }
        }

        week = repeat.toString();
        tv_repeat_status.setText(week);
    }

}
