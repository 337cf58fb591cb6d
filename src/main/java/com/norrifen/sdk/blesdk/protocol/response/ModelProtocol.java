/*
 * Reads the model value as text: the base gets null prefixes, and new String(bytes) decodes the
 * whole payload with the platform default charset.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class ModelProtocol extends BaseResponseProtocol {
    public ModelProtocol() {
        this(BleConfig.getUuid("model"), null);
    }

    private ModelProtocol(String serviceUUID, byte[][] valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onReadModel(new String(bytes));
    }

    public abstract void onReadModel(String model);
}
