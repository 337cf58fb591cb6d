package com.norrifen.sdk.blesdk.base;

import com.norrifen.sdk.blesdk.base.callback.BleDataDemander;

/**
 * Stays registered with the manager and handles every value the watch sends on deviceUUID
 * unasked. The index given to handleData is that of the first matching data head; with no heads
 * every value is taken with index 0.
 */
public abstract class BleNotifyHandler implements BleDataDemander {
    private final String deviceUUID;
    private final byte[][] dataHeads;

    public BleNotifyHandler(String deviceUUID, byte[]... dataHeads) {
        this.deviceUUID = deviceUUID;
        this.dataHeads = dataHeads;
    }

    @Override
    public void onGetData(String uuid, byte[] data) {
        if (deviceUUID == null || !deviceUUID.equalsIgnoreCase(uuid)) {
            return;
        }
        if (dataHeads == null || dataHeads.length == 0) {
            handleData(0, data);
            return;
        }
        for (int index = 0; index < dataHeads.length; index++) {
            byte[] head = dataHeads[index];
            int pos = 0;
            while (pos < head.length && pos < data.length && head[pos] == data[pos]) {
                pos++;
            }
            if (pos == head.length) {
                handleData(index, data);
                return;
            }
        }
    }

    public abstract void handleData(int index, byte[] value);
}
