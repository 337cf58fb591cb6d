/*
 * Holds one workout from a sport list answer: its id, start time, distance, duration, calories and
 * average pace. It has getters only, plus toString for logging.
 */
package com.king.world.linkto.sports.bean;

/**
 * One workout of a sport list answer ("data.sportData" item).
 */
public class SportsJsonData {
    private String wId;
    private long rTime;//开始时间(秒)
    /**
     * distance and cal are floats and can hold fractions, while duration and avgPace are ints
     * counting whole seconds.
     */
    private float distance;
    private int duration;//持续时间(秒)
    private float cal;
    private int avgPace;//平均配速(秒)

    public String getwId() {
        return wId;
    }

    public long getrTime() {
        return rTime;
    }

    public float getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public float getCal() {
        return cal;
    }

    public int getAvgPace() {
        return avgPace;
    }

    @Override
    public String toString() {
        return "SportsJsonData{" +
                "wId='" + wId + '\'' +
                ", rTime=" + rTime +
                ", distance=" + distance +
                ", duration=" + duration +
                ", cal=" + cal +
                ", avgPace=" + avgPace +
                '}';
    }
}
