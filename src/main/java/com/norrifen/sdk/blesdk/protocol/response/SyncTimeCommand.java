/*
 * Response handler on the time_r UUID with an empty head list. Any reply, whatever its bytes,
 * calls onSyncTimeFinished, which subclasses implement.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SyncTimeCommand extends BleResponseHandler {

    public SyncTimeCommand() {
        this(BleConfig.getUuid("time_r"), new byte[][]{});
    }

    private SyncTimeCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onSyncTimeFinished();
    }

    public abstract void onSyncTimeFinished();
}
