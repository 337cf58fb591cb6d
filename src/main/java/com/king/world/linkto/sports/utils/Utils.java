package com.king.world.linkto.sports.utils;

/**
 * Metric / imperial conversions for the display.
 */
public class Utils {
    private static final double KM_PER_MI = 1.609344;

    /**
     * Kilometres to miles.
     */
    public static double kmToMi(float km) {
        return km / KM_PER_MI;
    }

    /**
     * A per-kilometre value to the per-mile one, in whole units: a pace of 300 s/km gives 483 s/mi.
     */
    public static long miToKm(int perKm) {
        return Math.round(perKm * KM_PER_MI);
    }
}
