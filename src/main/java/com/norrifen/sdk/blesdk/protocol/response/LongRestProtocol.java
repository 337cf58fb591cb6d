/*
 * Acknowledgement handler for long_rest_r: the base gets an empty prefix list, and handleData
 * ignores the index and payload and calls onSetLongTimeSitSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class LongRestProtocol extends BaseResponseProtocol {
    public LongRestProtocol() {
        this(BleConfig.getUuid("long_rest_r"), new byte[0][]);
    }

    private LongRestProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetLongTimeSitSuccess();
    }

    public abstract void onSetLongTimeSitSuccess();
}
