/*
 * Caches region boundary data in static maps and draws it on an AMap. init loads region records
 * through CoordinateDao and turns them into lists of LatLng rings for each region key. The drawing
 * methods add one polyline or polygon per ring and store the shapes under the same key. All maps
 * are shared static state, so init must run before drawing, and resetCoordinatMap empties them for
 * a later reload.
 */
package com.pelledor.JS12379.utils;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.Text;
import com.pelledor.JS12379.db.Coordinate;
import com.pelledor.JS12379.db.CoordinateDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 静态类
 * 获取并管理地区的边界
 */

public class CoordinateUtils {

    static boolean REFRESH_FLAG = true;

    static Map<String, Coordinate> CoordinateMap = new HashMap<>();                       //Region信息

    static Map<String, List<LatLng[]>> CoordinateLatLngMap = new HashMap<>();             //边界
    static Map<String, List<Polyline>> CoordinatePolylineMap = new HashMap<>();           //线集图
    static Map<String, List<Polygon>> CoordinateCoveringPolygonMap = new HashMap<>();     //覆盖图

    public static void init(Context context) {
        // REFRESH_FLAG starts true, so the first call always loads. Later calls reload only when
        // the ring map is empty, for example after resetCoordinatMap has cleared it.
        if(CoordinateLatLngMap == null || CoordinateLatLngMap.size() == 0 || REFRESH_FLAG) {
            REFRESH_FLAG = false;
            CoordinateMap = CoordinateDao.getInstance(context).getCoordinateList();
            CoordinateLatLngMap = Coordinate.getCoordinateLatLngList(context, CoordinateMap);
        }
    }

    //清除MAP的时候调用
    public static void cleanMap(final AMap aMap) {
        // Each call draws on a new thread and adds a fresh set of polylines for every ring.
        new Thread(new Runnable() {
            @Override
            public void run() {
            addPolylines(aMap, CoordinatePolylineMap, CoordinateLatLngMap);             //显示
            }
        }).start();
    }
    public static void cleanCoveringMap(final AMap aMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A non-empty covering map means polygons were built before. This branch then
                // draws a new polygon for each ring and replaces each region's list with the new
                // ones.
                if (CoordinateCoveringPolygonMap.size() != 0) {
                    addPolygons(aMap, CoordinateCoveringPolygonMap, CoordinateLatLngMap);       //显示
                } else {
                    setPolygons(aMap, CoordinateCoveringPolygonMap);                 //重新设置
            }
        }
        }).start();
    }
    /**
     * Each region key gets one black polyline of width 2 per ring, and put replaces any list
     * stored earlier for that key.
     */
    private static void addPolylines(AMap mAMap, Map<String, List<Polyline>> polylineMap, Map<String, List<LatLng[]>> latLngs){
        for(Map.Entry<String, List<LatLng[]>> entry: latLngs.entrySet()){
            List<Polyline> polylines = new ArrayList<>();
            for(LatLng[] ring: entry.getValue()){
                PolylineOptions polOptions = new PolylineOptions();
                polOptions.add(ring);
                polOptions.width(2).color(Color.BLACK);
                Polyline polyline = mAMap.addPolyline(polOptions);
                polylines.add(polyline);
            }
            polylineMap.put(entry.getKey(),polylines);
        }
    }
    private static void setPolylines(AMap mAMap, Map<String, List<Polyline>> polylineMap){
        for(Map.Entry<String, List<Polyline>> entry: polylineMap.entrySet()){
            for(Polyline polyline: entry.getValue()){
                polyline.setVisible(true);
            }
        }
    }
    private static void addPolygons(AMap mAMap, Map<String, List<Polygon>> polygonMap, Map<String, List<LatLng[]>> latLngs){
        for(Map.Entry<String, List<LatLng[]>> entry: latLngs.entrySet()){
            List<Polygon> polygons = new ArrayList<>();
            for(LatLng[] ring: entry.getValue()){
                PolygonOptions polygonOptions = new PolygonOptions();
                polygonOptions.add(ring);
                // Colours are ARGB. The fill uses alpha 0x33, about 20 percent opaque, and the
                // stroke is the same blue at full opacity.
                polygonOptions.fillColor(0x334b84e1).strokeColor(0xff4b84e1).strokeWidth(2);
                Polygon polygon = mAMap.addPolygon(polygonOptions);
                polygons.add(polygon);
            }
            polygonMap.put(entry.getKey(),polygons);
        }
    }
    private static void setPolygons(AMap mAMap, Map<String, List<Polygon>> polygonMap){
        for(Map.Entry<String, List<Polygon>> entry: polygonMap.entrySet()){
            for(Polygon polygon: entry.getValue()){
                polygon.setVisible(true);
            }
        }
    }
    /**
     * Hides each label instead of removing it, so setTexts can show the same Text objects again.
     */
    private static void removeTexts(AMap mAMap, Map<String, Text> textMap){
        for(Map.Entry<String, Text> entry: textMap.entrySet()){
            entry.getValue().setVisible(false);
        }
    }
    private static void setTexts(AMap mAMap, Map<String, Text> textMap){
        for(Map.Entry<String, Text> entry: textMap.entrySet()){
            entry.getValue().setVisible(true);
        }
    }

    /**
     * Both getters return the live static maps, so any change a caller makes affects the shared
     * cache.
     */
    public static Map<String, Coordinate> getCoordinateMap() {
        return CoordinateMap;
    }
    public static Map<String, List<LatLng[]>> getCoordinateLatLngMap() {
        return CoordinateLatLngMap;
    }
    /**
     * Builds the polygons lazily on the caller's thread the first time, while the map is empty.
     * Later calls return the same map unchanged.
     */
    public static Map<String, List<Polygon>> getCoveringPolygonMap(AMap aMap) {
        if (CoordinateCoveringPolygonMap.size() == 0) {
            addPolygons(aMap, CoordinateCoveringPolygonMap, CoordinateLatLngMap);
            return CoordinateCoveringPolygonMap;
        }
        return CoordinateCoveringPolygonMap;
    }
    /**
     * Only the cached collections are cleared, and shapes already added to an AMap are left as
     * they are.
     */
    public static void resetCoordinatMap() {
        CoordinateMap.clear();
        CoordinateLatLngMap.clear();
        CoordinatePolylineMap.clear();
        CoordinateCoveringPolygonMap.clear();
    }
}
