/*
 * Response handler on the user_info_r UUID with an empty head list. Any reply, whatever its bytes,
 * is taken as success and calls onSetUserInfoSuccess, which subclasses implement.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SetUserInfoCommand extends BleResponseHandler {

    public SetUserInfoCommand() {
        this(BleConfig.getUuid("user_info_r"), new byte[][]{});
    }

    private SetUserInfoCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onSetUserInfoSuccess();
    }

    public abstract void onSetUserInfoSuccess();
}
