package com.king.world.linkto.sports.bean;

import java.io.Serializable;

/**
 * One altitude sample of a workout ("altArray" item). Sorts by altitude, lowest first.
 */
public class SportsAlt implements Serializable, Comparable<SportsAlt> {
    private int alt;//海拔(米)

    public int getAlt() {
        return alt;
    }

    @Override
    public int compareTo(SportsAlt o) {
        return Integer.compare(alt, o.alt);
    }

    @Override
    public String toString() {
        return "SportsAlt{" +
                "alt=" + alt +
                '}';
    }
}
