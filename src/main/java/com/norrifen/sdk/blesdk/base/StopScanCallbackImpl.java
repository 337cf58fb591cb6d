/*
 * Follows a stop-scan request from LeScanCallbackImpl and forwards failures to the manager's
 * connectCallback. Once scanning has stopped it gives that callback the MAC address. If reconnect
 * is set, it connects to that address again with the same callback. Manager fields are read at
 * call time.
 */
package com.norrifen.sdk.blesdk.base;

import com.norrifen.sdk.blesdk.base.callback.IStopScanBleCallback;

final class StopScanCallbackImpl implements IStopScanBleCallback {
    private LeScanCallbackImpl owner;

    StopScanCallbackImpl(LeScanCallbackImpl owner) {
        this.owner = owner;
    }

    @Override
    public final void onOperationFailed(int errCode) {
        if (this.owner.manager.connectCallback != null) {
            this.owner.manager.connectCallback.onOperationFailed(errCode);
        }

    }

    @Override
    public final void onStopedScan() {
        if (this.owner.manager.connectCallback != null) {
            this.owner.manager.connectCallback.onStopScanAndReconnect(this.owner.manager.macAddress);
        }

        if (this.owner.manager.reconnect) {
            this.owner.manager.connect(this.owner.manager.macAddress, this.owner.manager.connectCallback);
        }
    }
}
