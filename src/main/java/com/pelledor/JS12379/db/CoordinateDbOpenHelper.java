/*
 * Opens coordinate.db at schema version 1 for CoordinateDao and keeps one shared instance built on
 * the application context. The coordinate table is created on first open. The upgrade and
 * downgrade hooks leave the existing schema and data as they are.
 */
package com.pelledor.JS12379.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB open helper
 * 
 */
public class CoordinateDbOpenHelper extends SQLiteOpenHelper {

	private static final int DATABASE_VERSION = 1;

	/**
	 * 坐标表
	 */
	private static final String COORDINATE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + CoordinateDao.TABLE_NAME + " (" + "code TEXT, "
			+ "name TEXT, " + "center TEXT, " + "coordinates TEXT); ";

	private static CoordinateDbOpenHelper instance;

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

	private CoordinateDbOpenHelper(Context context) {
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	public static CoordinateDbOpenHelper getInstance(Context context) {
		if (instance == null) {
			// Built on the application context, so the shared helper holds no reference to a
			// short-lived activity.
			instance = new CoordinateDbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(COORDINATE_TABLE_CREATE);
	}

	/**
	 * close db
	 */
	public void closeDB() {
		// Closes the database and drops the shared instance, so the next getInstance builds a new
		// helper; errors while closing are only printed. CoordinateDao keeps its own reference to
		// the old helper.
		if (instance != null) {
			try {
				SQLiteDatabase db = instance.getWritableDatabase();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			instance = null;
		}
	}

	/**
	 * get DB name
	 * 
	 * @return
	 */
	private static String getUserDatabaseName() {
		return  "coordinate.db";
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
