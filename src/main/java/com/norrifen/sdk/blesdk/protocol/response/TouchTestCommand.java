/*
 * Notify handler on the test_heart_r UUID. Heads {66, 1} and {66, 0} report touch and release;
 * heads 67 and 72 both carry test data.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BleNotifyHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

import java.util.Arrays;

public abstract class TouchTestCommand extends BleNotifyHandler {
    public TouchTestCommand() {
        this(BleConfig.getUuid("test_heart_r"), new byte[][]{{66, 1}, {66, 0}, {67}, {72}});
    }

    private TouchTestCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        switch (index) {
            case 0:
                onTouched();
                break;
            case 1:
                onUntouched();
                break;
            case 2:
            case 3:
                // copyOfRange takes bytes 1 to 18, and a packet shorter than 19 bytes is padded
                // with zeros to 18 bytes.
                onGetTestData(Arrays.copyOfRange(value, 1, 19));
                break;
        }
    }


    public abstract void onTouched();

    public abstract void onUntouched();

    public abstract void onGetTestData(byte[] data);
}
