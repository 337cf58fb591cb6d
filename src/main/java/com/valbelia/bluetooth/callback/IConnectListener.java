package com.valbelia.bluetooth.callback;

import android.bluetooth.BluetoothDevice;

import com.valbelia.bluetooth.bean.BluetoothLeDevice;

/**
 * Events of KCTBluetoothManager. States: 0 none, 2 connecting, 3 connected, 4 disconnected.
 */
public interface IConnectListener {

    /**
     * code is the state that caused the report, connectState the manager's state after it; both
     * carry the same value.
     */
    void onConnectState(int code, int connectState);

    void onConnectDevice(BluetoothDevice device);

    void onScanDevice(BluetoothLeDevice device);

    /** One frame the watch sent. */
    void onCommand_d2a(byte[] bytes);
}
