package com.valbelia.bluetooth.callback;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

import java.util.List;

/**
 * Results of a filtered scan started with KCTBluetoothManager.startScan.
 */
public interface ScanCallback {

    void onScanResult(int callbackType, BluetoothLeDevice result);

    void onBatchScanResults(List<BluetoothLeDevice> results);

    void onScanFailed(int errorCode);
}
