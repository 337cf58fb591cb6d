/*
 * Response handler for sent message chunks. It passes the device UUID and expected head bytes to
 * the base class but ignores both replies and failures.
 */
package com.norrifen.sdk.blesdk.protocol;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;

final class SendResponseHandler extends BleResponseHandler {
    private BleDataSender sender;

    SendResponseHandler(BleDataSender sender, String deviceUUID, byte[]... dataHeads){
        super(deviceUUID, dataHeads);
        this.sender = sender;
    }

    @Override
    public final void onOperationFailed(int operationId) {
    }

    @Override
    public final void handleData(int index, byte[] value) {
    }
}
