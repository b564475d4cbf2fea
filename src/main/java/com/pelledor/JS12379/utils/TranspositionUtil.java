/*
 * Turns a string of "longitude,latitude" pairs separated by semicolons into AMap LatLng points.
 */
package com.pelledor.JS12379.utils;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class TranspositionUtil {

    public static List<LatLng> parseLatLngData(String latLngStr) {
        List<LatLng> list = new ArrayList<>();
        String[] latLngList = latLngStr.split(";");
        for (String str : latLngList) {
            String[] temp = str.split(",");
            // The pair is stored longitude first, so "118.8,32.0" becomes LatLng(32.0, 118.8); a
            // pair without a comma throws.
            LatLng latLng = new LatLng(Double.parseDouble(temp[1]), Double.parseDouble(temp[0]));
            list.add(latLng);
        }
        return list;
    }
}
