/*
 * Plain mutable bean for one sleep record: a long start time, an int quality, an int watch type
 * and a watch MAC string. Its accessors store and return values unchanged and apply no range
 * checks.
 */
package com.king.world.linkto.sports.bean;

public class SleepInfoLocal {
    private long startTime;
    private int quality;
    private int watchType;
    private String watchMac;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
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
     * Quotes watchMac, so a null MAC prints as null inside quotes.
     */
    @Override
    public String toString() {
        return "SleepInfoLocal{" +
                "startTime=" + startTime +
                ", quality=" + quality +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                '}';
    }
}
