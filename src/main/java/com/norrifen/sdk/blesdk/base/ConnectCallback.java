package com.norrifen.sdk.blesdk.base;

/**
 * Given to BleManager.connect; hears failures of the reconnect scan and each reconnect attempt.
 */
public interface ConnectCallback {
    void onOperationFailed(int errorCode);

    void onStopScanAndReconnect(String macAddress);
}
