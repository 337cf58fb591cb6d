/*
 * Contract through which Bluetooth LE code reports scan results, connection changes and keyed
 * device responses to one receiver.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import android.bluetooth.BluetoothDevice;

public interface BandBleCallBack {
    void onScanDevice(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);

    void onConnectDevice(boolean isConnected);

    void onResponse(String key, Object obj);
}
