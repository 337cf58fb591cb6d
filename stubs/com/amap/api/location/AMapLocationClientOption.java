// Stand-in for AMap's location options (com.amap.api:location): one fix, or fixes every interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean once;
    long interval = 2000;

    public AMapLocationClientOption setOnceLocationLatest(boolean once) {
        this.once = once;
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** Addresses come from Android's Geocoder in the callers; nothing to keep. */
    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    /** The last fix of Android's location manager is always offered first. */
    public AMapLocationClientOption setLocationCacheEnable(boolean enable) {
        return this;
    }
}
