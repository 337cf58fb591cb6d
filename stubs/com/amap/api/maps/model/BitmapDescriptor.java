// Stand-in for AMap's BitmapDescriptor (com.amap.api:3dmap, replaced: see MapView): an icon by resource id.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
