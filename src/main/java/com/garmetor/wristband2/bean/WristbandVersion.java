package com.garmetor.wristband2.bean;

/**
 * Firmware version of the wristband and the features it reports.
 */
public class WristbandVersion {

    public static final int FLAG_WEATHER = 0x01;
    public static final int FLAG_EXT_NOT_DISTURB = 0x02;

    private final String version;
    private final int flags;

    public WristbandVersion(String version, int flags) {
        this.version = version;
        this.flags = flags;
    }

    public String getVersion() {
        return version;
    }

    public boolean isWeatherEnabled() {
        return (flags & FLAG_WEATHER) != 0;
    }

    /** Whether the band takes the all-day / period do-not-disturb config. */
    public boolean isExtNotDisturb() {
        return (flags & FLAG_EXT_NOT_DISTURB) != 0;
    }

}
