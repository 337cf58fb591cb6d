/*
 * Holds the summary figures, track, heart-rate and altitude lists of one workout as a serializable
 * value object, with a getter and setter for each field. Its one conversion method copies the
 * start time, speed, distance, calories, duration and track coordinates out of a
 * SportTrackJsonData into a given instance, and leaves the remaining fields for other code to set.
 * toString prints every field, and each list prints through its own toString.
 */
package com.king.world.linkto.sports.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：运动详情回复
 */
public class SportsDetailsData implements Serializable{

    private long rTime;//开始时间, unix 时间戳(毫秒)
    private int distance;//运动长度(米)
    private int duration; //运动持续时间(秒)长
    private int cal;//卡路里
    private double avgSpeed;//平均速度(km/h)
    private int avgPace;//平均配速(秒)
    private int altVaria;//海拔变化
    private int avgStep;//平均步频(步/分)
    private int step;//步数
    private int heart;//平均心率
    /**
     * When getSportsDetailsDataByObject builds this list, it fills only latitude and longitude on
     * each point.
     */
    private List<SportsPoint> trackArray;//运动轨迹
    private List<SportsHeartRate> heartArray; //心率数组
    private List<SportsAlt> altArray;//海拔数组
    /**
     * Serializing an instance also writes this object and every list element, so their types must
     * be serializable whenever these fields are non-null.
     */
    private R08SHeartInfo heartInfo;


    public int getHeart() {
        return heart;
    }

    public void setHeart(int heart) {
        this.heart = heart;
    }

    public List<SportsAlt> getAltArray() {
        return altArray;
    }

    public void setAltArray(List<SportsAlt> altArray) {
        this.altArray = altArray;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public R08SHeartInfo getHeartInfo() {
        return heartInfo;
    }

    public void setHeartInfo(R08SHeartInfo heartInfo) {
        this.heartInfo = heartInfo;
    }

    public long getrTime() {
        return rTime;
    }

    public void setrTime(long rTime) {
        this.rTime = rTime;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCal() {
        return cal;
    }

    public void setCal(int cal) {
        this.cal = cal;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public int getAltVaria() {
        return altVaria;
    }

    public void setAltVaria(int altVaria) {
        this.altVaria = altVaria;
    }

    public List<SportsPoint> getTrackArray() {
        return trackArray;
    }

    public void setTrackArray(List<SportsPoint> trackArray) {
        this.trackArray = trackArray;
    }

    public List<SportsHeartRate> getHeartArray() {
        return heartArray;
    }

    public void setHeartArray(List<SportsHeartRate> heartArray) {
        this.heartArray = heartArray;
    }

    public int getAvgStep() {
        return avgStep;
    }

    public void setAvgStep(int avgStep) {
        this.avgStep = avgStep;
    }

    /**
     * Fills the passed data rather than this instance, and returns that same object. When jsonData
     * is null, data comes back untouched, even if it is null. avgPace, altVaria, avgStep, step,
     * heart, heartArray, altArray and heartInfo are never written here and keep whatever data
     * already held.
     */
    public SportsDetailsData getSportsDetailsDataByObject(SportsDetailsData data,SportTrackJsonData jsonData){
        if (jsonData != null){
            // The start time arrives as text and must be a plain decimal long. Anything else
            // throws NumberFormatException before any field of data has been changed.
            data.setrTime(Long.parseLong(jsonData.getSportInfo().getStartTime()));
            data.setAvgSpeed(jsonData.getSportInfo().getAvgSpeed());
            data.setDistance(jsonData.getSportInfo().getDistance());
            data.setCal(jsonData.getSportInfo().getCal());
            data.setDuration(jsonData.getSportInfo().getTime());
            // The track is replaced with a new list, which stays empty when the source has no
            // points, so the track is non-null after any call with a non-null jsonData.
            List<SportsPoint> points = new ArrayList<>();
            if (jsonData.getSportData()!= null && jsonData.getSportData().size()>0){
                // Each source point becomes one SportsPoint in the same order, so three source
                // points give a three-element track.
                for (SportPoint point:jsonData.getSportData()){
                    SportsPoint p = new SportsPoint();
                    p.setLat(point.getLat());
                    p.setLng(point.getLng());
                    points.add(p);
                }
            }
            data.setTrackArray(points);
        }
        return data;
    }


    @Override
    public String toString() {
        return "SportsDetailsData{" +
                "rTime=" + rTime +
                ", distance=" + distance +
                ", duration=" + duration +
                ", cal=" + cal +
                ", avgSpeed=" + avgSpeed +
                ", avgPace=" + avgPace +
                ", altVaria=" + altVaria +
                ", avgStep=" + avgStep +
                ", step=" + step +
                ", heart=" + heart +
                ", trackArray=" + trackArray +
                ", heartArray=" + heartArray +
                ", altArray=" + altArray +
                ", heartInfo=" + heartInfo +
                '}';
    }
}
