/*
 * Orders BodyTemperature objects by getValue, lowest first; any other element type fails the cast
 * with ClassCastException.
 */
package com.king.world.linkto.sports.bean;

import java.util.Comparator;

/**
 * 按体温值升序排序
 */
public class BodyTemperatureSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        BodyTemperature b1 = (BodyTemperature) o1;
        BodyTemperature b2 = (BodyTemperature) o2;
        // With a NaN value, both comparisons are false and the code returns 1.
        if (b1.getValue() < b2.getValue()) {
            return -1;
        } else if (b1.getValue() == b2.getValue()) {
            return 0;
        } else {
            return 1;
        }
    }
}
