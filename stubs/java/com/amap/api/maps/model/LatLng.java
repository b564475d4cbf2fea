// Stand-in for AMap's LatLng (the real SDK is not usable here): an immutable latitude/longitude
// pair. toString() is value-based because the app compares positions by their strings.
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
