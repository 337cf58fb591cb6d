package com.king.world.linkto.sports.bean;

import java.util.List;

/**
 * 功能：睡眠周数据
 */
public class WeekSleepData {
    private String avgStart;//平均入睡时间 HH:mm, "-" without data
    private String avgEnd;//平均醒来时间
    private int avgDuration;//平均睡眠时长(分钟)
    /**
     * One entry per day of the week. Null until set.
     */
    private List<SleepInfo> sleepArr;

    public String getAvgStart() {
        return avgStart;
    }

    public void setAvgStart(String avgStart) {
        this.avgStart = avgStart;
    }

    public String getAvgEnd() {
        return avgEnd;
    }

    public void setAvgEnd(String avgEnd) {
        this.avgEnd = avgEnd;
    }

    public int getAvgDuration() {
        return avgDuration;
    }

    public void setAvgDuration(int avgDuration) {
        this.avgDuration = avgDuration;
    }

    public List<SleepInfo> getSleepArr() {
        return sleepArr;
    }

    public void setSleepArr(List<SleepInfo> sleepArr) {
        this.sleepArr = sleepArr;
    }

    /**
     * Non-static inner class: creating one with new needs an enclosing WeekSleepData.
     */
    public class SleepInfo {
        public long rTime;//日期(秒)
        public int deepSleep;//深睡(分钟)
        public int lightSleep;//浅睡(分钟)
        public int awakeSleep;//清醒(分钟)
    }
}
