/*
 * Lists nearby named BLE devices for the user to pick and binds the chosen one. Scanning starts in
 * onResume and stops in onPause or on a tap. Depending on the stored watch type, it runs either
 * through BandUtil, whose results arrive as EventBus Device messages, or through the system LE
 * scanner callback; both feed addDevice. A tap stores the upper-cased address and name, binds on
 * the server and opens MainActivity.
 */
package com.king.world.linkto.sports.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.libs.phy.ble.bean.Device;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual binding (KW39 from the QR screen, KW50 from the model list): lists the named BLE devices nearby
 * (KW39 through its own BandUtil scan, whose results come as EventBus Device; others through the system LE
 * scanner); a tap stores the watch's address and name, binds it on the server and opens the main screen,
 * which connects it.
 */
public class DeviceScanActivity extends TitleBarActivity {

    /**
     * Kept in the same order as the adapter rows, since addDevice appends to both together, so a
     * clicked list position indexes the right device here.
     */
    private final List<BluetoothDevice> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private BluetoothLeScanner mScanner;
    /**
     * Marks that the BandUtil scan and the EventBus registration are active, so stopScan undoes
     * them only once.
     */
    private boolean isBandScan;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            addDevice(result.getDevice());
        }
    };

    /**
     * Delivered on the main thread because addDevice changes the list adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDevice(Device device) {
        addDevice(device.getBluetoothDevice());
    }

    private void addDevice(BluetoothDevice device) {
        // Skips devices without a name, and repeats; BluetoothDevice equality compares addresses,
        // so a device reported many times during the scan gets one row.
        if (device == null || TextUtils.isEmpty(device.getName()) || mDevices.contains(device)) {
            return;
        }
        mDevices.add(device);
        mAdapter.add(device.getName() + "\n" + device.getAddress());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_scan;
    }

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.add_device);
    }

    @Override
    protected void initEventAndData() {
        ListView lv_devices = (ListView) findViewById(R.id.lv_devices);
        lv_devices.setEmptyView(findViewById(R.id.tv_empty));
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        lv_devices.setAdapter(mAdapter);
        lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(mDevices.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With Bluetooth missing or off, only a toast is shown and no scan starts, so stopScan
        // later finds nothing to stop.
        if (adapter == null || !adapter.isEnabled()) {
            Toast.makeText(this, R.string.pls_switch_bt_on, Toast.LENGTH_SHORT).show();
            return;
        }
        // Watch type "22" with a BandUtil instance takes the BandUtil scan; registering before
        // scanDevice keeps early Device posts from being missed.
        if ("22".equals(SharedPreferencesUtils.getWatchType()) && MyApplication.instance.getBandUtil() != null) {
            EventBus.getDefault().register(this);
            isBandScan = true;
            MyApplication.instance.getBandUtil().scanDevice();
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        if (mScanner != null) {
            mScanner.startScan(mScanCallback);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops whichever scan is running whenever the screen leaves the foreground; onResume
        // starts a new one on return.
        stopScan();
    }

    private void stopScan() {
        if (isBandScan) {
            isBandScan = false;
            MyApplication.instance.getBandUtil().stopScanDevice();
            EventBus.getDefault().unregister(this);
        }
        if (mScanner != null) {
            try {
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // Bluetooth was turned off meanwhile.
            }
            // Cleared so that a later stopScan call skips the stop.
            mScanner = null;
        }
    }

    private void bind(BluetoothDevice device) {
        // Stops the scan first; the onPause that follows calls stopScan again, where the cleared
        // flag and scanner make it do nothing.
        stopScan();
        // Stored in upper case whatever case the device reports.
        SharedPreferencesUtils.setDeviceMacAddress(device.getAddress().toUpperCase());
        SharedPreferencesUtils.setDeviceName(device.getName());
        bindAndOpenMain(this);
    }

    /** Binds the stored watch on the server, then, as the QR screen does, opens the main screen whether the bind succeeds or not. */
    public static void bindAndOpenMain(final Activity activity) {
        new UserController().bindWatch(new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object result) {
                onFail(null);
            }

            @Override
            public void onFail(String failMsg) {
                activity.startActivity(new Intent(activity, MainActivity.class));
                // Finishing removes this screen from the back stack, so going back from the main
                // screen does not return here.
                activity.finish();
            }
        });
    }
}
