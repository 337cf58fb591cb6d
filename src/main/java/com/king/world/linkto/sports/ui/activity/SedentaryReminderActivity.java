/*
 * Lets the user turn a sedentary reminder on or off and pick its interval, then pushes the setting
 * to a connected Bluetooth device. onViewCreated restores the switch, the settings panel and the
 * interval label from SharedPreferencesUtils and wires the listeners. Toggling the switch or
 * choosing an interval in a dialog saves the value and sends a packed command through
 * KCTBluetoothManager, but only when the stored watch type is one of "13" to "21". The tv_time
 * label holds the current interval as text such as "45min", and the switch handler parses its
 * number back out.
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

/**
 * ClassName:SedentaryReminderActivity
 *
 * @description 久坐提醒
 */
public class SedentaryReminderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private RelativeLayout rlyt_reminder_interval_setting;
    private LinearLayout llyt_lunch;
    private LinearLayout llyt_settings;
    private TextView tv_time;
    private TextView tv_reminder;
    private Button btn_right;
    private Switch sedentary_reminder_switch;
    private Switch lunch_break_switch;
    /**
     * Position of the chosen interval in the dialog list (0=30, 1=45, 2=60, 3=90 minutes);
     * recomputed from preferences each time the dialog opens and overwritten when an item is
     * tapped.
     */
    private int index=0;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.sedentary_reminder));
        tv_time = findViewById(R.id.tv_time);
        btn_right = findViewById(R.id.btn_right);
        rlyt_reminder_interval_setting = findViewById(R.id.rlyt_reminder_interval_setting);
        llyt_settings = findViewById(R.id.llyt_settings);
        llyt_lunch = findViewById(R.id.llyt_lunch);
        // The settings panel below the switch is shown only while the saved reminder flag is on;
        // the switch handler keeps it in step afterwards.
        if (SharedPreferencesUtils.getSedentaryReminder()) {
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
        // The "min" suffix written here is what the switch handler strips before parsing, so the
        // label must keep this exact form.
        tv_time.setText(SharedPreferencesUtils.getSedentaryReminderTimes() + "min");
        // The lunch-break row is always hidden; lunch_break_switch is looked up but gets no
        // listener.
        llyt_lunch.setVisibility(View.GONE);
        // 设置久坐提醒开关状态
        sedentary_reminder_switch.setChecked(SharedPreferencesUtils.getSedentaryReminder());
        // The listener is attached after the saved state is applied, so restoring the switch on
        // open does not send a command to the device.
        sedentary_reminder_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // For any watch type outside this list the handler does nothing, so the
                // preference, the panel and the device are left as they were.
                if(SharedPreferencesUtils.getWatchType().equals("14")||SharedPreferencesUtils.getWatchType().equals("15")||SharedPreferencesUtils.getWatchType().equals("13")
                        ||SharedPreferencesUtils.getWatchType().equals("16")||SharedPreferencesUtils.getWatchType().equals("17")
                        ||SharedPreferencesUtils.getWatchType().equals("18")
                        ||SharedPreferencesUtils.getWatchType().equals("19")
                        ||SharedPreferencesUtils.getWatchType().equals("20")
                        ||SharedPreferencesUtils.getWatchType().equals("21")) {
                    if (!MainActivity.kw11IsConnected) {
                        // With no device link the switch is put back to its previous state and the
                        // method returns before anything is saved or sent.
                        sedentary_reminder_switch.setChecked(!b);
                        Toast.makeText(SedentaryReminderActivity.this, getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    SharedPreferencesUtils.setSedentaryReminder(b);
                    // The interval comes from the label rather than preferences, e.g. "60min"
                    // becomes 60.
                    int reminderTime = Integer.parseInt(tv_time.getText().toString().replace("min", ""));
                    if (!b) {
                        llyt_settings.setVisibility(View.GONE);
                        setSitInfoCloseKW11(reminderTime);
                    } else {
                        llyt_settings.setVisibility(View.VISIBLE);
                        setSitInfoKW11(reminderTime);
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sedentary_reminder;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }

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
                // Maps the saved minutes to a list position; any value other than 90, 60 or 45,
                // including 30, falls to position 0.
                if(SharedPreferencesUtils.getSedentaryReminderTimes()==90) {
                    index = 3;
                }else if(SharedPreferencesUtils.getSedentaryReminderTimes()==60){
                    index = 2;
                }else if(SharedPreferencesUtils.getSedentaryReminderTimes()==45){
                    index = 1;
                }else{
                    index = 0;
                }
                final TimesListAdapter adapter = new TimesListAdapter(list, index, this);
                final ListView listView = new ListView(this);
                listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Converts 8dp to pixels, adding 0.5 so the int cast rounds, e.g. density 3.0
                // gives 24.5, which becomes 24 px.
                int padding = (int) (getResources().getDisplayMetrics().density * 8 + 0.5f);
                listView.setPadding(0, padding, 0, padding);
                listView.setDividerHeight(0);
                listView.setAdapter(adapter);
                final MaterialDialog alert = new MaterialDialog(this).setTitle(getString(R.string.reminder_interval_setting)).setContentView(listView);
                // The only button is labelled cancel and just closes the dialog; a choice is made
                // by tapping a list row.
                alert.setPositiveButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });
                alert.show();
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        index = position;
                        // A fresh adapter built with the tapped position moves the highlight to
                        // the new choice.
                        TimesListAdapter adapter = new TimesListAdapter(list, position, SedentaryReminderActivity.this);
                        listView.setAdapter(adapter);
                        if (alert != null) {
                            alert.dismiss();
                        }
                        // The label is updated for every watch type, but the value is saved and
                        // sent only for the listed types below.
                        tv_time.setText(list.get(position));
                        if(SharedPreferencesUtils.getWatchType().equals("14")||SharedPreferencesUtils.getWatchType().equals("15")||SharedPreferencesUtils.getWatchType().equals("13")
                                ||SharedPreferencesUtils.getWatchType().equals("16")||SharedPreferencesUtils.getWatchType().equals("17")
                                ||SharedPreferencesUtils.getWatchType().equals("18")
                                ||SharedPreferencesUtils.getWatchType().equals("19")
                                ||SharedPreferencesUtils.getWatchType().equals("20")
                                ||SharedPreferencesUtils.getWatchType().equals("21")) {
                            // Parses the row text, e.g. "90min" gives 90, which is both stored and
                            // sent.
                            int reminderTime = Integer.parseInt(list.get(position).replace("min", ""));
                            SharedPreferencesUtils.setSedentaryReminderTimes(reminderTime);
                            setSitInfoKW11(reminderTime);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * 久坐
     */
    private void setSitInfoKW11(int time) {
        HashMap<String, Object> dictionary = new HashMap<>();
        dictionary.put("enable", true);
        dictionary.put("start", 9);//start
        dictionary.put("end", 21);//end
        dictionary.put("repeat", "1111111");//repeat
        dictionary.put("time", time);//久坐提醒时间
        dictionary.put("threshold", 100);//Threshold

        byte[] command_a2d = BLEBluetoothManager.BLE_COMMAND_a2d_setSedentary_pack(dictionary);
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            // If packing returns null nothing is sent and no message is shown.
            if (command_a2d != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(command_a2d);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the same fields as setSitInfoKW11 with enable set to false; the current interval is
     * still included so the device receives a complete setting. It uses the same two connection
     * checks and toast, and drops a null packed command without any message.
     */
    private void setSitInfoCloseKW11(int time) {
        HashMap<String, Object> dictionary = new HashMap<>();
        dictionary.put("enable", false);
        dictionary.put("start", 9);//start
        dictionary.put("end", 21);//end
        dictionary.put("repeat", "1111111");//repeat
        dictionary.put("time", time);//久坐提醒时间
        dictionary.put("threshold", 100);//Threshold

        byte[] command_a2d = BLEBluetoothManager.BLE_COMMAND_a2d_setSedentary_pack(dictionary);
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
            if (command_a2d != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(command_a2d);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }
}
