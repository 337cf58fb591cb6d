/*
 * Lets the user switch between metric and imperial units and pushes the choice to the connected
 * watch. onViewCreated reads the saved flag to fill the three labels, and tapping the row opens a
 * ChooseUnitPopupWindow whose click handler rewrites the labels, stores the flag and then syncs
 * the device. The device sync takes one of two paths: the band helper on MyApplication when the
 * stored watch type is "22", otherwise synUnit over the KCT Bluetooth manager. The stored flag is
 * what this screen shows on the next visit, whether or not the device sync went through.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.contract.UnitSettingContract;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.view.ChooseUnitPopupWindow;

public class UnitSettingActivity  extends BaseActivity implements View.OnClickListener, UnitSettingContract{

    private RelativeLayout rlyt_unit_setting;
    private ImageView iv_back;
    private TextView tv_title;
    private ChooseUnitPopupWindow chooseUnitPopupWindow;
    private TextView tv_length_unit;
    private TextView tv_weight_unit;
    private TextView tv_unit;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_unit_setting;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back =findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.unit));
        iv_back.setVisibility(View.VISIBLE);
        rlyt_unit_setting = findViewById(R.id.rlyt_unit_setting);
        tv_length_unit = findViewById(R.id.tv_length_unit);
        tv_weight_unit = findViewById(R.id.tv_weight_unit);
        tv_unit = findViewById(R.id.tv_unit);
        // A true saved flag means metric, so the labels read metric, kilometre and kg; false gives
        // imperial, mile and lb.
        if(SharedPreferencesUtils.getUnit()){
            tv_unit.setText(getString(R.string.metric));
            tv_length_unit.setText(getString(R.string.kilometer));
            tv_weight_unit.setText(getString(R.string.kg));
        }else {
            tv_unit.setText(getString(R.string.imperial));
            tv_length_unit.setText(getString(R.string.mile));
            tv_weight_unit.setText(getString(R.string.lb));
        }
        iv_back.setOnClickListener(this);
        rlyt_unit_setting.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_unit_setting:
                showUnitPopupWindow();
                break;
        }
    }

    @Override
    public void showUnitPopupWindow() {
        // A new popup is built on every tap. The field only holds the latest one, so the listener
        // can dismiss it.
        chooseUnitPopupWindow = new ChooseUnitPopupWindow(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                    // llyt_choose selects metric and sends 0; llyt_screenshot below selects
                    // imperial and sends 1, matching the 0/1 codes that synUnit documents.
                    case R.id.llyt_choose:
                        tv_unit.setText(getString(R.string.metric));
                        tv_length_unit.setText(getString(R.string.kilometer));
                        tv_weight_unit.setText(getString(R.string.kg));
                        // The flag is stored before the device call, so the choice is kept even if
                        // the watch is offline or the send is skipped.
                        SharedPreferencesUtils.setUnit(true);
                        if(SharedPreferencesUtils.getWatchType().equals("22")){
                            MyApplication.instance.getBandUtil().setUnits(0);
                        }else {
                            synUnit(0);
                        }
                        break;
                    case R.id.llyt_screenshot:
                        tv_unit.setText(getString(R.string.imperial));
                        tv_length_unit.setText(getString(R.string.mile));
                        tv_weight_unit.setText(getString(R.string.lb));
                        SharedPreferencesUtils.setUnit(false);
                        if(SharedPreferencesUtils.getWatchType().equals("22")){
                            MyApplication.instance.getBandUtil().setUnits(1);
                        }else {
                            synUnit(1);
                        }
                        break;
                }
                // Dismissal runs after the switch, so a click from any other view in the popup
                // also closes it without changing anything.
                chooseUnitPopupWindow.dismiss();
            }
        });
        // Shown at offset 0,0 from the top-left, with llyt_content serving as the parent view the
        // popup is attached through.
        chooseUnitPopupWindow.showAtLocation((View) findViewById(R.id.llyt_content),
                Gravity.LEFT | Gravity.TOP, 0, 0);
    }

    /**
     * @param unit 0 公制  1 英制
     */
    private void synUnit(int unit) {
        // Nothing is sent unless the KCT manager reports STATE_CONNECTED and a device type of 1.
        // For any other type command_data stays null, and the null check skips the send. The
        // second argument to the pack call is always 0 here.
        if (KCTBluetoothManager.getInstance().getConnectState() != KCTBluetoothManager.STATE_CONNECTED) {
            return;
        } else {
            byte[] command_data = null;
            if (KCTBluetoothManager.getInstance().getDeviceType() == 1) {
                command_data = BLEBluetoothManager.BLE_COMMAND_a2d_setUnit_pack(unit, 0);
            }
            if (null != command_data) {
                //发送byte[] bs 去同步
                KCTBluetoothManager.getInstance().sendCommand_a2d(command_data);
            }
        }
    }
}
