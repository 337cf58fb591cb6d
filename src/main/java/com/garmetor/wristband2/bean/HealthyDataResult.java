/*
 * Plain holder for one real-time reading: heart rate, blood oxygen, both blood pressures and
 * respiratory rate. Each is an int that stays 0 until its setter is called, and nothing here
 * checks ranges.
 */
package com.garmetor.wristband2.bean;

/**
 * One real-time health measurement sent by the wristband.
 */
public class HealthyDataResult {

    private int heartRate;
    private int oxygen;
    /**
     * Diastolic is the lower blood pressure value and systolic the higher one. The fields are set
     * independently, so nothing keeps systolic above diastolic.
     */
    private int diastolicPressure;
    private int systolicPressure;
    private int respiratoryRate;

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getOxygen() {
        return oxygen;
    }

    public void setOxygen(int oxygen) {
        this.oxygen = oxygen;
    }

    public int getDiastolicPressure() {
        return diastolicPressure;
    }

    public void setDiastolicPressure(int diastolicPressure) {
        this.diastolicPressure = diastolicPressure;
    }

    public int getSystolicPressure() {
        return systolicPressure;
    }

    public void setSystolicPressure(int systolicPressure) {
        this.systolicPressure = systolicPressure;
    }

    public int getRespiratoryRate() {
        return respiratoryRate;
    }

    public void setRespiratoryRate(int respiratoryRate) {
        this.respiratoryRate = respiratoryRate;
    }

}
