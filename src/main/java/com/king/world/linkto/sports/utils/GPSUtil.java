package com.king.world.linkto.sports.utils;

import com.king.world.linkto.sports.bean.GpsLocation;

import java.util.List;

/**
 * Distances between GPS fixes, in metres (米).
 */
public class GPSUtil {
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Great-circle distance in metres between two fixes, longitude first.
     */
    public static double getDistanceMi(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * Length in metres of the path through the fixes in list order; 0 for fewer than two.
     */
    public static double getDistanceMiByGpsList(List<GpsLocation> list) {
        double distance = 0;
        for (int i = 1; i < list.size(); i++) {
            GpsLocation a = list.get(i - 1);
            GpsLocation b = list.get(i);
            distance += getDistanceMi(a.getLng(), a.getLat(), b.getLng(), b.getLat());
        }
        return distance;
    }
}
