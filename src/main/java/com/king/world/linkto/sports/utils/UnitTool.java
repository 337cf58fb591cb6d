package com.king.world.linkto.sports.utils;

/**
 * Weight unit conversions, rounded to whole units.
 */
public class UnitTool {
    private static final double LB_PER_KG = 2.2046226;

    /**
     * Kilograms to pounds: 60 kg gives 132 lb.
     */
    public static int kgToBl(int kg) {
        return (int) Math.round(kg * LB_PER_KG);
    }

    /**
     * Pounds to kilograms: 132 lb gives 60 kg.
     */
    public static int lbToKg(int lb) {
        return (int) Math.round(lb / LB_PER_KG);
    }
}
