/*
 * Reports a live heart-rate notification by reading byte 1 as unsigned, so 0xB4 arrives as 180 and
 * not negative; with a single prefix, valueIndex is not checked.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class HeartRateNotifyProtocol extends BaseNotifyProtocol {
    public HeartRateNotifyProtocol() {
        this(BleConfig.getUuid("heart_notify"), new byte[][]{new byte[]{21}});
    }

    private HeartRateNotifyProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onNotifyHeartRate(bytes[1] & 255);
    }

    public abstract void onNotifyHeartRate(int heartRate);
}
