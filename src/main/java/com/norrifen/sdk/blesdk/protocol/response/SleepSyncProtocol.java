/*
 * Decodes a sleep history sync as count, item and end frames, sent to a case by the position of
 * their prefix in the constructor.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseResponseProtocol;
import com.norrifen.sdk.blesdk.base.ByteUtils;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SleepSyncProtocol extends BaseResponseProtocol {
    public SleepSyncProtocol() {
        this(BleConfig.getUuid("sync_sleep_r"), new byte[][]{new byte[]{85}, new byte[]{86}, new byte[]{87}});
    }

    private SleepSyncProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                handleTotalSleepData(bytes);
                return;
            case 1:
                handleSleepDataItemData(bytes);
                return;
            case 2:
                onSyncSleepFinished();
                return;
            default:
                return;
        }
    }

    private void handleTotalSleepData(byte[] bytes) {
        // The count frame needs 11 bytes: a big-endian count in bytes 1 and 2 (0x00, 0x05 gives
        // 5), then start and end times from bytes 3 to 6 and 7 to 10 via ByteUtils.toLong.
        onGetTotalSleepData(((bytes[1] & 255) << 8) | (bytes[2] & 255), ByteUtils.toLong(bytes[3], bytes[4], bytes[5], bytes[6]), ByteUtils.toLong(bytes[7], bytes[8], bytes[9], bytes[10]));
    }

    private void handleSleepDataItemData(byte[] bytes) {
        // Each item frame needs 10 bytes: an unsigned sleep type in byte 1, then start and end
        // times from bytes 2 to 5 and 6 to 9. The offsets sit one lower than in the count frame
        // because the type takes a single byte.
        onGetSleepItemData(bytes[1] & 255, ByteUtils.toLong(bytes[2], bytes[3], bytes[4], bytes[5]), ByteUtils.toLong(bytes[6], bytes[7], bytes[8], bytes[9]));
    }

    public abstract void onGetSleepItemData(int sleepType, long startTime, long endTime);

    public abstract void onGetTotalSleepData(int count, long startTime, long endTime);

    public abstract void onSyncSleepFinished();
}
