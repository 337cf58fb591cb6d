/*
 * Acknowledgement handler that calls onStartDfuMode for each response delivered to it, ignoring
 * valueIndex and the payload; the base gets an empty prefix list.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class DfuModeProtocol extends BaseResponseProtocol {
    public DfuModeProtocol() {
        this(BleConfig.getUuid(""), new byte[0][]);
    }

    private DfuModeProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onStartDfuMode();
    }

    public abstract void onStartDfuMode();
}
