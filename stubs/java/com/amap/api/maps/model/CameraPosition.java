// Stand-in for AMap's CameraPosition: the stand-in map's centre and zoom level, handed to the
// camera-change listener.
package com.amap.api.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
