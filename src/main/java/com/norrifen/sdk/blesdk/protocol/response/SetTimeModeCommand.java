/*
 * Response handler on the set_time_mode_r UUID with an empty head list. Any reply, whatever its
 * bytes, is taken as success and calls onSetTimeModeSuccess, which subclasses implement.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SetTimeModeCommand extends BleResponseHandler {

    public SetTimeModeCommand() {
        this(BleConfig.getUuid("set_time_mode_r"), new byte[][]{});
    }

    private SetTimeModeCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onSetTimeModeSuccess();
    }

    public abstract void onSetTimeModeSuccess();
}
