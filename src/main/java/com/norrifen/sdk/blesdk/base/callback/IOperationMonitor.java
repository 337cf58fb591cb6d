package com.norrifen.sdk.blesdk.base.callback;

/**
 * Told when a request could not be carried out; the codes are listed on BleManager.
 */
public interface IOperationMonitor {
    void onOperationFailed(int errorCode);
}
