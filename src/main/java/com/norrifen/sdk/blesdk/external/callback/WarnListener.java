/*
 * Declares six callbacks: three start reminders (alarm clock, medicine, long sitting) and three
 * matching stop calls.
 */
package com.norrifen.sdk.blesdk.external.callback;

public interface WarnListener {
    void onAlarmclockWarn(long time);

    void onMedicineWarn(int id, int level, int type, int hour, int minute, int minutes);

    void onLongTimeSitWarn(int minutes);

    void onNeedStopAlarmClock();

    void onNeedStopMedicineWarn();

    void onNeedStopLongTimeSitWarn();
}
