/*
 * Told when stopScan has finished, or given code 1 without an adapter.
 */
package com.norrifen.sdk.blesdk.base.callback;

public interface IStopScanBleCallback {
    void onStopedScan();

    void onOperationFailed(int errCode);
}
