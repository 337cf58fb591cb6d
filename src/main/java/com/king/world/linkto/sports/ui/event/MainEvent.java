/*
 * Carries one integer key for the receiver to act on. The keys cover connecting and losing the
 * connection, refreshes of step, heart rate, sports, sleep, device, blood pressure, blood oxygen
 * and body temperature data, stopping phone finding, an OTA check and a body temperature alarm.
 * The keys run from 1 to 14 and are all distinct.
 */
package com.king.world.linkto.sports.ui.event;

/**
 * @ClassName: MainEvent
 * @Description: Main事件类
 */
public class MainEvent {
    /**
     * 连接事件KEY
     */
    public static final int CONNECTED = 1;

    public static final int CONNECT_LOST = 2;

    public static final int REFRESH_STEP = 3;

    public static final int REFRESH_HEART_RATE = 4;

    public static final int REFRESH_SPORTS = 5;

    public static final int REFRESH_SLEEP = 6;

    public static final int REFRESH__DEVICE = 7;

    public static final int REFRESH_SPORTS_CACHE = 8;

    public static final int STOP_FIND_PHONE = 9;

    public static final int CHECK_OTA = 10;

    public static final int REFRESH_BLOOD_PRESSURE = 11;

    public static final int REFRESH_BLOOD_OXYGEN = 12;

    public static final int REFRESH_BODY_TEMPERATURE = 13;

    public static final int BODY_TEMPERATURE_ALARM_OK = 14;

    public int key;

    public MainEvent(int key){
        this.key = key;
    }
}
