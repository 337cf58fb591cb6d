/*
 * Runs one Bluetooth LE scan at a time and passes its results (device, signal strength and raw
 * advertising bytes) to BandUtil.bandBleCallBack when that callback is set. scanDevice starts a
 * scan only when the adapter is on and no scan is running, and stopScanDevice ends it. mScanning
 * tracks the state and is also cleared when a scan fails.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.garsavan.library.utils.LogUtil;

/**
 * LE scan for the band; every result goes to BandUtil.bandBleCallBack.onScanDevice unfiltered.
 */
public class BleScanner {
    private Context mContext;
    private BluetoothLeScanner mScanner;
    private boolean mScanning;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (BandUtil.bandBleCallBack != null) {
                // A result without a scan record sends null bytes on instead of failing.
                byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
                BandUtil.bandBleCallBack.onScanDevice(result.getDevice(), result.getRssi(), record);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.i("wl", "kw39扫描失败：" + errorCode);
            // Clearing the flag lets the next scanDevice call try again after a failed start.
            mScanning = false;
        }
    };

    public BleScanner(Context context) {
        // The application context is kept when there is one, so this object does not hold an
        // Activity in memory.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * Does nothing while Bluetooth is off or a scan is already running.
     */
    public void scanDevice() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null || !adapter.isEnabled() || mScanning) {
            return;
        }
        mScanner = adapter.getBluetoothLeScanner();
        if (mScanner == null) {
            return;
        }
        mScanning = true;
        mScanner.startScan(mScanCallback);
    }

    public void stopScanDevice() {
        if (mScanning && mScanner != null) {
            mScanner.stopScan(mScanCallback);
        }
        mScanning = false;
    }
}
