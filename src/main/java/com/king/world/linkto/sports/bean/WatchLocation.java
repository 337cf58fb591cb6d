/*
 * Holds one GPS point reported by the watch: its position, an int altitude, its speed and a
 * numeric creation time. Each value has a getter and a setter, and toString lists them for
 * logging.
 */
package com.king.world.linkto.sports.bean;

/**
 * GPS point sent by the watch, kept in the local watch_location table.
 */
public class WatchLocation {
    private double lat;
    private double lng;
    /**
     * alt is an int here, unlike the double in Location, so a double must be cast and loses its
     * fraction: 12.7 becomes 12.
     */
    private int alt;
    private float speed;
    /**
     * createTime is a long, not a Date as it is in Location.
     */
    private long createTime;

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

    public int getAlt() {
        return alt;
    }

    public void setAlt(int alt) {
        this.alt = alt;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public String toString() {
        return "WatchLocation{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", speed=" + speed +
                ", createTime=" + createTime +
                '}';
    }
}
