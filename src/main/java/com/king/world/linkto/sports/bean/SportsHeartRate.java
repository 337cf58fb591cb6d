package com.king.world.linkto.sports.bean;

import java.io.Serializable;

/**
 * One heart-rate sample of a workout ("heartArray" item).
 */
public class SportsHeartRate implements Serializable {
    private int heart;

    public int getHeart() {
        return heart;
    }

    @Override
    public String toString() {
        return "SportsHeartRate{" +
                "heart=" + heart +
                '}';
    }
}
