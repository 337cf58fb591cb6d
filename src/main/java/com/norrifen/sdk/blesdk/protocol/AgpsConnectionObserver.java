/*
 * Connection listener that the manager registers on its sender. Connect success, connect failure
 * and disconnect all clear the manager's downloading flag, so the next periodic check may start a
 * fresh run.
 */
package com.norrifen.sdk.blesdk.protocol;

import android.bluetooth.BluetoothDevice;

import com.norrifen.sdk.blesdk.base.callback.BleConnectionObserver;

final class AgpsConnectionObserver implements BleConnectionObserver {
    private AgpsManager manager;

    AgpsConnectionObserver(AgpsManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onConnectSuccess(BluetoothDevice d) {
        manager.downloading = false;
    }

    @Override
    public final void onConnectFaild() {
        manager.downloading = false;
    }

    @Override
    public final void onDisconnected() {
        manager.downloading = false;
    }
}
