/*
 * Keeps map regions in a local SQLite table and reads them back; each row holds a code, a name, a
 * center string and a raw coordinates string. One shared instance wraps the shared open helper.
 * saveCoordinateList replaces the whole table. getCoordinateList and getCoordinate rebuild
 * Coordinate objects and parse the center into a map LatLng. Writes hold the instance lock; reads
 * take no lock.
 */
package com.pelledor.JS12379.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amap.api.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoordinateDao {

	/**
	 * Set once in the constructor; all three data methods get their database through it.
	 */
	private CoordinateDbOpenHelper dbHelper;
	public static final String TABLE_NAME = "coordinate";
	public static final String Coordinate_code = "code";
	public static final String Coordinate_name = "name";
	public static final String Coordinate_center = "center";
	public static final String Coordinate_coordinates = "coordinates";
	private static CoordinateDao instance;
	
	private CoordinateDao(Context context) {
		dbHelper = CoordinateDbOpenHelper.getInstance(context);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; the context passed on later
	 * calls is ignored.
	 */
	public synchronized static CoordinateDao getInstance(Context context) {
		if (instance == null) {
			instance = new CoordinateDao(context);
		}
		return instance;
	}
	/**
	 * Deletes every row before inserting, so afterwards the table holds exactly the given list,
	 * and an empty list leaves it empty. Nothing is written if the database is not open.
	 */
	public void saveCoordinateList(List<Coordinate> list) {
		synchronized (this) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			if (db.isOpen()) {
				db.delete(TABLE_NAME, null, null);
				for (Coordinate coordinate : list) {
					ContentValues values = new ContentValues();
					values.put(Coordinate_name, coordinate.name);
					values.put(Coordinate_code, coordinate.code);
					values.put(Coordinate_center, coordinate.center);
					values.put(Coordinate_coordinates, coordinate.coordinates);
					// The create statement declares no unique key, so replace stores each entry as
					// a new row, and two entries with the same code are both kept.
					db.replace(TABLE_NAME, null, values);
				}
			}
		}
	}
	/**
	 * Returns every row keyed by code; when codes repeat, the row read last wins. If the database
	 * is not open, the result is an empty map.
	 */
	public Map<String,Coordinate> getCoordinateList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String ,Coordinate> map = new HashMap<String ,Coordinate>();
		if(db.isOpen()){
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME, null);
			Coordinate coordinate=null;
            while (cursor.moveToNext()) {
            	coordinate = new Coordinate();
            	coordinate.name=cursor.getString(cursor.getColumnIndex(Coordinate_name));
            	coordinate.code=cursor.getString(cursor.getColumnIndex(Coordinate_code));
            	coordinate.center=cursor.getString(cursor.getColumnIndex(Coordinate_center));
            	// center is stored as "longitude,latitude"
            	String[] strings=coordinate.center.split(",");
            	// LatLng takes latitude first, so the two parts are swapped: "118.8,32.0" gives
            	// latitude 32.0 and longitude 118.8. A center with no comma throws
            	// ArrayIndexOutOfBoundsException here.
            	coordinate.centerLatLng=new LatLng(Double.parseDouble(strings[1]), Double.parseDouble(strings[0]));
            	coordinate.coordinates=cursor.getString(cursor.getColumnIndex(Coordinate_coordinates));
                map.put(coordinate.code, coordinate);
            }
			cursor.close();
		}
		return map;
	}
	
	
	/**
	 * Uses only the first matching row; when no row matches, it returns a new Coordinate with no
	 * fields set rather than null.
	 */
	public Coordinate getCoordinate(String code) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Coordinate coordinate= new Coordinate();
		if(db.isOpen()){
			// String.valueOf turns a null code into the text "null", so a null argument searches
			// for that literal code.
			Cursor cursor = db.rawQuery("select * from " + TABLE_NAME+" where "+Coordinate_code+" = ?", new String[]{String.valueOf(code)});
            if (cursor.moveToNext()) {
            	coordinate.name=cursor.getString(cursor.getColumnIndex(Coordinate_name));
            	coordinate.code=cursor.getString(cursor.getColumnIndex(Coordinate_code));
            	coordinate.center=cursor.getString(cursor.getColumnIndex(Coordinate_center));
            	String[] strings=coordinate.center.split(",");
            	coordinate.centerLatLng=new LatLng(Double.parseDouble(strings[1]), Double.parseDouble(strings[0]));
            	coordinate.coordinates=cursor.getString(cursor.getColumnIndex(Coordinate_coordinates));
            }
			cursor.close();
		}
		return coordinate;
	}
}
