/*
 * Carries one workout as reported by a watch, keeping every summary figure as an unparsed String
 * and each per-sample series as a list of small inner holder classes. Apart from the getters and
 * setters, the only logic is toString, which joins all fields into one line. The holders are
 * non-static inner classes, so each one can only be created through an existing WatchSportData
 * instance and keeps a hidden reference to it.
 */
package com.king.world.linkto.sports.bean;

import java.util.List;

public class WatchSportData {
    private String model;
    private String startTime;//开始时间（时间戳）
    /**
     * Duration, distance and calories carry no unit here and are stored exactly as received, so
     * any number conversion, and any NumberFormatException it throws, happens in the code that
     * reads them.
     */
    private String duration;
    private String distance;
    private String cal;
    private String avgPace;//平均配速
    private String avgSpeed;//平均速度
    private String avgStride;//平均步幅
    private String avgStep;//平均步频
    private String avgAlt;//平均高度
    private String heatRate;//平均心率
    /**
     * A value of "25" stands for 2.5 seconds once multiplied by 0.1.
     */
    private String staticDuration;//静止时长 单位*0.1秒
    private String staticCount;//静止次数
    /**
     * Both stride limits are text, so they must be parsed before they are compared. Compared as
     * strings, "90" sorts after "120" because '9' is greater than '1'.
     */
    private String strideMax;  //步幅最大值 单位：cm
    private String strideMin;  //步幅最小值  单位：cm

    /**
     * The samples in these lists carry no timestamp, and nothing here checks that the six series
     * have equal lengths or line up index by index.
     */
    private List<Heart> heartArray;
    private List<Stride> strideArray;
    private List<Speed> speedArray;
    private List<Pace> paceArray;
    private List<Alt> altArray;
    private List<Track> trackArray;
    private String watchMac;//运动手环mac
    private String watchType;//手表运动类型

    public String getWatchMac() {
        return watchMac;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }

    public String getWatchType() {
        return watchType;
    }

    public void setWatchType(String watchType) {
        this.watchType = watchType;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(String avgPace) {
        this.avgPace = avgPace;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(String avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public String getAvgStride() {
        return avgStride;
    }

    public void setAvgStride(String avgStride) {
        this.avgStride = avgStride;
    }

    public String getAvgStep() {
        return avgStep;
    }

    public void setAvgStep(String avgStep) {
        this.avgStep = avgStep;
    }

    public String getAvgAlt() {
        return avgAlt;
    }

    public void setAvgAlt(String avgAlt) {
        this.avgAlt = avgAlt;
    }

    public String getHeatRate() {
        return heatRate;
    }

    public void setHeatRate(String heatRate) {
        this.heatRate = heatRate;
    }

    public String getStaticDuration() {
        return staticDuration;
    }

    public void setStaticDuration(String staticDuration) {
        this.staticDuration = staticDuration;
    }

    public String getStaticCount() {
        return staticCount;
    }

    public void setStaticCount(String staticCount) {
        this.staticCount = staticCount;
    }

    public String getStrideMax() {
        return strideMax;
    }

    public void setStrideMax(String strideMax) {
        this.strideMax = strideMax;
    }

    public String getStrideMin() {
        return strideMin;
    }

    public void setStrideMin(String strideMin) {
        this.strideMin = strideMin;
    }

    public List<Heart> getHeartArray() {
        return heartArray;
    }

    public void setHeartArray(List<Heart> heartArray) {
        this.heartArray = heartArray;
    }

    public List<Stride> getStrideArray() {
        return strideArray;
    }

    public void setStrideArray(List<Stride> strideArray) {
        this.strideArray = strideArray;
    }

    public List<Speed> getSpeedArray() {
        return speedArray;
    }

    public void setSpeedArray(List<Speed> speedArray) {
        this.speedArray = speedArray;
    }

    public List<Pace> getPaceArray() {
        return paceArray;
    }

    public void setPaceArray(List<Pace> paceArray) {
        this.paceArray = paceArray;
    }

    public List<Alt> getAltArray() {
        return altArray;
    }

    public void setAltArray(List<Alt> altArray) {
        this.altArray = altArray;
    }

    public List<Track> getTrackArray() {
        return trackArray;
    }

    public void setTrackArray(List<Track> trackArray) {
        this.trackArray = trackArray;
    }

    /**
     * String fields print between single quotes, so a null one shows as model='null'. Lists print
     * unquoted through their own toString.
     */
    @Override
    public String toString() {
        return "WatchSportData{" +
                "model='" + model + '\'' +
                ", startTime='" + startTime + '\'' +
                ", duration='" + duration + '\'' +
                ", distance='" + distance + '\'' +
                ", cal='" + cal + '\'' +
                ", avgPace='" + avgPace + '\'' +
                ", avgSpeed='" + avgSpeed + '\'' +
                ", avgStride='" + avgStride + '\'' +
                ", avgStep='" + avgStep + '\'' +
                ", avgAlt='" + avgAlt + '\'' +
                ", heatRate='" + heatRate + '\'' +
                ", staticDuration='" + staticDuration + '\'' +
                ", staticCount='" + staticCount + '\'' +
                ", strideMax='" + strideMax + '\'' +
                ", strideMin='" + strideMin + '\'' +
                ", heartArray=" + heartArray +
                ", strideArray=" + strideArray +
                ", speedArray=" + speedArray +
                ", paceArray=" + paceArray +
                ", altArray=" + altArray +
                ", trackArray=" + trackArray +
                ", watchMac='" + watchMac + '\'' +
                ", watchType='" + watchType + '\'' +
                '}';
    }

    /**
     * Heart, Stride, Speed and Pace do not override toString, so their list items print as class
     * name and hash code in this object's toString, unlike Alt and Track.
     */
    public class Heart {
        public String heart;//心率
    }

    public class Stride {
        public String stride;//步幅
    }

    public class Speed {
        public String speed;//速度
    }

    public class Pace {
        public String pace;//配速
    }

    /**
     * Overrides toString so that the altitude list shows its values when the outer object is
     * printed.
     */
    public class Alt {
        public String alt;//高度

        @Override
        public String toString() {
            return "Alt{" +
                    "alt='" + alt + '\'' +
                    '}';
        }
    }

    /**
     * Latitude and longitude stay as text, so any numeric use needs parsing first. toString prints
     * both values.
     */
    public class Track{
        public String lat;//纬度
        public String lng;//经度

        @Override
        public String toString() {
            return "Track{" +
                    "lat='" + lat + '\'' +
                    ", lng='" + lng + '\'' +
                    '}';
        }
    }
}
