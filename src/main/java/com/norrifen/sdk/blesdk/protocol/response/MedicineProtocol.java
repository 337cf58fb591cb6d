/*
 * Acknowledgement handler for medicine_r: the base gets an empty prefix list, and handleData
 * ignores the index and payload and calls onSetMedicineSuccess for each response.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class MedicineProtocol extends BaseResponseProtocol {
    public MedicineProtocol() {
        this(BleConfig.getUuid("medicine_r"), new byte[0][]);
    }

    private MedicineProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        onSetMedicineSuccess();
    }

    public abstract void onSetMedicineSuccess();
}
