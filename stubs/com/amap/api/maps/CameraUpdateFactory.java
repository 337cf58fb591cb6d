// Stand-in for AMap's CameraUpdateFactory (com.amap.api:3dmap, replaced: see MapView).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** This map always fits what it shows, so a zoom alone leaves the camera as it is. */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, padding);
    }
}
