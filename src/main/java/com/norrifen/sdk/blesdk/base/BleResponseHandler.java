package com.norrifen.sdk.blesdk.base;

/**
 * Reply handler of one command: waits on deviceUUID for the data heads after the command is
 * written (see DataReceiveOperation).
 */
public abstract class BleResponseHandler extends DataReceiveOperation {
    public BleResponseHandler(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }
}
