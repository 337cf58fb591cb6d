/*
 * Scan callback that ends scanning for a reconnect. Without the reconnect flag it stops on the
 * first result with no follow-up. On a result whose address equals manager.macAddress, ignoring
 * case, it stops with a StopScanCallbackImpl that reconnects. With the flag off and a matching
 * device, both stops are requested.
 */
package com.norrifen.sdk.blesdk.base;

import android.bluetooth.BluetoothDevice;

import com.norrifen.sdk.blesdk.base.callback.ILeScanCallback;

final class LeScanCallbackImpl implements ILeScanCallback {
    private boolean scanning;
    BleManager manager;

    private LeScanCallbackImpl(BleManager manager) {
        this.manager = manager;
        this.scanning = false;
    }

    @Override
    public final void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        if (!this.manager.reconnect) {
            this.manager.stopScan(this, null);
        }

        if (bluetoothDevice.getAddress().equalsIgnoreCase(this.manager.macAddress)) {
            this.manager.stopScan(this, new StopScanCallbackImpl(this));
        }

    }

    @Override
    public final void onOperationFailed(int errCode) {
        if (this.manager.connectCallback != null) {
            this.manager.connectCallback.onOperationFailed(errCode);
        }

    }

    /* synthetic */ LeScanCallbackImpl(BleManager manager, byte unused) {
        this(manager);
    }
}
