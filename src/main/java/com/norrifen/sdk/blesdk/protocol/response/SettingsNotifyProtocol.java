/*
 * Forwards a settings change made on the device. Byte 1 of a notification with the single
 * registered prefix is passed as a raw signed byte, so values above 127 arrive negative unless the
 * receiver masks them with & 255.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SettingsNotifyProtocol extends BaseNotifyProtocol {
    public SettingsNotifyProtocol() {
        this(BleConfig.getUuid("settings_notify"), new byte[][]{new byte[]{99}});
    }

    private SettingsNotifyProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSettingsChangedByDevice(bytes[1]);
    }

    public abstract void onSettingsChangedByDevice(byte setting);
}
