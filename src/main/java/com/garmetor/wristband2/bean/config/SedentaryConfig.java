package com.garmetor.wristband2.bean.config;

/**
 * Sedentary reminder between start and end (minutes from midnight); notDisturbEnable keeps it
 * quiet in the do-not-disturb time.
 */
public class SedentaryConfig {

    private boolean enable;
    private boolean notDisturbEnable;
    private int start;
    private int end;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isNotDisturbEnable() {
        return notDisturbEnable;
    }

    public void setNotDisturbEnable(boolean notDisturbEnable) {
        this.notDisturbEnable = notDisturbEnable;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

}
