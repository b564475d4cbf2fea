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
     * LatLng(31.3... no: LatLng(31.4,120.3).
     */
    public static Map<String, List<LatLng[]>> getCoordinateLatLngList(Context context, Map<String, Coordinate> map) {
        List arrayList;
        HashMap hashMap = new HashMap();
        for (Map.Entry<String, Coordinate> next : map.entrySet()) {
            arrayList = new ArrayList();
            for (String split : next.getValue().coordinates.split("\\|")) {
                String[] split2 = split.split(";");
                LatLng[] latLngArr = new LatLng[split2.length];
                for (int i = 0; i < split2.length; i++) {
                    String[] split3 = split2[i].split(",");
                    latLngArr[i] = new LatLng(Double.parseDouble(split3[1]), Double.parseDouble(split3[0]));
                }
                arrayList.add(latLngArr);
            }
            // Keys are upper-cased, so keys differing only in case collide and one ring list
            // replaces the other.
            hashMap.put(next.getKey().toUpperCase(), arrayList);
        }
        return hashMap;
    }

    public static LatLng[] getCoordinateLatLng(Context context, Coordinate coordinate) {
        // Points are separated by "],[" and each is "lng,lat". Any outer "[" or "]" stays on the
        // first or last number, and Double.parseDouble rejects it.
        String[] split = coordinate.coordinates.split("\\],\\[");
        LatLng[] latLngArr = new LatLng[split.length];
        for (int i = 0; i < split.length; i++) {
            String[] split2 = split[i].split(",");
            latLngArr[i] = new LatLng(Double.parseDouble(split2[1]), Double.parseDouble(split2[0]));
        }
        return latLngArr;
    }
}
