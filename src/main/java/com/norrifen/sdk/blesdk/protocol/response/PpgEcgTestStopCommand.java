/*
 * Response handler on the test_heart_r UUID with an empty head list. Every handled reply calls
 * onPpgEcgTestStoped, which subclasses implement, without reading the payload bytes.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class PpgEcgTestStopCommand extends BleResponseHandler {
    public PpgEcgTestStopCommand() {
        this(BleConfig.getUuid("test_heart_r"), new byte[][]{});
    }

    private PpgEcgTestStopCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onPpgEcgTestStoped();
    }
    
    public abstract void onPpgEcgTestStoped();
}
