/*
 * Runs the QR scanning screen used to bind a watch, on top of the scanner base activity. onCreate
 * checks Bluetooth, drops any current wearable link, clears the stored device MAC and registers a
 * wearable listener and a Bluetooth on/off receiver. onResume starts a device scan and onPause
 * stops it, and results collect in mDevices. When a code decodes, handleDecode accepts it only as
 * a MAC address, stores it upper-cased, connects through WearableManager for some watch types,
 * then calls bindWatch and returns to MainActivity.
 */
package com.king.world.linkto.sports.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hugo.android.scanner.CaptureActivity;

import com.norrifen.sdk.blesdk.base.callback.ILeScanCallback;
import com.norrifen.sdk.blesdk.base.callback.IStopScanBleCallback;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.StatusBarCompat;
import com.king.world.linkto.sports.utils.ToastUtil;
import com.mediatek.wearable.WearableListener;
import com.mediatek.wearable.WearableManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Description :绑定扫描页面
 */
public class MyCaptrueActivity extends CaptureActivity implements View.OnClickListener{
    private static final String TAG = "AppManager/DeviceScan";
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Milliseconds (10 s) a WearableManager scan started by scanDevice(true) runs before
     * mStopRunnable ends it.
     */
    private static final long SCAN_PERIOD = 10000;
    public static String REMOTE_DEVICE_INFO = "REMOTE_DEVICE_INFO";

    /**
     * Created in onCreate and used only to schedule and cancel mStopRunnable.
     */
    private Handler mHandler;
    private boolean mScanning;
    /**
     * Read once in onCreate. Mode 1 needs the BLE system feature, and addConnectedDevice uses the
     * same mode values to pick its device source.
     */
    private int mWorkingMode;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices seen during scanning, kept free of duplicates by addDevice. It is emptied on pause
     * and when Bluetooth turns off.
     */
    private List<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();

