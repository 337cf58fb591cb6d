// Stand-in for AMap's PolylineOptions (com.amap.api:3dmap, replaced: see MapView): a line through points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    public final List<LatLng> points = new ArrayList<>();
    public float width = 10;
    public int color = 0xFF000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /** The line is drawn in its one colour. */
    public PolylineOptions useGradient(boolean gradient) {
        return this;
    }
}
