// Stand-in for AMap's MarkerOptions (com.amap.api:3dmap, replaced: see MapView): an icon at a point (titles are not drawn).
package com.amap.api.maps.model;

public class MarkerOptions {
    public BitmapDescriptor icon;
    public float anchorU = 0.5f, anchorV = 1f;
    public LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** Nothing is dragged on this map. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
