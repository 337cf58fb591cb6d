/*
 * Notify handler keyed to the take_photo_notify UUID with head byte 19. Any packet it handles
 * calls onNotifyTakePhoto without reading the payload.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleNotifyHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class TakePhotoNotifyCommand extends BleNotifyHandler {
    public TakePhotoNotifyCommand() {
        this(BleConfig.getUuid("take_photo_notify"), new byte[][]{{19}});
    }

    private TakePhotoNotifyCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        onNotifyTakePhoto();
    }

    public abstract void onNotifyTakePhoto();

}
