/*
 * Collects one night's sleep summary: the number of sleeps, the total minutes, the start and end
 * times, and three duration texts. It has setters only, so toString is the one way its values
 * leave the object.
 */
package com.king.world.linkto.sports.bean;

import java.util.Date;

/**
 * Sleep summary of one night, built from the local sleep records.
 */
public class SleepInfo {
    private int count;//入睡次数
    /**
     * minute is an int count of minutes, while the three time strings below it hold text whose
     * format is fixed by whoever fills them.
     */
    private int minute;//总分钟
    /**
     * Both Date setters keep the caller's object itself, so changing that Date later also changes
     * this summary.
     */
    private Date sleepStartTime;
    private Date sleepEndTime;
    private String sleepTime;
    private String deepSleepTime;
    private String shallowSleepTime;

    public void setCount(int count) {
        this.count = count;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSleepStartTime(Date sleepStartTime) {
        this.sleepStartTime = sleepStartTime;
    }

    public void setSleepEndTime(Date sleepEndTime) {
        this.sleepEndTime = sleepEndTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setDeepSleepTime(String deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setShallowSleepTime(String shallowSleepTime) {
        this.shallowSleepTime = shallowSleepTime;
    }

    @Override
    public String toString() {
        return "SleepInfo{" +
                "count=" + count +
                ", minute=" + minute +
                ", sleepStartTime=" + sleepStartTime +
                ", sleepEndTime=" + sleepEndTime +
                ", sleepTime='" + sleepTime + '\'' +
                ", deepSleepTime='" + deepSleepTime + '\'' +
                ", shallowSleepTime='" + shallowSleepTime + '\'' +
                '}';
    }
}
