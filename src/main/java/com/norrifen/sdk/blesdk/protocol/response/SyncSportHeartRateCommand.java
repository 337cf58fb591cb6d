/*
 * Parses a sport heart-rate sync: head 103 carries the sample count, head 104 carries one sample,
 * and head 105 ends the sync. Results go to abstract callbacks.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseBleManager;
import com.norrifen.sdk.blesdk.base.BleResponseHandler;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

public abstract class SyncSportHeartRateCommand extends BleResponseHandler {
    public SyncSportHeartRateCommand() {
        this(BleConfig.getUuid("sync_sport_heart_r"), new byte[]{103}, new byte[]{104}, new byte[]{105});
    }

    private SyncSportHeartRateCommand(String deviceUUID, byte[]... dataHeads) {
        super(deviceUUID, dataHeads);
    }

    @Override
    public void handleData(int index, byte[] value) {
        // Indexes follow the head order given in the constructor; other values fall through
        // unhandled.
        switch (index) {
            case 0:
                handleTotalRealtimeSportHeartRateData(value);
                break;
            case 1:
                handleRealtimeSportHeartRateItemData(value);
                break;
            case 2:
                onSyncSportHeartRateFinished();
                break;
        }
    }

    private void handleTotalRealtimeSportHeartRateData(byte[] value) {
        // Big-endian unsigned 16-bit count, for example 0x00, 0x3C gives 60.
        int totalDataCount = (value[1] & 0xFF) << 8 | (value[2] & 0xFF);
        onGetTotalRealtimeHeartRateData(totalDataCount);
    }

    private void handleRealtimeSportHeartRateItemData(byte[] value) {
        // Time comes from bytes 1 to 4 via bytesToLong; the heart rate is byte 5 read unsigned, so
        // a sample needs 6 bytes.
        long time = BaseBleManager.bytesToLong(value[1], value[2], value[3], value[4]);
        int heartRate = (value[5] & 0xFF);
        onGetRealtimeHeartRateItemData(time, heartRate);
    }


    public abstract void onGetTotalRealtimeHeartRateData(int totalDataCount);

    public abstract void onGetRealtimeHeartRateItemData(long time, int heartRate);

    public abstract void onSyncSportHeartRateFinished();
}
