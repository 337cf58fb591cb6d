/*
 * Lets the user turn a drinking reminder on or off and pick its interval, storing both in
 * SharedPreferencesUtils and pushing them to a connected watch. onViewCreated reads the stored
 * flag and minutes to set the switch, the settings block and the "Nmin" label. The switch listener
 * and the interval dialog in onClick write back to preferences and then call setWaterInfoKW11 or
 * setWaterInfoCloseKW11, which pack the same time window and interval into a BLE command. The
 * label tv_time also serves as the current interval, because the switch listener parses its number
 * back out.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.adapter.TimesListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DrinkingReminderActivity extends BaseActivity implements View.OnClickListener {

    private Button btn_right;
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_reminder;
    private TextView tv_time;
    private RelativeLayout rlyt_reminder_interval_setting; // 喝水提醒间隔设置。
    private Switch sedentary_reminder_switch; // 开启喝水提醒。
    private Switch lunch_break_switch; // 开启中午提醒。
    private LinearLayout llyt_settings; // 间隔设置选项。
    private LinearLayout llyt_lunch; // 隐藏 中午提醒选项。

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sedentary_reminder;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.drinking_reminder));
        tv_time = findViewById(R.id.tv_time);
        tv_reminder = findViewById(R.id.tv_reminder);
        tv_reminder.setText(getString(R.string.open_drinking_reminder));
        btn_right = findViewById(R.id.btn_right);
        rlyt_reminder_interval_setting = findViewById(R.id.rlyt_reminder_interval_setting);
        llyt_settings = findViewById(R.id.llyt_settings);
        llyt_lunch = findViewById(R.id.llyt_lunch);

        // The settings block is shown only when the stored reminder flag is on; the switch
        // listener toggles it later so the two stay in step.
        if (SharedPreferencesUtils.getDrinkingReminder()) {
            llyt_settings.setVisibility(View.VISIBLE);
        } else {
            llyt_settings.setVisibility(View.GONE);
        }
        sedentary_reminder_switch = findViewById(R.id.sedentary_reminder_switch);
        lunch_break_switch = findViewById(R.id.lunch_break_switch);
        iv_back.setVisibility(View.VISIBLE);

        iv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        rlyt_reminder_interval_setting.setOnClickListener(this);

        // The label holds the stored interval plus a "min" suffix, so 45 becomes "45min"; the
        // switch listener strips the suffix and parses this text, so it must keep that exact form.
        String time = SharedPreferencesUtils.getDrinkingReminderTimes() + "min";
        tv_time.setText(time);

        llyt_lunch.setVisibility(View.GONE); // 隐藏中午提醒。
        // setChecked runs before the listener is attached, so restoring the stored state here
        // sends no command to the watch.
        sedentary_reminder_switch.setChecked(SharedPreferencesUtils.getDrinkingReminder());
        sedentary_reminder_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the listed watch type codes are handled; for any other type the toggle
                // changes the switch on screen but is neither stored nor sent.
                if (SharedPreferencesUtils.getWatchType().equals("14") ||
                        SharedPreferencesUtils.getWatchType().equals("15") ||
                        SharedPreferencesUtils.getWatchType().equals("13") ||
                        SharedPreferencesUtils.getWatchType().equals("16") ||
                        SharedPreferencesUtils.getWatchType().equals("17") ||
                        SharedPreferencesUtils.getWatchType().equals("18") ||
                        SharedPreferencesUtils.getWatchType().equals("19") ||
                        SharedPreferencesUtils.getWatchType().equals("20") ||
                        SharedPreferencesUtils.getWatchType().equals("21")) {
                    // With no watch connection the switch is flipped back to its previous state
                    // and the handler returns before preferences are touched.
                    if (!MainActivity.kw11IsConnected) {
                        sedentary_reminder_switch.setChecked(!isChecked);
                        Toast.makeText(DrinkingReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The flag is saved before the command is sent, so it is stored even if
                    // setWaterInfoKW11 then finds the Bluetooth manager not connected and only
                    // shows a toast.
                    SharedPreferencesUtils.setDrinkingReminder(isChecked);
                    // Reads the interval back from the label, so "60min" gives 60; turning the
                    // reminder off still sends that interval, with enable false.
                    int mSedentaryTime = Integer.parseInt(tv_time.getText().toString().replace("min", ""));
                    if (!isChecked) {
                        llyt_settings.setVisibility(View.GONE);
                        setWaterInfoCloseKW11(mSedentaryTime);
                    } else {
                        llyt_settings.setVisibility(View.VISIBLE);
                        setWaterInfoKW11(mSedentaryTime);
                    }
                }

            }
        });
    }

    @Override
    protected void initEventAndData() {

    }

    /**
     * Selected row of the interval dialog, passed to TimesListAdapter to mark the current choice;
     * it is set from the stored interval each time the dialog opens and from the tapped row.
     */
    private int index = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_right:
                break;
            case R.id.rlyt_reminder_interval_setting:
                final List<String> list = new ArrayList<>();
                list.add("30min");
                list.add("45min");
                list.add("60min");
                list.add("90min");
                // Maps the stored minutes to a row: 90 gives 3, 60 gives 2, 45 gives 1, and 30 or
                // any unlisted value such as 0 or 120 falls back to row 0.
                if (SharedPreferencesUtils.getDrinkingReminderTimes() == 90) {
                    index = 3;
                } else if (SharedPreferencesUtils.getDrinkingReminderTimes() == 60) {
                    index = 2;
                } else if (SharedPreferencesUtils.getDrinkingReminderTimes() == 45) {
                    index = 1;
                } else {
                    index = 0;
                }
                final TimesListAdapter adapter = new TimesListAdapter(list, index, DrinkingReminderActivity.this);
                final ListView listView = new ListView(this);
                listView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                // Converts 8 dp to pixels with rounding: at density 2.0, 8 * 2.0 + 0.5 = 16.5
                // truncates to 16 px; at density 1.5 it is 12.5, giving 12 px.
                float scale = getResources().getDisplayMetrics().density;
                int dpValue = 8;
                int cnt = (int) (dpValue * scale + 0.5f);
                listView.setPadding(0, cnt, 0, cnt);
                listView.setDividerHeight(0);
                listView.setAdapter(adapter);
                // The dialog's only button is labelled cancel and just closes it; a choice is made
                // by tapping a row.
                final MaterialDialog alert = new MaterialDialog(this).setTitle(getString(R.string.reminder_interval_setting))
                        .setContentView(listView);
                alert.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        {
                            alert.dismiss();
                        }
                    }
                });
                alert.show();

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        index = position;
                        // A fresh adapter is set so the tapped row shows as selected, even though
                        // the dialog is dismissed right after.
                        TimesListAdapter adapter = new TimesListAdapter(list, position, DrinkingReminderActivity.this);
                        listView.setAdapter(adapter);
                        if (alert != null) {
                            alert.dismiss();
                        }
                        // The label updates for every watch type, so a later toggle of the switch
                        // parses and sends this new value even when it was not saved here.
                        tv_time.setText(list.get(position));

                        if (SharedPreferencesUtils.getWatchType().equals("14") ||
                                SharedPreferencesUtils.getWatchType().equals("15") ||
                                SharedPreferencesUtils.getWatchType().equals("13") ||
                                SharedPreferencesUtils.getWatchType().equals("16") ||
                                SharedPreferencesUtils.getWatchType().equals("17") ||
                                SharedPreferencesUtils.getWatchType().equals("18") ||
                                SharedPreferencesUtils.getWatchType().equals("19") ||
                                SharedPreferencesUtils.getWatchType().equals("20") ||
                                SharedPreferencesUtils.getWatchType().equals("21")
                        ) {
                            // "90min" yields 90, which is stored and then sent through
                            // setWaterInfoKW11 with enable true, so picking an interval also turns
                            // the reminder on at the watch.
                            int timesmin = Integer.parseInt(list.get(position).replace("min", ""));
                            SharedPreferencesUtils.setDrinkingReminderTimes(timesmin);
                            setWaterInfoKW11(timesmin);
                        }

                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * Packs a reminder with enable true, a 9:00 to 21:00 window, the repeat string and the given
     * interval through BLE_COMMAND_a2d_setDrink_pack, then sends it. Both the manager's CONNECTED
     * state and MainActivity.kw11IsConnected must hold; otherwise a no-connect toast shows and
     * nothing is sent. A null packed buffer is skipped with no toast.
     */
    private void setWaterInfoKW11(int timesmin) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("enable", true);
        map.put("startHour", 9);
        map.put("startMin", 0);
        map.put("endHour", 21);
        map.put("endMin", 0);
        map.put("repeat", "1111111");
        map.put("interval", timesmin);
        byte[] commandBuffer = BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack(map);

        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            if (commandBuffer != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(commandBuffer);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the same payload as setWaterInfoKW11 but with enable set to false, and sends it under
     * the same connection check. It is called when the switch is turned off.
     */
    private void setWaterInfoCloseKW11(int timesmin) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("enable", false);
        map.put("startHour", 9);
        map.put("startMin", 0);
        map.put("endHour", 21);
        map.put("endMin", 0);
        map.put("repeat", "1111111");
        map.put("interval", timesmin);
        byte[] commandBuffer = BLEBluetoothManager.BLE_COMMAND_a2d_setDrink_pack(map);

        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            if (commandBuffer != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(commandBuffer);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }


}
