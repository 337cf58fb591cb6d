/*
 * Turns device alert notifications into callbacks: three frames start an alarm-clock, medicine or
 * long-sitting alert, and three more ask for each one to stop. The case numbers follow the prefix
 * order in the constructor, which interleaves the kinds, so the constructor and the switch must
 * change together.
 */
package com.norrifen.sdk.blesdk.protocol.response;

import com.norrifen.sdk.blesdk.base.BaseNotifyProtocol;
import com.norrifen.sdk.blesdk.protocol.BleConfig;

import java.util.Calendar;

public abstract class WarningProtocol extends BaseNotifyProtocol {
    public WarningProtocol() {
        this(BleConfig.getUuid("warn"), new byte[][]{new byte[]{49}, new byte[]{52}, new byte[]{55}, new byte[]{50}, new byte[]{53}, new byte[]{56}});
    }

    private WarningProtocol(String serviceUUID, byte[]... valueStart) {
        super(serviceUUID, valueStart);
    }

    @Override
    public void handleData(int valueIndex, byte[] bytes) {
        switch (valueIndex) {
            case 0:
                handleAlarmClockWarning(bytes);
                return;
            case 1:
                handleMedicineWarning(bytes);
                return;
            case 2:
                handleLongTimeSitWarning(bytes);
                return;
            case 3:
                onNeedStopAlarmClock();
                return;
            case 4:
                onNeedStopMedicineWarn();
                return;
            case 5:
                onNeedStopLongTimeSitWarn();
                return;
            default:
                return;
        }
    }

    private void handleAlarmClockWarning(byte[] bytes) {
        // The year byte is an offset from 2015 and the month byte is one-based, while Calendar
        // months start at 0, so bytes 10, 3, 15, 7, 30 give 15 March 2025 at 07:30 in the default
        // time zone.
        int year = (bytes[1] & 255) + 2015;
        int month = (bytes[2] & 255) - 1;
        int day = bytes[3] & 255;
        int hour = bytes[4] & 255;
        int minute = bytes[5] & 255;
        Calendar calendar = Calendar.getInstance();
        // set leaves seconds and milliseconds at the values that getInstance took from the current
        // time.
        calendar.set(year, month, day, hour, minute);
        onAlarmclockWarn(calendar.getTimeInMillis());
    }

    private void handleLongTimeSitWarning(byte[] bytes) {
        // Minutes are big-endian over bytes 1 and 2, so 0x00, 0x5A gives 90.
        int minute = ((bytes[1] & 255) << 8) | (bytes[2] & 255);
        onLongTimeSitWarn(minute);
    }

    private void handleMedicineWarning(byte[] bytes) {
        // The six bytes are passed unsigned and unchanged; the subclass decides what they mean.
        onMedicineWarn(bytes[1] & 255, bytes[2] & 255, bytes[3] & 255, bytes[4] & 255, bytes[5] & 255, bytes[6] & 255);
    }

    public abstract void onAlarmclockWarn(long timeInMillis);

    public abstract void onLongTimeSitWarn(int minute);

    public abstract void onMedicineWarn(int byte1, int byte2, int byte3, int byte4, int byte5, int byte6);

    public abstract void onNeedStopAlarmClock();

    public abstract void onNeedStopLongTimeSitWarn();

    public abstract void onNeedStopMedicineWarn();
}
