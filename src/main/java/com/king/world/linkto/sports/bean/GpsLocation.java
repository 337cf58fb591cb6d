package com.king.world.linkto.sports.bean;

/**
 * Phone GPS fix saved during a KCT workout (GPS interconnect).
 */
public class GpsLocation {
    private double lat;
    private double lng;
    private int alt;//海拔(米)
    private long createTime;//毫秒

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Takes the fix's altitude as given (double) or as stored (int); whole metres are kept.
     */
    public void setAlt(double alt) {
        this.alt = (int) alt;
    }

    @Override
    public String toString() {
        return "GpsLocation{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", createTime=" + createTime +
                '}';
    }
}
