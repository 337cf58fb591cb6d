// Stand-in for AMap's location listener (com.amap.api:location, replaced: its client locates through
// AMap's network service, which is not reachable here). Hears each fix or error of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
