/*
 * Holds one weather index entry and sends the request for a city's indices;
 * TodayWeather.getWeatherIndex parses the reply's "o" array into these objects.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;

import java.util.LinkedHashMap;

/**
 * 文件名:WeatherIndex.java
 * 功能:天气指数
 */
@SuppressWarnings({"FieldCanBeLocal", "SameParameterValue", "UnusedDeclaration"})
public class WeatherIndex extends BaseObject {
    /**
     * 指数
     */
    public String zs = "";
    /**
     * 标题
     */
    public String title = "";
    /**
     * 图片地址
     */
    public String img = "";

    /**
     * 获取天气指数
     */
    public static void getWeatherIndex(Context context, String cityName, NetUtils.onNetCallBack onNetCallBack) {
        // Only "辖区" is stripped here, whereas the weather requests in TodayWeather also strip "县".
        cityName = cityName.replaceAll("辖区", "");

        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("cityName", cityName);
        new POST(context, ClientConfig.getBaiduWeather, params, false, false, onNetCallBack);
    }
}
