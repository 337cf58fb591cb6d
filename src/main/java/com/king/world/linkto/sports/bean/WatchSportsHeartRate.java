/*
 * Pairs one heart-rate reading with its creation time for a single band workout. The no-argument
 * constructor leaves both at zero until the setters run, and toString prints the two values.
 */
package com.king.world.linkto.sports.bean;

/**
 * 功能：手环一次运动的心率
 */

public class WatchSportsHeartRate {
    private int heart;
    private long createTime;
    public WatchSportsHeartRate(){

    }

    public WatchSportsHeartRate(int heart,long createTime){
        this.heart = heart;
        this.createTime = createTime;
    }

    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "WatchSportsHeartRate{" +
                "heart=" + heart +
                ", createTime=" + createTime +
                '}';
    }
}
