/*
 * Reports the result of setting a sport aim from byte 2 of the response: 0 calls
 * onSetSportAimSuccess and 1 calls onSetSportAimFailed.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SportAimProtocol extends BaseResponseProtocol {
    public SportAimProtocol() {
        this(BleConfig.getUuid("sport_aim_r"), new byte[0][]);
    }

    private SportAimProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (bytes[2]) {
            case 0:
                onSetSportAimSuccess();
                return;
            case 1:
                onSetSportAimFailed();
                return;
            // Any other status value calls neither callback, so the caller gets no answer for that
            // response.
            default:
                return;
        }
    }

    public abstract void onSetSportAimFailed();

    public abstract void onSetSportAimSuccess();
}
