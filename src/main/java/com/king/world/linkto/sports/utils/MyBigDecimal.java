package com.king.world.linkto.sports.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic on doubles: values go through their decimal text, so 0.1 + 0.2 is 0.3.
 */
public class MyBigDecimal {

    /**
     * Sum as plain decimal text, e.g. add(1.1, 2.2f) gives "3.3".
     */
    public static String add(double v1, float v2) {
        return new BigDecimal(Double.toString(v1)).add(new BigDecimal(Float.toString(v2))).toPlainString();
    }

    public static double mul(double v1, double v2) {
        return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
    }

    /**
     * v1 / v2 rounded half-up to scale decimals: div(7, 3, 2) gives 2.33, div(3600, 60, 0) gives 60.
     * A zero divisor throws ArithmeticException.
     */
    public static double div(double v1, double v2, int scale) {
        return new BigDecimal(Double.toString(v1)).divide(new BigDecimal(Double.toString(v2)), scale,
                RoundingMode.HALF_UP).doubleValue();
    }
}