    /**
     * Posted by scanDevice(true) to end a timed WearableManager scan. Each new enable cancels the
     * pending copy first, so only one is ever queued.
     */
    private Runnable mStopRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "mStopRunnable begin");
            mScanning = false;
            WearableManager.getInstance().scanDevice(false);
            invalidateOptionsMenu();
        }
    };

    /**
     * Registered in onCreate. When the adapter reports STATE_OFF it cancels the timed stop, stops
     * any scan and drops the collected devices. A missing extra reads as 0, which is not
     * STATE_OFF, so such an intent is ignored.
     */
    private final BroadcastReceiver mDeviceScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                if (state == BluetoothAdapter.STATE_OFF) {
                    Log.d(TAG, "mDeviceScanReceiver off begin");
                    mHandler.removeCallbacks(mStopRunnable);
                    scanDevice(false);
                    mDevices.clear();
                }
            }
        }
    };
    /**
     * Registered in onCreate and removed in onDestroy or after a connect in handleDecode. Only
     * onDeviceScan acts, passing each scanned device to addDevice.
     */
    private WearableListener mWearableListener = new WearableListener() {
        @Override
        public void onModeSwitch(int newMode) {
            Log.d(TAG, "onModeSwitch newMode = " + newMode);
        }

        @Override
        public void onConnectChange(int oldStatus, int newStatus) {
            Log.d(TAG, "onConnectChange old = " + oldStatus + " new = " + newStatus);
        }

        @Override
        public void onDeviceChange(BluetoothDevice device) {

        }

        @Override
        public void onDeviceScan(BluetoothDevice device) {
            Log.d(TAG, "onDeviceScan " + device.getName());
            addDevice(device);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.compat(this, StatusBarCompat.COLOR_DEFAULT, false);
        ActivityManager.getInstance().addActivity(this);
        mHandler = new Handler();
        mWorkingMode = WearableManager.getInstance().getWorkingMode();
        // On API 18 and above, working mode 1 needs BLE support. Without it the screen shows a
        // toast and finishes.
        if (Build.VERSION.SDK_INT >= 18) {
            if (mWorkingMode == 1) {
                if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the device has no Bluetooth. Returning here skips the
        // receiver registration, and onDestroy catches the exception that unregisterReceiver then
        // throws.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.pls_switch_bt_on, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        WearableManager.getInstance().registerWearableListener(mWearableListener);
        // Drops any existing wearable link, and the next line clears the stored MAC. Until a valid
        // code is decoded, no device address is on record.
        WearableManager.getInstance().disconnect();

        SharedPreferencesUtils.setDeviceMacAddress("");

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mDeviceScanReceiver, filter);

        // The overlay is shown only while the mask flag is set. The first tap hides it and clears
        // the flag, so it does not appear on later visits.
        if(SharedPreferencesUtils.getMask3Status()){
            iv_mask_scan.setImageResource(R.mipmap.mask_scan);
            iv_mask_scan.setVisibility(View.VISIBLE);
            iv_mask_scan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_mask_scan.setVisibility(View.GONE);
                    SharedPreferencesUtils.setMask3Status(false);
                }
            });
        }
        MyApplication.isBindDevice=true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_flashlight:
                // Switches the torch to the opposite state and sets the icon to match the new
                // state.
                if(getCameraManager().isFlashlightOpen){
                    ((ImageView)v).setImageResource(R.drawable.shanguangd_off);
                    getCameraManager().setTorch(false);
                }else{
                    ((ImageView)v).setImageResource(R.drawable.shanguangd_on);
                    getCameraManager().setTorch(true);
                }
                break;
            case R.id.iv_manual:
            case R.id.tv_manual:
                // Manual entry: watch type "22" opens the scan screen in ui.activity, and every
                // other type opens the one in libs.kct.
                if(SharedPreferencesUtils.getWatchType().equals("22")){
                    startActivity(new Intent(MyCaptrueActivity.this, com.king.world.linkto.sports.ui.activity.DeviceScanActivity.class));
                }else {
                    startActivity(new Intent(MyCaptrueActivity.this, com.king.world.linkto.sports.libs.kct.DeviceScanActivity.class));
                }
                break;
            case R.id.iv_help:
                startActivity(new Intent(MyCaptrueActivity.this, ConnectHelpActivity.class));
                break;
        }
    }
    /**
     * Restarts camera preview and decoding after a rejected code, so the user can scan again
     * without leaving. It does nothing while the base class has no decode handler.
     */
    public void continuePreview(){
        // 继续预览
        if (handler != null) {
            handler.restartPreviewAndDecode();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //选择权限需要跳转的界面
        switch (requestCode) {
            case 1:
                // Request code 1: if the first permission is granted, it opens the plain scanner
                // activity. If it is refused or the result array is empty, it shows a toast asking
                // for camera permission.
                if (grantResults.length>0&&grantResults[0] == PackageManager.PERMISSION_GRANTED)
                { // 同意了请求权限
                    Intent intent = new Intent(MyCaptrueActivity.this,CaptureActivity.class);
                    startActivity(intent);
                }
                else
                {// 被拒绝了请求权限
                    Toast.makeText(getApplicationContext(), "请打开相机权限", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
        TextView signalStrength;
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "DeviceScanActivity onDestroy");
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
        WearableManager.getInstance().unregisterWearableListener(mWearableListener);
        try {
            // Wrapped in try because an early finish in onCreate leaves the receiver unregistered,
            // and unregistering it would then throw.
            unregisterReceiver(mDeviceScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate only checks Bluetooth once. This check covers Bluetooth being switched off
        // while the screen was paused: the scan is skipped and the user gets a toast.
        if (!mBluetoothAdapter.isEnabled()) {
            Toast.makeText(this, R.string.pls_switch_bt_on, Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(TAG, "DeviceScanActivity onResume scanDevice(true)");
        scanDevice(true);
    }
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        // The parsed result's text is what gets validated. An empty result counts as an invalid
        // code and scanning resumes.
        String result = ResultParser.parseResult(rawResult).toString();
        LogUtil.i("wl","------handleDecode-------"+result);
        if (TextUtils.isEmpty(result)) {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.invalid_qrcode));
            continuePreview();
            return;
        }

        try{
            Log.d(TAG, "DeviceScanActivity onListItemClick");
            // A colon-separated MAC in either case is stored upper-cased. Watch types 13 to 21
            // only store it. Other types also connect WearableManager to that device and stop
            // listening for scan results.
            if(macAddressFormat(result)) {
                LogUtil.i("wl","正确mac地址");
                if(SharedPreferencesUtils.getWatchType().equals("14")||SharedPreferencesUtils.getWatchType().equals("15")||SharedPreferencesUtils.getWatchType().equals("13")||
                        SharedPreferencesUtils.getWatchType().equals("16")||SharedPreferencesUtils.getWatchType().equals("17")||SharedPreferencesUtils.getWatchType().equals("18")||
                        SharedPreferencesUtils.getWatchType().equals("19")||SharedPreferencesUtils.getWatchType().equals("20")||SharedPreferencesUtils.getWatchType().equals("21")){
                    SharedPreferencesUtils.setDeviceMacAddress(result.toUpperCase());
                }else {
                    SharedPreferencesUtils.setDeviceMacAddress(result.toUpperCase());
                    WearableManager.getInstance().setRemoteDevice(mBluetoothAdapter.getRemoteDevice(result.toUpperCase()));
                    WearableManager.getInstance().connect();
                    WearableManager.getInstance().unregisterWearableListener(mWearableListener);
                }
            }else if(result.length()==12 && result.matches("[0-9a-fA-F]{12}")){
                StringBuffer macAddress=new StringBuffer();
                for(int i=0;i<result.length();i++){
                    macAddress.append(result.charAt(i));
                    if(((i+1)/2 > 0) && ((i+1)%2 == 0) && (i != result.length()-1)){
                        macAddress.append(":");
                    }
                }
                LogUtil.i("wl","正确mac地址-----"+macAddress.toString());
                SharedPreferencesUtils.setDeviceMacAddress(macAddress.toString().toUpperCase());
            }else {
                // Any other text is rejected. Scanning resumes and no binding is attempted.
                ToastUtil.showToast(getApplicationContext(), getString(R.string.invalid_qrcode));
                continuePreview();
                return;
            }
            // Success and failure both open MainActivity and close this screen, so the bind
            // outcome does not change where the user goes next.
            new UserController().bindWatch(new UserController.UserCallbackListener() {
                @Override
                public void onSuccess(Object result) {
                    Intent intent = new Intent(MyCaptrueActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                @Override
                public void onFail(String failMsg) {
                    Intent intent = new Intent(MyCaptrueActivity.this,MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }catch (Exception e){
            // Any exception while storing, connecting or starting the bind shows connect_error.
            // The preview is not restarted here.
            Toast.makeText(this, getString(R.string.connect_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "DeviceScanActivity onPause");
        super.onPause();
        // Scanning stops whenever the screen leaves the foreground. Clearing the list means the
        // next onResume scan starts from an empty set.
        scanDevice(false);
        mDevices.clear();
    }




    /**
     * Requires the whole string to be six two-digit hex groups joined by colons, in any case.
     * Dashes or bare digits fail this test.
     */
    private boolean macAddressFormat(String newMacAddress) {
        String rexSN = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2}){5}";
        Pattern p = Pattern.compile(rexSN);
        Matcher m = p.matcher(newMacAddress);
        return m.matches();
    }

    /**
     * Watch type "8" scans through the application's BLE presenter with scanCallback and no
     * timeout. Other types use WearableManager, which seeds the list with already known devices
     * and stops after SCAN_PERIOD. Both paths refresh the options menu.
     */
    private    void scanDevice(final boolean enable) {
        if (SharedPreferencesUtils.getWatchType().equals("8")) {
            if (enable)
                MyApplication.instance.mBlePresenter.startScanBle(scanCallback);
            else
                MyApplication.instance.mBlePresenter.stopScanBle(scanCallback, new IStopScanBleCallback() {
                    @Override
                    public void onStopedScan() {

                    }

                    @Override
                    public void onOperationFailed(int errorCode) {
                        LogUtil.i("wl", "----onOperationFailed stop scan  fail-----" + errorCode);
                    }
                });
        } else {
            if (enable) {
                // Removing before posting restarts the 10-second window on a repeated enable,
                // instead of leaving an earlier stop pending.
                mHandler.removeCallbacks(mStopRunnable);
                mHandler.postDelayed(mStopRunnable, SCAN_PERIOD);
                mScanning = true;
                addConnectedDevice();
                WearableManager.getInstance().scanDevice(true);
            } else {
                mHandler.removeCallbacks(mStopRunnable);
                mScanning = false;
                WearableManager.getInstance().scanDevice(false);
            }
        }
        invalidateOptionsMenu();
    }


/**
 * Seeds mDevices before scan results arrive. In mode 1 (API 18+) it adds GATT-connected LE
 * devices. In mode 0 it adds bonded devices whose type is not LE-only.
 */
public void addConnectedDevice() {
    if (Build.VERSION.SDK_INT >= 18) {
        LogUtil.i("wl", "11111111111:" + System.currentTimeMillis());
        BluetoothManager mbManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (WearableManager.getInstance().getWorkingMode() == 1) {
            List<BluetoothDevice> connectedGatts = mbManager
                    .getConnectedDevices(BluetoothProfile.GATT);
            for (BluetoothDevice device : connectedGatts) {
                if (device != null) {
                    if (Build.VERSION.SDK_INT < 18) {
                        addDevice(device);
                        Log.d(TAG, "addConnectedDevice GATT < 18 " + device.getAddress());
                        continue;
                    }
                    if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        addDevice(device);
                        Log.d(TAG, "addConnectedDevice GATT " + device.getAddress());
                    }
                }
            }
        }
        LogUtil.i("wl", "22222222222:" + System.currentTimeMillis());
    }

    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
    if (bondedDevices != null) {
        if (WearableManager.getInstance().getWorkingMode() == 0) {
            LogUtil.i("wl", "33333333333:" + System.currentTimeMillis());
            for (BluetoothDevice device : bondedDevices) {
                if (device != null) {
                    // BluetoothDevice.getType exists only from API 18, so below that every bonded
                    // device is added without a type check.
                    if (Build.VERSION.SDK_INT < 18) {
                        addDevice(device);
                        Log.d(TAG, "addConnectedDevice BondedDevices " + device.getAddress());
                        continue;
                    }
                    if (device.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
                        Log.d(TAG, "addConnectedDevice BondedDevices " + device.getAddress() + " "
                                + device.getType());
                        addDevice(device);
                    }
                }
            }
            LogUtil.i("wl", "4444444444444:" + System.currentTimeMillis());
        }
    }
}

/**
 * Adds a device only if the list lacks it. BluetoothDevice equality compares hardware addresses,
 * so a device reported twice is kept once.
 */
public void addDevice(BluetoothDevice device) {
    LogUtil.i("wl", "555555555555:" + System.currentTimeMillis());
    if (!mDevices.contains(device)) {
        mDevices.add(device);
    }
    LogUtil.i("wl", "66666666666666:" + System.currentTimeMillis());
}

/**
 * Looks up a name saved under the address key in the private "device_name" preferences. It returns
 * an empty string when none is stored.
 */
private String queryDeviceName(String address) {
    final String PREFS_NAME = "device_name";
    SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
    String deviceName = settings.getString(address, "");
    Log.d(TAG, "[wearable][queryDeviceName] begin " + address + " " + deviceName);
    return deviceName;
}


    /**
     * Used by scanDevice to start and stop the presenter's BLE scan for watch type "8". It ignores
     * scan results, so that path adds nothing to mDevices, and failures are only logged.
     */
    ILeScanCallback scanCallback = new ILeScanCallback() {

        @Override
        public void onOperationFailed(int errorCode) {
            LogUtil.i("wl", "----onOperationFailed scan  fail-----" + errorCode);
        }

        @Override
        public void onLeScan(BluetoothDevice device, int rssi,
                             byte[] scanRecord) {
        }

    };
}
