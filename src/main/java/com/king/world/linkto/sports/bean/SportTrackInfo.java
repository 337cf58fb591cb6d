/*
 * Holds the read-only summary of one watch workout: its id, start, duration, distance, calories
 * and average speed. It has getters only and is Serializable, so it can be put whole into an
 * Intent or Bundle.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;

/**
 * Summary of one watch workout ("sportInfo" of a day-track answer).
 */
public class SportTrackInfo implements Serializable {
    private String wId;//运动记录id
    /**
     * startTime is text, not a number, so a caller must parse it: Long.parseLong("1500000000")
     * gives 1500000000 seconds, and a null or non-digit value makes that parse throw.
     */
    private String startTime;//开始时间(秒), decimal text
    private int time;//持续时间(秒)
    private int distance;//距离
    private int cal;//卡路里
    private double avgSpeed;//平均速度(m/s)

    public String getwId() {
        return wId;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getTime() {
        return time;
    }

    public int getDistance() {
        return distance;
    }

    public int getCal() {
        return cal;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    @Override
    public String toString() {
        return "SportTrackInfo{" +
                "wId='" + wId + '\'' +
                ", startTime='" + startTime + '\'' +
                ", time=" + time +
                ", distance=" + distance +
                ", cal=" + cal +
                ", avgSpeed=" + avgSpeed +
                '}';
    }
}
