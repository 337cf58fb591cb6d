/*
 * Final no-op handler on agps_r: it registers one zero-length prefix and overrides handleData and
 * onOperationFailed with empty bodies, so responses and failures reaching it are dropped.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public final class EmptyAgpsProtocol extends BaseResponseProtocol {
    public EmptyAgpsProtocol() {
        this(BleConfig.getUuid("agps_r"), new byte[0]);
    }

    private EmptyAgpsProtocol(String serviceUUID, byte[] valueStart) {
        super(serviceUUID, new byte[][]{valueStart});
    }

    @Override
    public final void handleData(int valueIndex, byte[] bytes) {
    }

    @Override
    public final void onOperationFailed(int errorCode) {
    }
}
