/*
 * Receives each result of BleManager.startScan on the main thread, or failure code 1/2.
 */
package com.norrifen.sdk.blesdk.base.callback;

import android.bluetooth.BluetoothDevice;

public interface ILeScanCallback {
    void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    void onOperationFailed(int errCode);
}
