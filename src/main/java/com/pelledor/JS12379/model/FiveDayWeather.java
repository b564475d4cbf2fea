/*
 * Holds one forecast day: weather, week, date, and high and low temperatures.
 */
package com.pelledor.JS12379.model;

/**
 * 五天气象数据类
 * 
 */
public class FiveDayWeather {

	public String weather = "";
	public String week = "";
	public String date = "";
	public float tempH;
	public float tempL;
}
