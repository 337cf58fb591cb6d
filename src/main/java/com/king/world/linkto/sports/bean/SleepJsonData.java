package com.king.world.linkto.sports.bean;

/**
 * Sleep record of the local sleep table, in the form it is uploaded {startTime, quality, step}.
 */
public class SleepJsonData {
    private long startTime;//秒
    private int quality;
    private int step;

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

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    @Override
    public String toString() {
        return "SleepJsonData{" +
                "startTime=" + startTime +
                ", quality=" + quality +
                ", step=" + step +
                '}';
    }
}
