/*
 * Plain holder for automatic health measuring, read by WristbandConfig.parse from bytes 18-22 (an
 * enable byte, then start and end as big-endian 16-bit minutes).
 */
package com.garmetor.wristband2.bean.config;

/**
 * Automatic health measuring between start and end (minutes from midnight).
 */
public class HealthyConfig {

    private boolean enable;
    private int start;
    private int end;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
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
