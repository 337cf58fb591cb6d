/*
 * Acknowledgement handler for clock_r: the base gets an empty prefix list, and handleData ignores
 * both valueIndex and the payload, so each response delivered here calls onSetAlertClockSuccess.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class AlertClockProtocol extends BaseResponseProtocol {
    public AlertClockProtocol() {
        this(BleConfig.getUuid("clock_r"), new byte[0][]);
    }

    private AlertClockProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetAlertClockSuccess();
    }

    public abstract void onSetAlertClockSuccess();
}
