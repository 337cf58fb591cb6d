/*
 * Acknowledgement handler for language_r: the base gets an empty prefix list, and handleData
 * ignores the index and payload and calls onSetLanguageSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class LanguageProtocol extends BaseResponseProtocol {
    public LanguageProtocol() {
        this(BleConfig.getUuid("language_r"), new byte[0][]);
    }

    private LanguageProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetLanguageSuccess();
    }

    public abstract void onSetLanguageSuccess();
}
