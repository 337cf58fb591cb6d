/*
 * Holds one heart-rate reading of a user with its creation and update times. Callers fill it
 * through the setters and read it back through the getters, and toString prints every field for
 * logging.
 */
package com.king.world.linkto.sports.bean;

import java.util.Date;

/**
 * Heart-rate record of the local heart_rate table.
 */
public class HeartRate {
    private int id;
    private String userId;
    private int dpm;//心率
    /**
     * Both Date setters keep the caller's object itself, not a copy, so changing that Date
     * afterwards also changes this record.
     */
    private Date createTime;
    private Date updateTime;

    public void setId(int id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public int getDpm() {
        return dpm;
    }

    public void setDpm(int dpm) {
        this.dpm = dpm;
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
        return "HeartRate{" +
                "id=" + id +
                ", userId='" + userId + '\'' +
                ", dpm=" + dpm +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
