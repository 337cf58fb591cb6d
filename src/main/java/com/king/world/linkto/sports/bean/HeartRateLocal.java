/*
 * Plain mutable bean for one heart rate record: a long start time, an int bpm, an int watch type,
 * a watch MAC string and an int type. Its getters and setters store values unchanged and perform
 * no validation.
 */
package com.king.world.linkto.sports.bean;

public class HeartRateLocal {
    private long startTime;
    private int bpm;
    private int watchType;
    private String watchMac;
    private int type;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getBpm() {
        return bpm;
    }

    public void setBpm(int bpm) {
        this.bpm = bpm;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Leaves out the type field, so two records that differ only in type print the same.
     */
    @Override
    public String toString() {
        return "HeartRateLocal{" +
                "startTime=" + startTime +
                ", bpm=" + bpm +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                '}';
    }
}
