/*
 * Plain mutable bean for one pedometer record: a long start time, int step, dist and cal figures,
 * an int watch type and a watch MAC string. The setters store values unchanged with no range
 * checks, so zero or negative counts pass through.
 */
package com.king.world.linkto.sports.bean;

public class PedometerLocal {
    private long startTime;
    private int step;
    private int dist;
    private int cal;
    private int watchType;
    private String watchMac;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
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
     * Unlike the HeartRateLocal and SleepInfoLocal output, watchMac is printed without quotes. A
     * null MAC therefore shows as null, and an empty one shows as nothing.
     */
    @Override
    public String toString() {
        return "PedometerLocal{" +
                "startTime=" + startTime +
                ", step=" + step +
                ", dist=" + dist +
                ", cal=" + cal +
                ", watchType=" + watchType +
                ", watchMac=" + watchMac +
                '}';
    }
}
