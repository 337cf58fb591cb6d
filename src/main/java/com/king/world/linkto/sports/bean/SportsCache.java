package com.king.world.linkto.sports.bean;

import java.util.Date;

/**
 * Cached server answer for one sport query: the request url, its day and the "data" JSON text.
 */
public class SportsCache {
    private Date startTime;
    private String url;
    private String data;

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SportsCache{" +
                "startTime=" + startTime +
                ", url='" + url + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
