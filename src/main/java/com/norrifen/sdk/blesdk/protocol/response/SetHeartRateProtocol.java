/*
 * Acknowledgement handler for set_heart_r: the base gets an empty prefix list, and handleData
 * ignores the index and payload and calls onSetRealtimeHeratRateMonitorSuccess for each response
 * it receives.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SetHeartRateProtocol extends BaseResponseProtocol {
    public SetHeartRateProtocol() {
        this(BleConfig.getUuid("set_heart_r"), new byte[0][]);
    }

    private SetHeartRateProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetRealtimeHeratRateMonitorSuccess();
    }

    public abstract void onSetRealtimeHeratRateMonitorSuccess();
}
