/*
 * Holds one latitude and longitude pair of a workout track. It is Serializable, so a list of
 * points can be put into an Intent or Bundle, and SportPoint reuses it unchanged.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;

/**
 * One track point {lat, lng} of a workout ("trackArray" item).
 */
public class SportsPoint implements Serializable {
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "SportsPoint{" +
                "lat=" + lat +
                ", lng=" + lng +
                '}';
    }
}
