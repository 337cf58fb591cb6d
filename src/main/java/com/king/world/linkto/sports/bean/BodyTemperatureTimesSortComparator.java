/*
 * Orders BodyTemperature objects by start time, newest first: a startTime of 2000 compared with
 * 1000 returns -1, placing it ahead.
 */
package com.king.world.linkto.sports.bean;

import java.util.Comparator;

/**
 * 按开始时间降序排序
 */

public class BodyTemperatureTimesSortComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        BodyTemperature b1 = (BodyTemperature) o1;
        BodyTemperature b2 = (BodyTemperature) o2;
        if (b1.getStartTime() > b2.getStartTime()) {
            return -1;
        } else if (b1.getStartTime() == b2.getStartTime()) {
            return 0;
        } else {
            return 1;
        }
    }
}
