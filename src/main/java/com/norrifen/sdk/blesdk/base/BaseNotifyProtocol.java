package com.norrifen.sdk.blesdk.base;

/**
 * The protocol classes' name for BleNotifyHandler.
 */
public abstract class BaseNotifyProtocol extends BleNotifyHandler {
    public BaseNotifyProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }
}
