package com.garmetor.wristband2.bean;

/**
 * One alarm of the wristband. repeat is a day mask (1, 2, 4 ... 64); 0 rings once.
 */
public class WristbandAlarm {

    private int alarmId;
    private boolean enable;
    private int hour;
    private int minute;
    private int repeat;

    /**
     * Sets or clears the day bits of mask in repeat and returns the new repeat value.
     */
    public static int setRepeatEnable(int repeat, int mask, boolean enable) {
        return enable ? repeat | mask : repeat & ~mask;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getRepeat() {
        return repeat;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

}
