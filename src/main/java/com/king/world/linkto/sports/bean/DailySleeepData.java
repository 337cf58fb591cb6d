/*
 * Plain data holder for one sleep record: total duration, deep, light and awake amounts, start and
 * end times, two quality scores, and a list of SleepQuality stages. The nested SleepQuality type
 * holds one stage's type, duration and time, and toString prints the whole record together with
 * its stage list.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

/**
 * 睡眠详情
 *
 */
public class DailySleeepData {
    //睡眠详情
    private int sDuration;
    private int deepSleep;
    private int lightSleep;
    private int awakeSleep;
    private long startSleep;
    private long endSleep;
    //睡眠质量
    private int sQuality;
    //睡眠时效
    private int tQuality;
    //睡眠阶段(判断高效睡眠)
    private List<SleepQuality> qualityArr;

    public int getsDuration() {
        return sDuration;
    }

    public void setsDuration(int sDuration) {
        this.sDuration = sDuration;
    }

    public int getDeepSleep() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    public int getLightSleep() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public int getAwakeSleep() {
        return awakeSleep;
    }

    public void setAwakeSleep(int awakeSleep) {
        this.awakeSleep = awakeSleep;
    }

    public long getStartSleep() {
        return startSleep;
    }

    public void setStartSleep(long startSleep) {
        this.startSleep = startSleep;
    }

    public long getEndSleep() {
        return endSleep;
    }

    public void setEndSleep(long endSleep) {
        this.endSleep = endSleep;
    }

    public int getsQuality() {
        return sQuality;
    }

    public void setsQuality(int sQuality) {
        this.sQuality = sQuality;
    }

    public int gettQuality() {
        return tQuality;
    }

    public void settQuality(int tQuality) {
        this.tQuality = tQuality;
    }

    /**
     * Returns the stored list itself, or null if it was never set, so callers must check before
     * iterating.
     */
    public List<SleepQuality> getQualityArr() {
        return qualityArr;
    }

    public void setQualityArr(List<SleepQuality> qualityArr) {
        this.qualityArr = qualityArr;
    }

    @Override
    public String toString() {
        // The stage list is printed through each SleepQuality's own toString, or as "null" when
        // the list is unset.
        return "DailySleeepData{" +
                "sDuration=" + sDuration +
                ", deepSleep=" + deepSleep +
                ", lightSleep=" + lightSleep +
                ", awakeSleep=" + awakeSleep +
                ", startSleep=" + startSleep +
                ", endSleep=" + endSleep +
                ", sQuality=" + sQuality +
                ", tQuality=" + tQuality +
                ", qualityArr=" + qualityArr +
                '}';
    }

    /**
     * A non-static inner class, so creating one needs an enclosing instance, as in record.new
     * SleepQuality().
     */
    public class SleepQuality {
        public int type;
        public int duration;
        public long rTime;

        @Override
        public String toString() {
            return "SleepQuality{" +
                    "type=" + type +
                    ", duration=" + duration +
                    ", rTime=" + rTime +
                    '}';
        }
    }
}
