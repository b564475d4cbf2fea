/*
 * Reads and writes City records in the city table through the shared CityDBHelper. getCityMap
 * loads every row into a geocode-keyed map for City's cache. saveCityMap replaces the whole table
 * with such a map, and saveCity upserts one row. setStateFromArea and clearCityCheckState change
 * only the checked column in the table and leave already-loaded City objects untouched.
 */
package com.pelledor.JS12379.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.amap.api.maps.model.LatLng;
import com.pelledor.JS12379.base.BaseApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 城市信息数据库对象
 */
public class CityDao {
    private static CityDao instance = new CityDao();
    /**
     * Taken once when the class loads, so BaseApplication.context must be set before CityDao is
     * first used.
     */
    private CityDBHelper dbHelper = CityDBHelper.getInstance(BaseApplication.context);

    public static final String TABLE_NAME = "city";
    public static final String CITY_AREA = "areaname";
    public static final String CITY_GEOCODE = "geocode";
    public static final String CITY_NAME = "cityname";
    public static final String CITY_LNG = "lng";
    public static final String CITY_LAT = "lat";
    /**
     * Holds 1 or 0, read back by comparing getInt with 1.
     */
    public static final String CITY_CHECK = "checked";

    private CityDao() {
    }

    public static synchronized CityDao getInstance() {
        CityDao cityDao;
        synchronized (CityDao.class) {
            if (instance == null) {
                instance = new CityDao();
            }
            cityDao = instance;
        }
        return cityDao;
    }

    public void saveCityMap(Map<String, City> map) {
        synchronized (this) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            if (writableDatabase.isOpen()) {
                // Deleting all rows first makes the table hold exactly the map's entries. There is
                // no explicit transaction, so each delete and replace commits separately, and an
                // exception midway leaves the table partly filled.
                writableDatabase.delete(TABLE_NAME, null, null);
                for (City city : map.values()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(CITY_GEOCODE, city.geoCode);
                    contentValues.put(CITY_NAME, city.cityName);
                    contentValues.put(CITY_AREA, city.areaName);
                    // A record with a null latLng throws NullPointerException here, after the
                    // table has already been emptied.
                    contentValues.put(CITY_LAT, city.latLng.latitude);
                    contentValues.put(CITY_LNG, city.latLng.longitude);
                    contentValues.put(CITY_CHECK, city.isCheck ? 1 : 0);
                    // replace inserts a new row or, when the geocode is already present,
                    // overwrites that row.
                    writableDatabase.replace(TABLE_NAME, null, contentValues);
                }
            }
        }
    }

    /**
     * Upserts a single row keyed by geoCode. Unlike saveCityMap, it runs without the instance
     * lock.
     */
    public void saveCity(City cityInfo) {
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        if (writableDatabase.isOpen()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(CITY_GEOCODE, cityInfo.geoCode);
            contentValues.put(CITY_NAME, cityInfo.cityName);
            contentValues.put(CITY_AREA, cityInfo.areaName);
            contentValues.put(CITY_LAT, cityInfo.latLng.latitude);
            contentValues.put(CITY_LNG, cityInfo.latLng.longitude);
            contentValues.put(CITY_CHECK, cityInfo.isCheck ? 1 : 0);
            writableDatabase.replace(TABLE_NAME, null, contentValues);
        }
    }

    public LinkedHashMap<String, City> getCityMap() {
        LinkedHashMap<String, City> linkedHashMap;
        synchronized (this) {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            linkedHashMap = new LinkedHashMap<>();
            // If the database isn't open, the empty map is returned, which makes City.init fall
            // back to the built-in text.
            if (readableDatabase.isOpen()) {
                Cursor rawQuery = readableDatabase.rawQuery("select * from city", null);
                while (rawQuery.moveToNext()) {
                    City cityInfo = new City();
                    cityInfo.geoCode = rawQuery.getString(rawQuery.getColumnIndex(CITY_GEOCODE));
                    cityInfo.cityName = rawQuery.getString(rawQuery.getColumnIndex(CITY_NAME));
                    cityInfo.areaName = rawQuery.getString(rawQuery.getColumnIndex(CITY_AREA));
                    cityInfo.latLng = new LatLng(rawQuery.getDouble(rawQuery.getColumnIndex(CITY_LAT)), rawQuery.getDouble(rawQuery.getColumnIndex(CITY_LNG)));
                    // checked holds 1 or 0, so any other stored value reads as false.
                    cityInfo.isCheck = rawQuery.getInt(rawQuery.getColumnIndex(CITY_CHECK)) == 1;
                    linkedHashMap.put(cityInfo.geoCode, cityInfo);
                }
                rawQuery.close();
            }
        }
        return linkedHashMap;
    }

    /**
     * Always returns a fresh City. For a null or unknown code its fields stay at their defaults
     * and latLng stays null, so callers can't detect a miss by checking for null.
     */
    public City getCity(String geoCode) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        City cityInfo = new City();
        if (geoCode == null) {
            return cityInfo;
        }
        if (readableDatabase.isOpen()) {
            Cursor rawQuery = readableDatabase.rawQuery("select * from city where geocode=?", new String[]{geoCode});
            // geocode is the primary key, so this loop runs at most once.
            while (rawQuery.moveToNext()) {
                cityInfo.geoCode = rawQuery.getString(rawQuery.getColumnIndex(CITY_GEOCODE));
                cityInfo.cityName = rawQuery.getString(rawQuery.getColumnIndex(CITY_NAME));
                cityInfo.areaName = rawQuery.getString(rawQuery.getColumnIndex(CITY_AREA));
                cityInfo.latLng = new LatLng(rawQuery.getDouble(rawQuery.getColumnIndex(CITY_LAT)), rawQuery.getDouble(rawQuery.getColumnIndex(CITY_LNG)));
                cityInfo.isCheck = rawQuery.getInt(rawQuery.getColumnIndex(CITY_CHECK)) == 1;
            }
            rawQuery.close();
        }
        return cityInfo;
    }

    //设置该市区的状态
    public synchronized void setStateFromArea(String areaName, Boolean checked) {
        Log.d("citydao", "set" + areaName);
        if (areaName == null || areaName.isEmpty()) {
            return;
        }
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            StringBuilder sb = new StringBuilder();
            sb.append("update city set checked = ");
            // A null checked throws NullPointerException here. The area itself is bound as a
            // parameter, not inlined.
            sb.append(checked ? 1 : 0);
            sb.append(" where ");
            sb.append(CITY_AREA);
            sb.append(" = ?");
            // Matches on area name alone, so every row with that name changes: "鼓楼区" exists under
            // both 南京市 and 徐州市, and both rows are updated.
            readableDatabase.execSQL(sb.toString(), new Object[]{areaName});
        }
    }
    //清空所有的状态
    public synchronized void clearCityCheckState() {
        Log.d("citydao", "clear");
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        if (readableDatabase.isOpen()) {
            // Resets checked on every row, with no filter.
            readableDatabase.execSQL("update city set checked = 0");
        }
    }
}
