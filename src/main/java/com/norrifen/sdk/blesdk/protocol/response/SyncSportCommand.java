/*
 * Parses a sport-record sync: head 93 carries the record count, head 94 carries one record, and
 * head 95 ends the sync. Each parsed result goes to an abstract callback that the subclass
 * implements.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SyncSportCommand extends BleResponseHandler {

    public SyncSportCommand() {
        this(BleConfig.getUuid("sync_sport_r"),	new byte[]{93},	new byte[]{94},	new byte[]{95});
    }

    private SyncSportCommand(String deviceUUID, byte[]... dataHeads){
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        // Index 0, 1 or 2 follows the order of the heads given in the constructor; any other index
        // is ignored.
        switch (index) {
            case 0:
                handleTotalSportData(value);
                break;
            case 1:
                handleSportItemData(value);
                break;
            case 2:
                onSyncSportDataFinished();
                break;
        }
    }

    /**
     * 处理总运动命令
     */
    private void handleTotalSportData(byte[] value) {
        // Big-endian unsigned 16-bit count: bytes 0x01, 0x00 give 256.
        int totalDataCount = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
        onGetTotalCount(totalDataCount);
    }
    /**
     * 处理运动命令
     */
    private void handleSportItemData(byte[] value) {
        // Bytes 1 to 4 and 5 to 8 are each combined by BaseBleManager.bytesToLong.
        long startTime = BaseBleManager.bytesToLong(value[1], value[2], value[3], value[4]);
        long sportTime = BaseBleManager.bytesToLong(value[5], value[6], value[7], value[8]);
        // Three big-endian 16-bit fields at bytes 9 to 14 are followed by an unsigned type byte at
        // 15, so a record needs at least 16 bytes.
        int steps = (value[9] & 0xFF) << 8 | (value[10] & 0xFF);
        int calories = (value[11] & 0xFF) << 8 | (value[12] & 0xFF);
        int distance = (value[13] & 0xFF) << 8 | (value[14] & 0xFF);
        int type = value[15] & 0xFF;
        onGetSportItemData(startTime, sportTime, steps, calories, distance, type);
    }


    public abstract void onGetTotalCount(int totalDataCount);

    public abstract void onGetSportItemData(long startTime, long sportTime, int steps, int calories, int distance, int type);

    public abstract void onSyncSportDataFinished();
}
