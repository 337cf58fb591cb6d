/*
 * Holds one phone position (latitude, longitude, altitude and speed) with its creation and update
 * times. Each value is a plain field that is set and read on its own, and toString lists them all
 * for logging.
 */
package com.king.world.linkto.sports.bean;

import java.util.Date;

/**
 * Phone location record of the local location table.
 */
public class Location {
    private double lat;
    private double lng;
    private double alt;
    /**
     * Speed is a float while the three coordinates are doubles, so a double passed to setSpeed
     * must be cast down first.
     */
    private float speed;
    /**
     * The Date setters keep the caller's object itself, so a later change to that Date shows here
     * too.
     */
    private Date createTime;
    private Date updateTime;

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

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public String toString() {
        return "Location{" +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                ", speed=" + speed +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
