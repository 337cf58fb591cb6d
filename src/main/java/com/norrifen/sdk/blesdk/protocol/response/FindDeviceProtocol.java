/*
 * Acknowledgement handler for find_device_r: the base gets an empty prefix list, and handleData
 * ignores the index and bytes and calls onSendSuccess for each response it receives.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class FindDeviceProtocol extends BaseResponseProtocol {
    public FindDeviceProtocol() {
        this(BleConfig.getUuid("find_device_r"), new byte[0][]);
    }

    private FindDeviceProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSendSuccess();
    }

    public abstract void onSendSuccess();
}
