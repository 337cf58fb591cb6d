package com.norrifen.sdk.blesdk.base.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Told when the link to the watch is ready (services discovered), could not be made, or was lost.
 */
public interface BleConnectionObserver {
    void onConnectSuccess(BluetoothDevice device);

    void onConnectFaild();

    void onDisconnected();
}
