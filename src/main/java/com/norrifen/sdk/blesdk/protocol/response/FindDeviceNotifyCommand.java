/*
 * Notify handler keyed to the find_device_r UUID with head byte 62. Any packet it handles calls
 * onNotifyStopFindDevice without reading the payload; subclasses supply that callback.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleNotifyHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class FindDeviceNotifyCommand extends BleNotifyHandler {
    public FindDeviceNotifyCommand() {
        this(BleConfig.getUuid("find_device_r"), new byte[][]{{62}});
    }

    private FindDeviceNotifyCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onNotifyStopFindDevice();
    }

    public abstract void onNotifyStopFindDevice();
}
