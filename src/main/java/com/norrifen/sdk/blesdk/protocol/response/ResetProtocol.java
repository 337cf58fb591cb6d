/*
 * Acknowledgement handler for reset_r: the base gets an empty prefix list, and handleData ignores
 * the index and payload and calls onResetSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class ResetProtocol extends BaseResponseProtocol {
    public ResetProtocol() {
        this(BleConfig.getUuid("reset_r"), new byte[0][]);
    }

    private ResetProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onResetSuccess();
    }

    public abstract void onResetSuccess();
}
