/*
 * Opens one SQLite database file holding the city table, creating the table when the file is first
 * made. getInstance shares a single helper across callers.
 */
package com.pelledor.JS12379.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 城市信息
 */

public class CityDBHelper extends SQLiteOpenHelper {
    /**
     * onUpgrade is empty, so raising the version keeps the existing table unchanged.
     */
    private static final int DATABASE_VERSION = 1;
    private static CityDBHelper instance = null;
    /**
     * geocode is the INTEGER PRIMARY KEY, so CityDao's replace calls overwrite a row with the same
     * code. lat and lng are declared TEXT but are written and read as doubles.
     */
    private static final String CITY_TABLE_CREATE = "CREATE TABLE city (geocode INTEGER PRIMARY KEY, cityname TEXT, areaname TEXT, checked TEXT, lat TEXT, lng TEXT);";

    public static CityDBHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context means the helper holds no reference to a
            // shorter-lived context.
            instance = new CityDBHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CityDBHelper(Context context) {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CityDBHelper.CITY_TABLE_CREATE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void closeDB() {
        if (instance != null) {
            try {
                instance.getWritableDatabase().close();
            } catch (Exception e) {
                e.printStackTrace();
                instance = null;
            }
            // After this, getInstance builds a new helper, but CityDao keeps the one it obtained
            // when it was created.
            instance = null;
        }
    }

    private static String getUserDatabaseName() {
        return "city_v1.db";
    }
}
