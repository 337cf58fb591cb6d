/*
 * Parses a step-history sync: head 81 carries daily totals, head 82 carries one record, and head
 * 83 ends the sync. Results go to abstract callbacks that the subclass implements.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SyncStepCommand extends BleResponseHandler {
    public SyncStepCommand() {
        this(BleConfig.getUuid("sync_step_r"), new byte[]{81}, new byte[]{82}, new byte[]{83});
    }

    private SyncStepCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {

        // Indexes 0 to 2 follow the head order given in the constructor; other values are ignored.
        switch (index) {
            case 0:
                handleTotalStepData(value);
                break;
            case 1:
                handleStepItemData(value);
                break;
            case 2:
                onSyncStepFinished();
                break;
        }
    }

    private void handleTotalStepData(byte[] value) {
        int totalDays = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
        // Steps, calories and distance are unsigned 24-bit big-endian: bytes 0x01, 0x86, 0xA0 give
        // 100000. The whole totals packet needs 14 bytes.
        int totalSteps = (value[3] & 0xFF) << 16 | (value[4] & 0xFF) << 8 | (value[5] & 0xFF);
        int totalCalories = (value[6] & 0xFF) << 16 | (value[7] & 0xFF) << 8 | (value[8] & 0xFF);
        int totalDistance = (value[9] & 0xFF) << 16 | (value[10] & 0xFF) << 8 | (value[11] & 0xFF);
        int totalSportTime = (value[12] & 0xFF) << 8 | (value[13] & 0xFF);
        onGetTotalStepData(totalDays, totalSteps, totalCalories, totalDistance, totalSportTime);
    }

    /**
     * Record layout: time at bytes 1 to 4, 16-bit steps, calories and distance at 5 to 10, single
     * unsigned bytes at 13 to 16. Bytes 11 and 12 are not read, so a record needs 17 bytes.
     */
    private void handleStepItemData(byte[] value) {
        long time = BaseBleManager.bytesToLong(value[1], value[2], value[3], value[4]);
        int steps = (value[5] & 0xFF) << 8 | (value[6] & 0xFF);
        int calories = (value[7] & 0xFF) << 8 | (value[8] & 0xFF);
        int distance = (value[9] & 0xFF) << 8 | (value[10] & 0xFF);
        int sportTime = (value[13] & 0xFF);
        int heartRate = (value[14] & 0xFF);
        int stress = (value[15] & 0xFF);
        int spo2 = (value[16] & 0xFF);
        onGetStepItemData(time, steps, calories, distance, sportTime, heartRate, stress, spo2);
    }

    public abstract void onGetTotalStepData(int totalDays, int totalSteps, int totalCalories, int totalDistance, int totalSportTime);

    public abstract void onGetStepItemData(long time, int steps, int calories, int distance, int sportTime, int heartRate, int stress, int spo2);

    public abstract void onSyncStepFinished();
}
