/*
 * Keeps the logged-in user, the located city, a token and a timestamp in the app's default
 * SharedPreferences, with a getter for each setter. getInstance must be called before any other
 * method, because the static preferences handle is set only there, from the first Context passed
 * in. Each value is written by its own edit().apply(): the change shows in memory at once and goes
 * to disk in the background.
 */
package com.pelledor.JS12379.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amap.api.maps.model.LatLng;
import com.pelledor.JS12379.db.City;
import com.pelledor.JS12379.model.User;

public class BaseSharedPreferences {

	private static BaseSharedPreferences baseSharedPreferences;
	private static SharedPreferences sharedPreferences;

	public static BaseSharedPreferences getInstance(Context context) {
		// Both fields are filled lazily. Once the preferences handle exists, contexts passed in
		// later calls are ignored.
		if (baseSharedPreferences == null) {
			baseSharedPreferences = new BaseSharedPreferences();
		}
		if (sharedPreferences == null) {
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}

		return baseSharedPreferences;
	}

	/**
	 * 将用户信息保存到 SharedPreferences
	 * 
	 * @param user
	 */
	public void setUser(User user) {
		// Each field is a separate asynchronous apply. Putting a null string removes that key, so
		// getUser later returns "" for it.
		sharedPreferences.edit().putString("USERNAME", user.userName).apply();
		// The password is not kept on the device; a copy left by an earlier login is removed.
		sharedPreferences.edit().remove("PASSWORD").apply();
		sharedPreferences.edit().putString("address", user.address).apply();
		sharedPreferences.edit().putString("card", user.card).apply();
		sharedPreferences.edit().putString("depart", user.depart).apply();
		sharedPreferences.edit().putString("empId", user.empId).apply();
		sharedPreferences.edit().putString("groupId", user.groupId).apply();
		sharedPreferences.edit().putString("loginName", user.loginName).apply();
		sharedPreferences.edit().putString("name", user.name).apply();
		sharedPreferences.edit().putString("position", user.position).apply();
		sharedPreferences.edit().putString("tel", user.tel).apply();
		// Saved under lowercase "token". This is a separate key from "Token", which setToken and
		// getToken use, so the two values are independent.
		sharedPreferences.edit().putString("token", user.token).apply();
		sharedPreferences.edit().putString("ID", user.id).apply();
	}

	/**
	 * 从 SharedPreferences 中取出用户信息
	 * 
	 * @return
	 */
	public User getUser() {
		User user = new User();
		user.userName = sharedPreferences.getString("USERNAME", "");
		// setUser removes this key, so the password reads as "" for any user saved through
		// setUser.
		user.password = sharedPreferences.getString("PASSWORD", "");
		user.address = sharedPreferences.getString("address", "");
		user.card = sharedPreferences.getString("card", "");
		user.depart = sharedPreferences.getString("depart", "");
		user.empId = sharedPreferences.getString("empId", "");
		user.groupId = sharedPreferences.getString("groupId", "");
		user.loginName = sharedPreferences.getString("loginName", "");
		user.name = sharedPreferences.getString("name", "");
		user.position = sharedPreferences.getString("position", "");
		user.tel = sharedPreferences.getString("tel", "");
		user.token = sharedPreferences.getString("token", "");
		user.id = sharedPreferences.getString("ID", "");

		return user;
	}
	
	/**
	 * 从 SharedPreferences 中取出Userid
	 * 
	 * @return
	 */
	public String getUserId() {
		return sharedPreferences.getString("ID", "");
	}
	

	/**
	 * 保存当前定位城市信息
	 * 
	 * @param city
	 */
	public void setLocation(City city) {
		// city.latLng must be non-null. Coordinates are saved as decimal strings, for example
		// longitude 118.79 becomes "118.79", and getLocation parses them back.
		sharedPreferences.edit().putString("CITY_NAME", city.cityName).apply();
		sharedPreferences.edit().putString("AREA_CODE", city.geoCode).apply();
		sharedPreferences.edit().putString("AREA_NAME", city.areaName).apply();
		sharedPreferences.edit()
				.putString("LOC_LONG", city.latLng.longitude + "").apply();
		sharedPreferences.edit()
				.putString("LOC_LAT", city.latLng.latitude + "").apply();
	}

	/**
	 * 获取定位城市信息
	 * 
	 * @return
	 */
	public City getLocation() {
		City city = new City();
		// These fixed fallbacks apply until setLocation has been called.
		city.cityName = sharedPreferences.getString("CITY_NAME", "南京市");
		city.geoCode = sharedPreferences.getString("AREA_CODE", "000000");
		city.areaName = sharedPreferences.getString("AREA_NAME", "玄武区");
		// LatLng takes latitude first. When nothing has been saved, both values read "0", which
		// gives the position 0.0, 0.0.
		city.latLng = new LatLng(
				Double.valueOf(sharedPreferences.getString("LOC_LAT", "0")),
				Double.valueOf(sharedPreferences.getString("LOC_LONG", "0")));
		return city;
	}

	/**
	 * 获取定位区县信息
	 * 
	 * @return
	 */
	public String getAreaName() {
		// The fallback is the city-name default used by getCityName, not the area default used in
		// getLocation.
		return sharedPreferences.getString("AREA_NAME", "南京市");
	}

	/**
	 * 获取定位城市信息
	 * 
	 * @return
	 */
	public String getCityName() {
		return sharedPreferences.getString("CITY_NAME", "南京市");
	}

	/**
	 * 设置Token
	 * @param token
	 */
	public void setToken(String token) {
		sharedPreferences.edit().putString("Token", token).apply();
	}

	/**
	 * 获取Token
	 * 
	 * @return
	 */
	public String getToken() {
		return sharedPreferences.getString("Token", "");
	}
	
	/**
	 * 设置Timestamp
	 * @param time
	 */
	public void setTimeStamp(Long time) {
		// The Long is unboxed, so passing null throws NullPointerException. getTimeStamp returns 0
		// until a value has been saved.
		sharedPreferences.edit().putLong("TimeStamp", time).apply();
	}
	
	/**
	 * 获取Timestamp
	 * @return
	 */
	public Long getTimeStamp() {
		return sharedPreferences.getLong("TimeStamp", 0l);		
	}
		
}
