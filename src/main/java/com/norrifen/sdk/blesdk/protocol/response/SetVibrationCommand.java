/*
 * Response handler on the vibration_r UUID with an empty head list. Any reply, whatever its bytes,
 * is taken as success and calls onSetVibrationSuccess, which subclasses implement.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SetVibrationCommand extends BleResponseHandler {

    public SetVibrationCommand() {
        this(BleConfig.getUuid("vibration_r"), new byte[][]{});
    }

    private SetVibrationCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onSetVibrationSuccess();
    }

    public abstract void onSetVibrationSuccess();
}
