/*
 * Returns the last charge time from a response that starts with the single registered prefix.
 * Bytes 1 to 4 go to ByteUtils.toLong and the result is passed on unchanged, so the frame needs at
 * least five bytes.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.base.ByteUtils;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class LastChargeProtocol extends BaseResponseProtocol {
    public LastChargeProtocol() {
        this(BleConfig.getUuid("last_charge_r"), new byte[][]{new byte[]{101}});
    }

    private LastChargeProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onGetLastChargeTime(ByteUtils.toLong(bytes[1], bytes[2], bytes[3], bytes[4]));
    }

    public abstract void onGetLastChargeTime(long time);
}
