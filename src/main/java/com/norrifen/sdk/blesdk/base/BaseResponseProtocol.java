package com.norrifen.sdk.blesdk.base;

/**
 * The protocol classes' name for BleResponseHandler.
 */
public abstract class BaseResponseProtocol extends BleResponseHandler {
    public BaseResponseProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }
}
