// Stand-in for AMap's GroundOverlay: the app only declares a field of this type and never
// creates or uses one.
package com.amap.api.maps.model;

public final class GroundOverlay {
    private GroundOverlay() {
    }
}
