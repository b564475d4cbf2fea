/*
 * Sends weather requests keyed by a city name and turns the JSON replies into TodayWeather
 * objects. Both request methods clean the city name the same way and hand the reply to the
 * caller's callback, and the parsers are then applied to that reply. getWeather(Context,
 * JSONObject) builds a new instance from the "today" object. getFiveWeather appends one
 * FiveDayWeather per day to an instance it is given, so it needs an existing object such as the
 * one getWeather returns. getWeatherIndex returns a separate list of WeatherIndex entries read
 * from the "o" array.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名:TodayWeather.java
 * 功能:天气对象
 */
@SuppressWarnings({"UnusedDeclaration", "SameParameterValue", "FieldCanBeLocal"})
public class TodayWeather extends BaseObject {
    /**
     * 湿度
     */
    public String humidity = "";
    /**
     * 风向
     */
    public String windName = "";
    /**
     * 当前温度
     */
    public String temp = "";
    /**
     * 天气
     */
    public String weather = "";
    /**
     * 天气图片地址
     */
    public String weatherImg = "";
    /**
     * 空气质量等级
     */
    public String aqt = "";
    /**
     * pm2.5质量
     */
    public String pm25 = "";
    /**
     * 白天图片
     */
    public String dayPictureUrl = "";
    /**
     * 晚间图片
     */
    public String nightPictureUrl = "";

    /**
     * 白天温度
     */
    public String dayWeatherTemp = "";

    // Filled only by getFiveWeather, which appends one entry per element of "data" without
    // clearing the list, so parsing twice into the same instance repeats the days.
    public List<FiveDayWeather> fiveDayWeathers = new ArrayList<>();
    // No method here fills this list; getWeatherIndex returns its own list, which a caller has to
    // store here if it wants it on the object.
    public List<WeatherIndex> weatherIndices = new ArrayList<>();

    /**
     * 获取天气信息【实况天气】
     */
    public static void getWeather(Context context, String cityName, NetUtils.onNetCallBack onNetCallBack) {
        // Every occurrence of both substrings is removed before sending, e.g. "X县" is sent as "X";
        // a null cityName throws NullPointerException here.
        cityName = cityName.replaceAll("辖区", "").replaceAll("县", "");
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("cityName", cityName);
        new POST(context, ClientConfig.weather, params, false, false, onNetCallBack);
    }

    /**
     * 获取五天天气信息
     */
    public static void getFiveDayWeather(Context context, String cityName, NetUtils.onNetCallBack onNetCallBack) {

        // Same cleanup as getWeather, so the current-weather and five-day requests send the same
        // city string.
        cityName = cityName.replaceAll("辖区", "").replaceAll("县", "");
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("cityName", cityName);
        new POST(context, ClientConfig.fivedayweather, params, false, false, onNetCallBack);
    }

    /**
     * 解析五天天气信息
     */
    public static TodayWeather getFiveWeather(TodayWeather weather, JSONObject json) throws JSONException {
        // getJSONArray throws JSONException if "data" is missing or not an array, so in that case
        // nothing is appended.
        JSONArray array = json.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            FiveDayWeather fiveDayWeather = new FiveDayWeather();
            // 时间
            fiveDayWeather.date = getJsonString(object, "date");
            // 天气
            fiveDayWeather.weather = getJsonString(object, "weather");
            // 星期
            fiveDayWeather.week = getJsonString(object, "week");
            // 最低到最高温度
            String temp = getJsonString(object, "temp");
            // Example: "3°~12°" becomes "3~12", splits into "3" and "12", and gives tempL 3 and
            // tempH 12.
            temp = temp.replaceAll("°", "");

            String[] split = temp.split("~");
            // Any text without exactly one "~" leaves tempL and tempH unchanged; a part that is
            // not a number makes parseFloat throw NumberFormatException, which is not a
            // JSONException.
            if (split.length == 2) {
                fiveDayWeather.tempL = Float.parseFloat(split[0]);
                fiveDayWeather.tempH = Float.parseFloat(split[1]);
            }
            weather.fiveDayWeathers.add(fiveDayWeather);
        }
        return weather;
    }

    /**
     * 解析天气指数
     */
    public static List<WeatherIndex> getWeatherIndex(Context context, JSONObject json) throws JSONException {
        List<WeatherIndex> indices = new ArrayList<>();
        JSONArray array = json.getJSONArray("o");
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            WeatherIndex weatherIndex = new WeatherIndex();
            // 天气指数
            weatherIndex.zs = getJsonString(object, "zs");
            // 天气指数标题
            weatherIndex.title = getJsonString(object, "title");
            // 天气指数图片
            weatherIndex.img = getJsonString(object, "img");
            indices.add(weatherIndex);
        }
        return indices;
    }

    public static TodayWeather getWeather(Context context, JSONObject json) throws JSONException {
        TodayWeather todayWeather = new TodayWeather();
        // All fields come from the "today" object, which must exist or getJSONObject throws; the
        // two list fields stay empty.
        JSONObject jsonObject = json.getJSONObject("today");
        // 湿度
        todayWeather.humidity = getJsonString(jsonObject, "humidity");
        // 风向
        todayWeather.windName = getJsonString(jsonObject, "wind");
        // 当前温度
        todayWeather.temp = getJsonString(jsonObject, "currentTemp");
        // 天气(晴、雨等)
        todayWeather.weather = getJsonString(jsonObject, "weather");
        // 天气图片地址
        todayWeather.weatherImg = getJsonString(jsonObject, "weatherImg");
        // 空气质量
        todayWeather.aqt = getJsonString(jsonObject, "aqt");
        // 晚上背景图
        todayWeather.nightPictureUrl = getJsonString(jsonObject, "nightPictureUrl");
        // 白天背景图
        todayWeather.dayPictureUrl = getJsonString(jsonObject, "dayPictureUrl");
        // pm2.5
        todayWeather.pm25 = getJsonString(jsonObject, "pm25");
        // 白天温度
        todayWeather.dayWeatherTemp = getJsonString(jsonObject, "temperature");
        return todayWeather;
    }
}
