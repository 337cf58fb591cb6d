// Stand-in for AMap's location fix (com.amap.api:location): an Android Location with AMap's error code
// (0 a fix, 12 no location permission).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    public AMapLocation(Location fix, int errorCode) {
        super(fix != null ? fix : new Location("amap"));
        this.errorCode = errorCode;
    }

    /** A fix from the given provider, no error. */
    public AMapLocation(String provider) {
        this(new Location(provider), 0);
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", " + super.toString() + "}";
    }
}
