/*
 * Response handler on the test_heart_r UUID with an empty head list. Every handled reply calls
 * onHeartRateTestStoped without reading its bytes; PpgEcgTestStopCommand and TouchTestCommand use
 * the same UUID key.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class HeartRateTestStopCommand extends BleResponseHandler {
    public HeartRateTestStopCommand() {
        this(BleConfig.getUuid("test_heart_r"), new byte[][]{});
    }

    private HeartRateTestStopCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onHeartRateTestStoped();
    }
    
    public abstract void onHeartRateTestStoped();
}
