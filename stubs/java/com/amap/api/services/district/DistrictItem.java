// Stand-in for AMap's DistrictItem: one district found by the stand-in DistrictSearch, with its
// outline rings, each a "lng,lat;lng,lat;..." string (empty when no boundary was asked for).
package com.amap.api.services.district;

public class DistrictItem {
    private final String name;
    private final String[] boundary;

    DistrictItem(String name, String[] boundary) {
        this.name = name;
        this.boundary = boundary;
    }

    public String[] districtBoundary() {
        return boundary;
    }

    @Override
    public String toString() {
        return name;
    }
}
