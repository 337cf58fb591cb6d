/*
 * Orders SportsHeartRate objects ascending by getHeart(); any other argument type throws
 * ClassCastException at the casts.
 */
package com.king.world.linkto.sports.bean;

import java.util.Comparator;

public class HeartRateSortComparator implements Comparator {
    @Override
    public int compare(Object o, Object t1) {
        SportsHeartRate s1 = (SportsHeartRate) o;
        SportsHeartRate s2 = (SportsHeartRate) t1;
        return s1.getHeart() - s2.getHeart();
    }
}
