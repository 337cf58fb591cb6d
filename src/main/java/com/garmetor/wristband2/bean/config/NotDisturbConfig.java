/*
 * Plain holder for do-not-disturb, read by WristbandConfig.parse from bytes 23-28 and sent back
 * through CommandFactory.toBytes.
 */
package com.garmetor.wristband2.bean.config;

/**
 * Do-not-disturb: all day, or between start and end (minutes from midnight).
 */
public class NotDisturbConfig {

    private boolean enableAllDay;
    /**
     * Independent of enableAllDay: parse takes the two flags from separate bytes (23 and 24), so
     * both can be true. Start and end are minutes from midnight, so 22:00 is 1320 and 07:00 is
     * 420.
     */
    private boolean enablePeriodTime;
    private int start;
    private int end;

    public boolean isEnableAllDay() {
        return enableAllDay;
    }

    public void setEnableAllDay(boolean enableAllDay) {
        this.enableAllDay = enableAllDay;
    }

    public boolean isEnablePeriodTime() {
        return enablePeriodTime;
    }

    public void setEnablePeriodTime(boolean enablePeriodTime) {
        this.enablePeriodTime = enablePeriodTime;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
