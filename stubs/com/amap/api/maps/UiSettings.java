// Stand-in for AMap's UiSettings (com.amap.api:3dmap, replaced: see MapView). This map has no buttons.
package com.amap.api.maps;

public class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
