/*
 * One blood pressure reading with its systolic, diastolic and heart-rate values, tied to a watch
 * by type and MAC.
 */
package com.king.world.linkto.sports.bean;

/**
 * 血压: one reading, kept per user and watch (t_blood_pressure).
 */
public class BloodPressure {
    private long startTime;//测量时间(毫秒)
    private int watchType;
    private String watchMac;
    private int sbp;//收缩压
    private int dbp;//舒张压
    private int hr;//心率

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * watchType and watchMac have setters only; within this class they are read only by toString.
     */
    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }

    public int getSbp() {
        return sbp;
    }

    public void setSbp(int sbp) {
        this.sbp = sbp;
    }

    public int getDbp() {
        return dbp;
    }

    public void setDbp(int dbp) {
        this.dbp = dbp;
    }

    public int getHr() {
        return hr;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    @Override
    public String toString() {
        // Prints every field, including watchType and watchMac, which have no getters.
        return "BloodPressure{" +
                "startTime=" + startTime +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                ", sbp=" + sbp +
                ", dbp=" + dbp +
                ", hr=" + hr +
                '}';
    }
}
