/*
 * Lets the user unbind the current watch. A confirmation dialog leads, on OK, to a device-info
 * request through Fs08DeviceController and a progress dialog that cannot be closed by touching
 * outside. Five seconds later, message 101 on MyHandler calls unbind(). unbind() disconnects the
 * link in the way that matches the stored watch type, clears the stored device identity, posts
 * refresh events and closes the screen. The field mMaterialDialog is shared: it holds the
 * confirmation dialog first and then the progress dialog.
 */
package com.king.world.linkto.sports.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmetor.wristband2.WristbandApplication;
import com.garsavan.library.system.widget.MaterialDialog;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.prefs.SharedPreferencesSportsDataSort;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.mediatek.wearable.WearableManager;

import org.greenrobot.eventbus.EventBus;

public class DeviceSwitchActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_switch;
    /**
     * Bound to this activity so the delayed message 101 can reach unbind(). The handler ignores
     * messages once the activity is finishing.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Holds whichever dialog is current. It is reassigned from the confirmation dialog to the
     * progress dialog, and unbind() dismisses whatever it holds at that moment.
     */
    private MaterialDialog mMaterialDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_switch;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.unbound));
        iv_back.setImageResource(R.mipmap.all_back);
        iv_back.setVisibility(View.VISIBLE);
        btn_switch = findViewById(R.id.btn_switch);

        iv_back.setOnClickListener(this);
        btn_switch.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_switch:
                showDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the confirmation dialog. Only its positive button starts the unbind sequence; the
     * negative button just closes it.
     */
    private void showDialog() {
        mMaterialDialog = new MaterialDialog(this)
                .setTitle(getString(R.string.unbound_tip))
                .setMessage(getString(R.string.switch_tip2))
                .setPositiveButton(getString(R.string.ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirmation is closed and the field cleared before it is
                                // reused for the progress dialog, so unbind() dismisses the
                                // progress dialog rather than the confirmation.
                                mMaterialDialog.dismiss();
                                mMaterialDialog = null;
                                Fs08DeviceController.INSTANCE.getDeviceInfoCmd(DeviceSwitchActivity.this);
                                mMaterialDialog = new MaterialDialog(DeviceSwitchActivity.this);
                                View v = LayoutInflater.from(DeviceSwitchActivity.this).inflate(R.layout.progressbar_item, null);
                                // The progress dialog cannot be closed by touching outside it, so
                                // it stays up for the whole five-second wait.
                                mMaterialDialog.setCanceledOnTouchOutside(false);
                                mMaterialDialog.setView(v).show();
                                // Unbinding runs 5000 ms after the device-info request. If the
                                // activity is already finishing when message 101 arrives, the
                                // handler returns early and nothing is disconnected or cleared.
                                myHandler.sendEmptyMessageDelayed(101, 5000);
                            }
                        })
                .setNegativeButton(getString(R.string.cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancel sends no command and schedules no message, so the device
                                // stays bound.
                                mMaterialDialog.dismiss();
                            }
                        });
        mMaterialDialog.show();
    }

    private static class MyHandler extends BaseUIHandler<DeviceSwitchActivity> {
        public MyHandler(DeviceSwitchActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If ref yields null, the message is dropped without unbinding.
            DeviceSwitchActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 101: {
                        //解绑设备
                        activity.unbind();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Tears down the device link, then resets the stored device state. Everything runs inside one
     * try block, so a failure at any step stops all later steps.
     */
    private void unbind() {
        try {
            if (mMaterialDialog != null) {
                mMaterialDialog.dismiss();
            }
            // The teardown path is chosen by the stored watch-type string, which is read again for
            // every comparison. Any value not listed, including an empty string, falls through to
            // the final else branch.
            if (SharedPreferencesUtils.getWatchType().equals("8")) {
                MyApplication.instance.mBlePresenter.disconnect();
                MyApplication.instance.mBlePresenter.cancelAutoReconnect();
            } else if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15")
                    || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16")
                    || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18")
                    || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("21")) {
                // isUnbandDevice is set in this branch and in the "20" and "22" branches. The "8",
                // "23" and fallback branches leave it unchanged.
                MyApplication.isUnbandDevice = true;
                KCTBluetoothManager.getInstance().disConnect_a2d();
                KCTBluetoothManager.getInstance().destroy();
                MyApplication.unInitBlueTooth();
            } else if (SharedPreferencesUtils.getWatchType().equals("20")) {
                MyApplication.isUnbandDevice = true;
                // Looks up the remote device from the stored MAC address, which therefore must
                // still be present at this point.
                KCTBluetoothManager.getInstance().hidDisConnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SharedPreferencesUtils.getDeviceMacAddress()));
                KCTBluetoothManager.getInstance().disConnect_a2d();
                KCTBluetoothManager.getInstance().destroy();
                MyApplication.unInitBlueTooth();
            } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
                MyApplication.isUnbandDevice = true;
                if (MyApplication.instance.getBandUtil()!=null) {
                    MyApplication.instance.getBandUtil().disConnectDevice();
                }
            } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                // close() is called only while the wristband manager reports a connection;
                // otherwise this branch does nothing.
                if (WristbandApplication.getWristbandManager().isConnected()) {
                    WristbandApplication.getWristbandManager().close();
                }
            } else {
                // Resets MainActivity's reconnect counter before the disconnect.
                MainActivity.reconnectNum = 0;
                WearableManager.getInstance().disconnect();
            }
            // The stored values are cleared only after the disconnect. The branch choice above
            // reads the watch type, and the "20" branch reads the MAC address, so clearing them
            // earlier would change both.
            MyApplication.DEVICE_OTA_PLATFORMCODE = 0;
            MyApplication.DEVICE_OTA_VERSION = "";
            SharedPreferencesUtils.setDeviceName("");
            SharedPreferencesUtils.setDeviceMacAddress("");
            SharedPreferencesUtils.setWatchType("");
            SharedPreferencesSportsDataSort.setSportsSort(null);
            // Six refresh events are posted, one per data kind, so subscribers can reload now that
            // no device is stored.
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BLOOD_PRESSURE));
            EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_BLOOD_OXYGEN));
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
