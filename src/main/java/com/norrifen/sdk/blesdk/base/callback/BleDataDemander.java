package com.norrifen.sdk.blesdk.base.callback;

/**
 * Registered with the manager to be given every value received, with the UUID it came on.
 */
public interface BleDataDemander {
    void onGetData(String uuid, byte[] data);
}
