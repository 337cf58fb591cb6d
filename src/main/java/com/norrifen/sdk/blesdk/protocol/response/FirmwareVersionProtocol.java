/*
 * Reads the firmware_revision value and passes it on as text; the base gets null prefixes, and new
 * String(bytes) decodes the whole payload with the platform default charset.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class FirmwareVersionProtocol extends BaseResponseProtocol {
    public FirmwareVersionProtocol() {
        this(BleConfig.getUuid("firmware_revision"), null);
    }

    private FirmwareVersionProtocol(String serviceUUID, byte[][] valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onReadFirmWareVersion(new String(bytes));
    }

    public abstract void onReadFirmWareVersion(String version);
}
