/*
 * Acknowledgement handler for set_screen_mode_r: the base gets an empty prefix list, and
 * handleData ignores the index and payload and calls onSetScreenModeSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class ScreenModeProtocol extends BaseResponseProtocol {
    public ScreenModeProtocol() {
        this(BleConfig.getUuid("set_screen_mode_r"), new byte[0][]);
    }

    private ScreenModeProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetScreenModeSuccess();
    }

    public abstract void onSetScreenModeSuccess();
}
