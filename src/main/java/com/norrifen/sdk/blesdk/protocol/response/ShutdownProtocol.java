/*
 * Acknowledgement handler for shutdown_r: the base gets an empty prefix list, and handleData
 * ignores the index and payload and calls onShutdownSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class ShutdownProtocol extends BaseResponseProtocol {
    public ShutdownProtocol() {
        this(BleConfig.getUuid("shutdown_r"), new byte[0][]);
    }

    private ShutdownProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onShutdownSuccess();
    }

    public abstract void onShutdownSuccess();
}
