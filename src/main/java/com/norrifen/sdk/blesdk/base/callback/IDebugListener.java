package com.norrifen.sdk.blesdk.base.callback;

/**
 * Sees every GATT request the manager sends and every value it receives.
 */
public interface IDebugListener {
    void onGetData(String uuid, byte[] value);

    void onReadCharacteristic(String uuid);

    void onReadDescriptor(String uuid, String descriptorUuid);

    void onWriteCharacteristic(String uuid, byte[] value);

    void onWriteDescriptor(String uuid, String descriptorUuid, byte[] value);
}
