/*
 * Plain data holder for one body-temperature reading: start time, source watch type and MAC, the
 * main temperature, surface and ambient temperatures, and a mode. getValue and setValue are a
 * second pair of accessors for temperature, and BodyTemperatureSortComparator sorts on that value.
 */
package com.king.world.linkto.sports.bean;

/**
 * 体温
 */

public class BodyTemperature {
    /**
     * BodyTemperatureTimesSortComparator orders readings by this field, largest first.
     */
    private long startTime;
    private int watchType;
    private String watchMac;
    private double temperature;
    private double surfaceTemperature;
    private double ambientTemperature;
    private int mode;


    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public int getWatchType() {
        return watchType;
    }

    public void setWatchType(int watchType) {
        this.watchType = watchType;
    }

    public String getWatchMac() {
        return watchMac;
    }

    public void setWatchMac(String watchMac) {
        this.watchMac = watchMac;
    }

    /**
     * getValue and getTemperature read the same field, so setValue and setTemperature overwrite
     * each other; for example, setValue(36.5) followed by setTemperature(37.0) leaves 37.0 for
     * both getters.
     */
    public double getValue() {
        return temperature;
    }

    public void setValue(double value) {
        this.temperature = value;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getSurfaceTemperature() {
        return surfaceTemperature;
    }

    public void setSurfaceTemperature(double surfaceTemperature) {
        this.surfaceTemperature = surfaceTemperature;
    }

    public double getAmbientTemperature() {
        return ambientTemperature;
    }

    public void setAmbientTemperature(double ambientTemperature) {
        this.ambientTemperature = ambientTemperature;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public String toString() {
        return "BodyTemperature{" +
                "startTime=" + startTime +
                ", watchType=" + watchType +
                ", watchMac='" + watchMac + '\'' +
                ", temperature=" + temperature +
                ", surfaceTemperature=" + surfaceTemperature +
                ", ambientTemperature=" + ambientTemperature +
                ", mode=" + mode +
                '}';
    }

}
