/*
 * Notify handler for step_notify packets headed by byte 16. It decodes three unsigned 16-bit
 * values and passes them to onNotifyStep.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleNotifyHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class StepNotifyCommand extends BleNotifyHandler {
    public StepNotifyCommand() {
        this(BleConfig.getUuid("step_notify"), new byte[][]{{16}});
    }

    private StepNotifyCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        // Each value is high byte then low byte, masked to unsigned: bytes 0x01, 0x2C give 300. A
        // packet needs at least 7 bytes.
        int steps = ((value[1] & 0xFF) << 8) | (value[2] & 0xFF);
        int calories = ((value[3] & 0xFF) << 8) | (value[4] & 0xFF);
        int distance = ((value[5] & 0xFF) << 8) | (value[6] & 0xFF);
        onNotifyStep(steps, calories, distance);
    }

    public abstract void onNotifyStep(int steps, int calories, int distance);

}
