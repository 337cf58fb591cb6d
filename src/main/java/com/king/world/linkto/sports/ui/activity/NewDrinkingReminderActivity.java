/*
 * Shows and edits the drinking-water reminder: an on/off switch, start and end time wheels in
 * half-hour steps, an interval wheel and a weekday repeat picker, all backed by
 * SharedPreferencesUtils. initWheel selects each wheel from the stored values. saveWaterInfo first
 * writes the wheel selections to preferences, then sends them: watch type "23" goes through the
 * wristband manager, and any other type is packed into a BLE command for KCTBluetoothManager.
 * Watch type "22" skips both paths and calls the band util's setDrinkReminder. The send methods
 * read the time string back from preferences, so it must be stored before they run.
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
import com.garmetor.wristband2.bean.config.DrinkWaterConfig;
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
import java.util.Map;

@SuppressLint("CheckResult")
public class NewDrinkingReminderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title, tv_repeat_status;
    private ImageView iv_save;
    private Switch drinking_reminder_switch;
    /**
     * The start and end wheels hold "HH:mm" strings; time_wheelview holds interval strings in
     * minutes, parsed back to int when saved or sent.
     */
    private WheelView start_wheelview, end_wheelview, time_wheelview;
    /**
     * Working copy of the stored "start,end" string, such as "08:00,22:30"; each method that uses
     * it reassigns it first, so no value carries over between calls.
     */
    private String drinkingReminderTimeStr;
    private LinearLayout llyt_settings;
    private RelativeLayout rlyt_repeat;
    private ChooseWeekPopupWindow chooseWeekPopupWindow;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drinking_reminder_new;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.drinking_reminder));
        iv_save = findViewById(R.id.iv_share);
        iv_save.setImageResource(R.mipmap.top_btn_save);
        drinking_reminder_switch = findViewById(R.id.drinking_reminder_switch);
        start_wheelview = findViewById(R.id.start_wheelview);
        end_wheelview = findViewById(R.id.end_wheelview);
        time_wheelview = findViewById(R.id.time_wheelview);
        rlyt_repeat = findViewById(R.id.rlyt_repeat);
        tv_repeat_status = findViewById(R.id.tv_repeat_status);
        llyt_settings = findViewById(R.id.llyt_settings);
        // Watch type "22" hides the whole settings block and keeps only the switch. Type "23" also
        // hides the repeat row, because the KW50 config built in setWaterInfoByKW50 has no repeat
        // field.
        if (SharedPreferencesUtils.getWatchType().equals("22")) {
            llyt_settings.setVisibility(View.GONE);
        } else {
            llyt_settings.setVisibility(View.VISIBLE);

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

        //提醒开关
        drinking_reminder_switch.setChecked(SharedPreferencesUtils.getDrinkingReminder());
        drinking_reminder_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Types 13 to 21 need the kw11 connection flag. When it is false, the switch is
                // flipped back and a toast is shown; the preference is not written and no command
                // is sent.
                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") ||
                    SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21") ) {
                    if (!MainActivity.kw11IsConnected) {
                        drinking_reminder_switch.setChecked(!isChecked);
                        Toast.makeText(NewDrinkingReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferencesUtils.setDrinkingReminder(isChecked);
                        saveWaterInfo();
                    }
                } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                    SharedPreferencesUtils.setDrinkingReminder(isChecked);
                    if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                        MyApplication.instance.getBandUtil().setDrinkReminder();
                    }
                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    if (!MainActivity.kw50IsConnected) {
                        drinking_reminder_switch.setChecked(!isChecked);
                        Toast.makeText(NewDrinkingReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                    } else {
                        SharedPreferencesUtils.setDrinkingReminder(isChecked);
                        saveWaterInfo();
                    }
                }
            }
        });

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {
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
                // Save pushes the settings to the watch and closes the screen. finish() runs
                // whether or not the send went out; a missing connection only shows a toast from
                // inside setWaterInfo or setWaterInfoByKW50.
                if (SharedPreferencesUtils.getWatchType().equals("22")) {
                    if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected) {
                        MyApplication.instance.getBandUtil().setDrinkReminder();
                    }
                } else {
                    saveWaterInfo();
                }
                finish();
                break;
            case R.id.rlyt_repeat:
                // The stored period is one digit per day. Each character is turned into an Integer
                // so the popup can preselect the earlier choice. A character that is not a digit
                // makes parseInt throw.
                String drinkingReminderRepeatPeriod = SharedPreferencesUtils.getDrinkingReminderRepeatPeriod();
                //获取数字
                List<Integer> integers = new ArrayList<>();
                char[] chars = drinkingReminderRepeatPeriod.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    integers.add(Integer.parseInt(String.valueOf(chars[i])));
                }

                //周期弹窗(数据要保存，下次弹出显示原来的选择)
                chooseWeekPopupWindow = new ChooseWeekPopupWindow(NewDrinkingReminderActivity.this, integers, new ChooseWeekPopupWindow.onSaveStrsClickListener() {
                    @Override
                    public void onSaveStrs(String chooseStrs) {
                        LogUtil.i("wl", "----onSave------" + chooseStrs);
                        // A period with no day chosen is rejected with a toast and the popup stays
                        // open. Any other string is stored, the popup is closed and the label is
                        // rebuilt.
                        if ("0000000".equals(chooseStrs)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.repeat_period_tip), Toast.LENGTH_SHORT).show();
                        } else {
                            chooseWeekPopupWindow.dismiss();
                            SharedPreferencesUtils.setDrinkingReminderRepeatPeriod(chooseStrs);
                            showRepeatStatus();
                        }
                    }
                });
                chooseWeekPopupWindow.showAtLocation((View) findViewById(R.id.llyt_content), Gravity.LEFT | Gravity.TOP, 0, 0);
                break;
        }
    }

    /**
     * Builds the BLE drink-reminder command for the KCT path from the stored times, the switch,
     * the stored repeat period and the interval wheel.
     */
    private void setWaterInfo() {
        drinkingReminderTimeStr = SharedPreferencesUtils.getDrinkingReminderTimeStr();

        // The string splits on "," into start and end, then on ":" into hour and minute. For
        // "08:30,22:00" this gives 8, 30, 22, 0.
        int startHour = Integer.parseInt(drinkingReminderTimeStr.split(",")[0].split(":")[0]);
        int startMin = Integer.parseInt(drinkingReminderTimeStr.split(",")[0].split(":")[1]);
        int endHour = Integer.parseInt(drinkingReminderTimeStr.split(",")[1].split(":")[0]);
        int endMin = Integer.parseInt(drinkingReminderTimeStr.split(",")[1].split(":")[1]);

        //结束时间为00:00时按23:59处理
        if (endHour == 0 && endMin == 0) {
            endHour = 23;
            endMin = 59;
        }

        Map<String, Object> drinking = new HashMap<>();
        drinking.put("enable", drinking_reminder_switch.isChecked());
        drinking.put("startHour", startHour);
        drinking.put("startMin", startMin);
        drinking.put("endHour", endHour);
        drinking.put("endMin", endMin);
        drinking.put("repeat", SharedPreferencesUtils.getDrinkingReminderRepeatPeriod());
        drinking.put("interval", Integer.parseInt((String) time_wheelview.getSelectionItem()));
        // The map keys are read by BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack; renaming a
        // key changes what it receives.
        byte[] command = BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack(drinking);

        // The command is sent only when the KCT manager reports STATE_CONNECTED and the kw11 flag
        // is set. A null command is skipped without a message; a missing connection shows a toast.
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            if (command != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(command);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    //kw50喝水提醒设置
    @SuppressLint("CheckResult")
    private void setWaterInfoByKW50() {
        drinkingReminderTimeStr = SharedPreferencesUtils.getDrinkingReminderTimeStr();
        int startHour = Integer.parseInt(drinkingReminderTimeStr.split(",")[0].split(":")[0]);
        int startMin = Integer.parseInt(drinkingReminderTimeStr.split(",")[0].split(":")[1]);
        int endHour = Integer.parseInt(drinkingReminderTimeStr.split(",")[1].split(":")[0]);
        int endMin = Integer.parseInt(drinkingReminderTimeStr.split(",")[1].split(":")[1]);

        //结束时间为00:00时按23:59处理
        if (endHour == 0 && endMin == 0) {
            endHour = 23;
            endMin = 59;
        }

        if (WristbandApplication.getWristbandManager().isConnected()) {
            DrinkWaterConfig drinkWaterConfig = WristbandApplication.getWristbandManager().getWristbandConfig().getDrinkWaterConfig();
            // Start and end are minutes since midnight: 08:30 becomes 8*60+30 = 510, and the 23:59
            // substitute becomes 1439.
            drinkWaterConfig.setStart(startHour * 60 + startMin);
            drinkWaterConfig.setEnd(endHour * 60 + endMin);
            drinkWaterConfig.setInterval(Integer.parseInt((String) time_wheelview.getSelectionItem()));
            drinkWaterConfig.setEnable(drinking_reminder_switch.isChecked());

            // Results are observed on the main thread. Success and failure are only logged, so the
            // user sees nothing if the write fails.
            WristbandApplication.getWristbandManager().setDrinkWaterConfig(drinkWaterConfig)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtil.i("wl", "kw50喝水提醒设置成功");
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtil.i("wl", "kw50喝水提醒设置失败" + throwable);
                    }
                });
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets up the three wheels with the Holo skin, three visible rows and one shared style, and
     * selects the stored values.
     */
    private void initWheel() {
        drinkingReminderTimeStr = SharedPreferencesUtils.getDrinkingReminderTimeStr();

        // A stored time missing from the half-hour list, such as "08:15", falls back to index 0,
        // which is "00:00".
        int startIndex = getTimeIndex(drinkingReminderTimeStr.split(",")[0]);
        int endIndex = getTimeIndex(drinkingReminderTimeStr.split(",")[1]);
        // The stored interval is an int, turned into a string to match the wheel entries. For
        // example, 60 gives index 1, and a value not in the list gives index 0 ("30").
        int timesIndex = getMinutesIndex(String.valueOf(SharedPreferencesUtils.getDrinkingReminderTimes()));

        start_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        start_wheelview.setSkin(WheelView.Skin.Holo);
        start_wheelview.setWheelData(createTimes());
        start_wheelview.setWheelSize(3);

        end_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        end_wheelview.setSkin(WheelView.Skin.Holo);
        end_wheelview.setWheelData(createTimes());
        end_wheelview.setWheelSize(3);

        time_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        time_wheelview.setSkin(WheelView.Skin.Holo);
        time_wheelview.setWheelData(createMinutes());
        time_wheelview.setWheelSize(3);

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        // The leading 00 alpha byte makes the background fully transparent.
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
        time_wheelview.setSelection(timesIndex);
    }

    /**
     * Builds 48 entries, two per hour: an even i gives minute 00 and an odd i gives minute 30. For
     * example, i=3 gives hour 1 and "01:30", and i=47 gives "23:30". Both parts are zero-padded so
     * the entries match the stored "HH:mm" strings exactly.
     */
    private ArrayList<String> createTimes() {
        ArrayList<String> timeList = new ArrayList<>();
        for (int i = 0; i < 48; i++) {

            int hour = i / 2;
            int min = i % 2 == 0 ? 0 : 30;
            String hourStr = hour < 10 ? "0" + hour : String.valueOf(hour);
            String minStr = min < 10 ? "0" + min : String.valueOf(min);
            timeList.add(hourStr + ":" + minStr);
        }
        return timeList;
    }

    /**
     * The only intervals offered, in minutes. getMinutesIndex and the Integer.parseInt calls on
     * the wheel selection depend on every entry being a plain number.
     */
    private ArrayList<String> createMinutes() {
        ArrayList<String> minutesList = new ArrayList<>();
        minutesList.add("30");
        minutesList.add("60");
        minutesList.add("90");
        minutesList.add("120");
        return minutesList;
    }

    /**
     * A linear search over a freshly built list. The first exact string match wins, and a missing
     * entry returns 0 instead of an error.
     */
    private int getTimeIndex(String time) {
        ArrayList<String> times = createTimes();

        int index = 0;
        for (int i = 0; i < times.size(); i++) {
            if (time.equals(times.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Works the same way as getTimeIndex, over the interval list.
     */
    private int getMinutesIndex(String minutes) {
        ArrayList<String> minutesList = createMinutes();

        int index = 0;
        for (int i = 0; i < minutesList.size(); i++) {
            if (minutes.equals(minutesList.get(i))) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The wheel selections are written to preferences before any send, because setWaterInfo and
     * setWaterInfoByKW50 read the time string back from preferences, not from the wheels.
     */
    private void saveWaterInfo() {
        drinkingReminderTimeStr = start_wheelview.getSelectionItem() + "," + end_wheelview.getSelectionItem();
        SharedPreferencesUtils.setDrinkingReminderTimeStr(drinkingReminderTimeStr);
        SharedPreferencesUtils.setDrinkingReminderTimes(Integer.parseInt((String) time_wheelview.getSelectionItem()));

        // Only type "23" uses the wristband manager; every other caller, including types 13 to 21,
        // goes to the KCT BLE path.
        if (SharedPreferencesUtils.getWatchType().equals("23")) {
            setWaterInfoByKW50();
        } else {
            setWaterInfo();
        }
    }

    /**
     * Turns the seven-character period into a comma-separated list of day names, starting with
     * Sunday.
     */
    private void showRepeatStatus() {
        String repeat = SharedPreferencesUtils.getDrinkingReminderRepeatPeriod();
        char[] chars = repeat.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        // Characters 0 to 5 are Monday to Saturday and character 6 is Sunday. Subtracting 48 turns
        // '1' into 1, so only '1' marks a day. For example, "1000001" shows Sun,Mon. A string of
        // any other length leaves the label empty.
        if (chars.length == 7) {
            if ((int) chars[6] - 48 == 1) {
                stringBuffer.append(getString(R.string.sun));
            }
            if ((int) chars[0] - 48 == 1) {
                // A comma is added only when something is already in the buffer, so the list never
                // starts with a separator.
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.mon));
            }
            if ((int) chars[1] - 48 == 1) {
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.tues));
            }
            if ((int) chars[2] - 48 == 1) {
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.wed));
            }
            if ((int) chars[3] - 48 == 1) {
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.thur));
            }
            if ((int) chars[4] - 48 == 1) {
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.fri));
            }
            if ((int) chars[5] - 48 == 1) {
                if (!TextUtils.isEmpty(stringBuffer.toString())) stringBuffer.append(",");
                stringBuffer.append(getString(R.string.sat));
            }
        }

        tv_repeat_status.setText(stringBuffer.toString());
    }
}
