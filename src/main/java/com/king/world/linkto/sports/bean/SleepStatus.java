/*
 * Plain mutable bean for one sleep status record: a start time, the watch type and MAC, and three
 * int durations named deep, light and wake. Nothing here checks that the durations are
 * non-negative or relates them to startTime.
 */
package com.king.world.linkto.sports.bean;

public class SleepStatus {
    private long startTime;
    private int watchType;
    private String watchMac;
    /**
     * The three durations are stored independently, so any total is computed outside this class.
     */
    private int  deepDur;
    private int  lightDur;
    private int  wakeDur;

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

    public int getDeepDur() {
        return deepDur;
    }

    public void setDeepDur(int deepDur) {
        this.deepDur = deepDur;
    }

    public int getLightDur() {
        return lightDur;
    }

    public void setLightDur(int lightDur) {
        this.lightDur = lightDur;
    }

    public int getWakeDur() {
        return wakeDur;
    }

    public void setWakeDur(int wakeDur) {
        this.wakeDur = wakeDur;
    }

    /**
     * This output labels the deepDur value as deep_duration, so a log search for deepDur will not
     * match it.
     */
    @Override
    public String toString() {
        return "SleepStatus{" +
                "startTime=" + startTime +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                ", deep_duration=" + deepDur +
                ", lightDur=" + lightDur +
                ", wakeDur=" + wakeDur +
                '}';
    }
}
