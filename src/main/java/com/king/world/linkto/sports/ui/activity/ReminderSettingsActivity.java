/*
 * Lets the user pick one of three alert modes shown as rows with on/off icons. On start the stored
 * mode is read from SharedPreferencesUtils and applied through setAlertMode; each row tap goes
 * through the same method. setAlertMode saves the mode, turns on the icon for that mode and off
 * the other two, and sends a packed command with the mode to the Bluetooth device if it is
 * connected.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

public class ReminderSettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;

    private LinearLayout llyt_reminder_type1;
    private LinearLayout llyt_reminder_type2;
    private LinearLayout llyt_reminder_type3;
    private ImageView iv_choose1;
    private ImageView iv_choose2;
    private ImageView iv_choose3;
    private ImageView iv_back;
    private Button btn_save;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        llyt_reminder_type1 = (LinearLayout) findViewById(R.id.llyt_reminder_type1);
        llyt_reminder_type2 = (LinearLayout) findViewById(R.id.llyt_reminder_type2);
        llyt_reminder_type3 = (LinearLayout) findViewById(R.id.llyt_reminder_type3);
        iv_choose1 = (ImageView) findViewById(R.id.iv_choose1);
        iv_choose2 = (ImageView) findViewById(R.id.iv_choose2);
        iv_choose3 = (ImageView) findViewById(R.id.iv_choose3);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.reminder_settings));
        iv_back.setVisibility(View.VISIBLE);
        llyt_reminder_type1.setOnClickListener(this);
        llyt_reminder_type2.setOnClickListener(this);
        llyt_reminder_type3.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reminder_settings;
    }

    @Override
    protected void initEventAndData() {
        // Going through setAlertMode means opening the screen also re-saves the stored mode and
        // re-sends it to a connected device, not just redraws the icons.
        setAlertMode(SharedPreferencesUtils.getAlertMode());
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

            case R.id.llyt_reminder_type1:
                // Rows 1, 2 and 3 map to modes 1, 2 and 3 in layout order.
                setAlertMode(1);
                break;

            case R.id.llyt_reminder_type2:
                setAlertMode(2);
                break;

            case R.id.llyt_reminder_type3:
                setAlertMode(3);
                break;
        }
    }

    private void setAlertMode(int type) {
        // Saved before the switch, so any int is stored and, when connected, sent. A value outside
        // 1–3 changes no icon.
        SharedPreferencesUtils.setAlertMode(type);
        switch (type) {
            case 1:
                iv_choose1.setImageResource(R.mipmap.notifi_buttom_on);
                iv_choose2.setImageResource(R.mipmap.notifi_buttom_off);
                iv_choose3.setImageResource(R.mipmap.notifi_buttom_off);
                break;

            case 2:
                iv_choose1.setImageResource(R.mipmap.notifi_buttom_off);
                iv_choose2.setImageResource(R.mipmap.notifi_buttom_on);
                iv_choose3.setImageResource(R.mipmap.notifi_buttom_off);
                break;

            case 3:
                iv_choose1.setImageResource(R.mipmap.notifi_buttom_off);
                iv_choose2.setImageResource(R.mipmap.notifi_buttom_off);
                iv_choose3.setImageResource(R.mipmap.notifi_buttom_on);
                break;
        }

        // 3: device connected
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED){
            // Nothing is queued while disconnected. Within this screen, the stored mode reaches
            // the device only when setAlertMode runs again while connected, such as on the next
            // open.
            byte[] cmd = BLEBluetoothManager.BLE_COMMAND_a2d_setAlertMode_pack(type);
            KCTBluetoothManager.getInstance().sendCommand_a2d(cmd);
        }
    }
}
