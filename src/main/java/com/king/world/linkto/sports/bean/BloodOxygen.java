/*
 * Plain data holder for one blood-oxygen reading: its start time, the watch type and MAC it came
 * from, and the measured value.
 */
package com.king.world.linkto.sports.bean;

/**
 * 血氧
 */

public class BloodOxygen {
    private long startTime;
    private int watchType;
    private String watchMac;
    /**
     * Exposed only as getValue and setValue, and toString prints it under the label value.
     */
    private int bloodOxygen;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public String getWatchMac() {
        return watchMac;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }

    /**
     * The generic name matches BodyTemperature's getValue, so code can read both readings the same
     * way.
     */
    public int getValue() {
        return bloodOxygen;
    }

    public void setValue(int value) {
        this.bloodOxygen = value;
    }

    @Override
    public String toString() {
        return "BloodOxygen{" +
                "startTime=" + startTime +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                ", value=" + bloodOxygen +
                '}';
    }
}
