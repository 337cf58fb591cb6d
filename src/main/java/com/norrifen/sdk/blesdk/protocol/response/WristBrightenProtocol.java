/*
 * Reports the result of the raise-to-brighten setting from byte 2 of the response; the prefix list
 * is empty, so valueIndex is not used.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class WristBrightenProtocol extends BaseResponseProtocol {
    public WristBrightenProtocol() {
        this(BleConfig.getUuid("up_wrist_r"), new byte[0][]);
    }

    private WristBrightenProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        // Status 0 calls the success callback and 1 the failure callback; any other value calls
        // neither, so no answer reaches the caller.
        switch (bytes[2]) {
            case 0:
                onSetBrightenScreenOnHandUpSuccess();
                return;
            case 1:
                onSetBrightenScreenOnHandUpFailed();
                return;
            default:
                return;
        }
    }

    public abstract void onSetBrightenScreenOnHandUpFailed();

    public abstract void onSetBrightenScreenOnHandUpSuccess();
}
