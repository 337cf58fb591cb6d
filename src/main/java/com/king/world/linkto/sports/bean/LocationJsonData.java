/*
 * Carries one phone GPS point: its position, speed, start time and two status codes, plus an id.
 * Each value sits behind its own getter and setter, and toString lists every field for logging.
 */
package com.king.world.linkto.sports.bean;

/**
 * Phone GPS point as uploaded and returned by the server {lat, lng, speed, alt, startTime, gStatus, sStatus}.
 */
public class LocationJsonData {
    /**
     * The id is not among the keys listed above the class, and it stays 0 until setId is called.
     */
    private int id;
    private double lat;
    private double lng;
    private double alt;
    private float speed;
    /**
     * startTime is a long kept exactly as given; nothing here converts between seconds and
     * milliseconds.
     */
    private long startTime;
    private int gStatus;//GPS状态
    private int sStatus;//运动状态

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getGStatus() {
        return gStatus;
    }

    public void setGStatus(int gStatus) {
        this.gStatus = gStatus;
    }

    /**
     * Unlike getGStatus and setGStatus, this getter and its setter have a lower-case s after get
     * and set, so callers must use these exact names.
     */
    public int getsStatus() {
        return sStatus;
    }

    public void setsStatus(int sStatus) {
        this.sStatus = sStatus;
    }

    @Override
    public String toString() {
        return "LocationJsonData{" +
                "id=" + id +
                ", lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", speed=" + speed +
                ", startTime=" + startTime +
                ", gStatus=" + gStatus +
                ", sStatus=" + sStatus +
                '}';
    }
}
