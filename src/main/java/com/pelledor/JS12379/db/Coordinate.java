/*
 * Turns boundary coordinate strings into arrays of LatLng points, swapping each longitude,latitude
 * pair into LatLng's latitude-first order.
 */
package com.pelledor.JS12379.db;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Coordinate {
    public String code = "";
    public String name = "";
    public String center = "";
    public String coordinates = "";
    public LatLng centerLatLng;

    /**
     * Parses "lng,lat;lng,lat|lng,lat;...": "|" separates rings, ";" points, and "," longitude
     * from latitude. For example, "120.1,31.2;120.3,31.4" gives one ring of LatLng(31.2,120.1) and
     * LatLng(31.4,120.3).
     */
    public static Map<String, List<LatLng[]>> getCoordinateLatLngList(Context context, Map<String, Coordinate> map) {
        List rings;
        HashMap ringsByCode = new HashMap();
        for (Map.Entry<String, Coordinate> entry : map.entrySet()) {
            rings = new ArrayList();
            // The pipe is escaped because split takes a regular expression.
            for (String ring : entry.getValue().coordinates.split("\\|")) {
                String[] points = ring.split(";");
                LatLng[] latLngArr = new LatLng[points.length];
                for (int i = 0; i < points.length; i++) {
                    String[] lngLat = points[i].split(",");
                    // A point without a comma throws ArrayIndexOutOfBoundsException. An empty
                    // coordinates string yields one empty point and fails here too.
                    latLngArr[i] = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
                }
                rings.add(latLngArr);
            }
            // Keys are upper-cased, so codes that differ only in case collide and the later entry
            // replaces the earlier one.
            ringsByCode.put(entry.getKey().toUpperCase(), rings);
        }
        return ringsByCode;
    }

    /**
     * Splits on "],[" only, so the string must already lack its outer brackets.
     * "120.1,31.2],[120.3,31.4" gives two points, while a leading "[" would reach parseDouble and
     * throw NumberFormatException.
     */
    public static LatLng[] getCoordinateLatLng(Context context, Coordinate coordinate) {
        String[] points = coordinate.coordinates.split("\\],\\[");
        LatLng[] latLngArr = new LatLng[points.length];
        for (int i = 0; i < points.length; i++) {
            String[] lngLat = points[i].split(",");
            latLngArr[i] = new LatLng(Double.parseDouble(lngLat[1]), Double.parseDouble(lngLat[0]));
        }
        return latLngArr;
    }
}
