/*
 * Holds the maximum, minimum and average heart rate of one workout. It is Serializable, so it can
 * be put whole into an Intent or Bundle.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;

/**
 * Heart-rate summary of a workout ("heartInfo": maxHeart, minHeart; avgHeart worked out by the client).
 */
public class R08SHeartInfo implements Serializable {
    private int maxHeart;
    private int minHeart;
    /**
     * avgHeart has a setter but no getter, so only toString shows it, and it stays 0 until
     * setAvgHeart is called.
     */
    private int avgHeart;

    public int getMaxHeart() {
        return maxHeart;
    }

    public void setMaxHeart(int maxHeart) {
        this.maxHeart = maxHeart;
    }

    public int getMinHeart() {
        return minHeart;
    }

    public void setMinHeart(int minHeart) {
        this.minHeart = minHeart;
    }

    public void setAvgHeart(int avgHeart) {
        this.avgHeart = avgHeart;
    }

    @Override
    public String toString() {
        return "R08SHeartInfo{" +
                "maxHeart=" + maxHeart +
                ", minHeart=" + minHeart +
                ", avgHeart=" + avgHeart +
                '}';
    }
}
