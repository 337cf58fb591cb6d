/*
 * Holds one sleep-quality sample with its id and its creation and update times, filled through
 * setters. toString prints all of these fields for logging.
 */
package com.king.world.linkto.sports.bean;

import java.util.Date;

/**
 * One sleep-quality record of the local sleep table.
 */
public class Sleep {
    private int id;
    private int quality;//0 清醒, 1 浅睡, 2 深睡
    /**
     * createTime can be set but has no getter, so only toString shows it; updateTime has both a
     * getter and a setter.
     */
    private Date createTime;
    private Date updateTime;

    /**
     * The id can be set but has no getter, so only toString shows it.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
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
        return "Sleep{" +
                "id=" + id +
                ", quality=" + quality +
                ", createTime=" + createTime +
                ", updateTime=" + updateTime +
                '}';
    }
}
