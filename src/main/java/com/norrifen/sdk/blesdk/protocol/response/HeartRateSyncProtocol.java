/*
 * Decodes a heart-rate history sync: a count frame, then item frames each carrying a timestamp and
 * a reading, then an end frame. The switch cases follow the order of the three prefixes in the
 * constructor.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.base.ByteUtils;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class HeartRateSyncProtocol extends BaseResponseProtocol {
    public HeartRateSyncProtocol() {
        this(BleConfig.getUuid("sync_heart_r"), new byte[][]{new byte[]{89}, new byte[]{90}, new byte[]{91}});
    }

    private HeartRateSyncProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                handleTotalRealtimeHeartRateData(bytes);
                return;
            case 1:
                handleRealtimeHeartRateItemData(bytes);
                return;
            case 2:
                onSyncHeartRateFinished();
                return;
            default:
                return;
        }
    }

    private void handleTotalRealtimeHeartRateData(byte[] bytes) {
        // The count is big-endian over bytes 1 and 2, so 0x00, 0x0C gives 12.
        onGetTotalRealtimeHeartRateData(((bytes[1] & 255) << 8) | (bytes[2] & 255));
    }

    private void handleRealtimeHeartRateItemData(byte[] bytes) {
        // Each item holds a four-byte time in bytes 1 to 4 read by ByteUtils.toLong, then the
        // reading in byte 5 as an unsigned value from 0 to 255.
        long time = ByteUtils.toLong(bytes[1], bytes[2], bytes[3], bytes[4]);
        int heartRate = bytes[5] & 255;
        onGetRealtimeHeartRateItemData(time, heartRate);
    }

    public abstract void onGetRealtimeHeartRateItemData(long time, int heartRate);

    public abstract void onGetTotalRealtimeHeartRateData(int count);

    public abstract void onSyncHeartRateFinished();
}
