/*
 * Requests warning data with GET or POST and parses the replies into Warning objects. Request
 * methods add only the filters they are given and pass the caller's callback to the network call.
 * Each parser reads the reply only when "success" is true and otherwise returns an empty map, list
 * or Warning. Count queries fill area totals or the province, city and county totals, while the
 * two list parsers fill the warning text, level and time fields and a map position built from
 * latitude and longitude with a small random offset.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.syvaNix.netutils.GET;
import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:预警信息对象
 */
public class Warning extends BaseObject {

    /**
     * areaname, total and areacode are the only fields getWarnNumList fills.
     */
    public String areaname = "";
    public String total = "";
    public String areacode = "";

    /**
     * 预警
     */
    public String sendcontent = "";
    /**
     * 灾害类型名称
     */
    public String disastername = "";
    /**
     * 发送单位
     */
    public String orgname = "";
    /**
     * 图片名称
     */
    public String imgname = "";
    /**
     * 预警级别名称
     */
    public String levelname = "";
    /**
     * 预警级别编码
     */
    public String levelcode = "";
    /**
     * 发送时间
     */
    public String sendtime = "";
    /**
     * 标题
     */
    public String title = "";
    /**
     * 行政区域
     */
    public String administration = "";
    /**
     * 是否有效
     */
    public String iseffect = "";
    /**
     * 主键ID
     */
    public String keyId = "";
    // 省、地市、县
    public String province = "";
    /**
     * province, county and city are filled only by getTotalWarnNumList, from its "o" object.
     */
    public String county = "";
    public String city = "";

    /**
     * Set by the two list parsers; stays null on instances built by the other methods.
     */
    public LatLng latLng;

    /**
     * Takes no arguments and does nothing; the overload below sends the request.
     */
    public static void getCurWarn() {
    }

    /**
     * 获取当前预警
     */
    public static void getCurWarn(Context context, String areaName, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // A null areaName omits the filter instead of sending an empty value.
        if (areaName != null)
            params.put("areaname", areaName);
        new GET(context, ClientConfig.curWarn, params, false, backCall);
    }

    /**
     * 获取各地区预警数量
     */
    public static void getWarnNumList(Context context, String areacodes, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("areacodes", areacodes);
        new GET(context, ClientConfig.cityWarnNum, params, false, backCall);
    }

    /**
     * Entries are keyed by areacode, so a repeated code keeps only the last row; without "success"
     * the map is empty.
     */
    public static Map<String, Warning> getWarnNumList(Context context, JSONObject json) throws JSONException {
        Map<String, Warning> warningMap = new HashMap<>();
        if (getJsonBoolean(json, "success")) {
            JSONArray jsonArray = json.getJSONArray("o");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Warning war = new Warning();
                war.areaname = getJsonString(jsonObject, "areaname");
                war.total = getJsonString(jsonObject, "total");
                war.areacode = getJsonString(jsonObject, "areacode");
                warningMap.put(war.areacode, war);
            }
        }
        return warningMap;
    }

    /**
     * 获取总预警信息
     */
    public static void getTotalWarnNumList(Context context, NetUtils.onNetCallBack backCall) {
        // Uses the GET constructor without a parameter map.
        new GET(context, ClientConfig.totalWarnNum, false, backCall);
    }

    public static Warning getTotalWarnNumList(Context context, JSONObject json) throws JSONException {
        Warning war = new Warning();
        // Without "success" the returned Warning has empty province, county and city.
        if (getJsonBoolean(json, "success")) {
            JSONObject jsonObject = json.getJSONObject("o");
            war.province = getJsonString(jsonObject, "province");
            war.county = getJsonString(jsonObject, "county");
            war.city = getJsonString(jsonObject, "city");
        }
        return war;
    }

    /**
     * 当前有效预警（iseffect 传 1）
     */
    public static void getWarnList(Context context, String areaName, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        if (areaName != null) {
            // Only "辖区" is removed here; unlike the weather requests, "县" is kept.
            params.put("areaname", areaName.replaceAll("辖区", ""));
        }

        // Fixed at 1 so that only warnings marked effective are requested, from the same endpoint
        // getCurWarn uses.
        params.put("iseffect", 1);

        new GET(context, ClientConfig.curWarn, params, false, backCall);
    }

    /**
     * 分页获取预警列表
     */
    public static void getWarnList(Context context, String areaName, int iseffect, int pageCode, String title, int levelnum, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();

        if (areaName != null) {
            // 处理辖区
            params.put("areaname", areaName.replaceAll("辖区", ""));
        }
        // A negative iseffect omits the filter while 0 is sent; levelnum is sent only when
        // positive and title only when non-null.
        if (iseffect >= 0) {
            params.put("iseffect", iseffect);
        }
        if (levelnum > 0) {
            params.put("levelnum", levelnum);
        }
        if (title != null) {
            params.put("title", title);
        }


        // Page size is fixed at 20 rows; pageCode is sent as given.
        params.put("isall", 0);
        params.put("page", pageCode);
        params.put("rows", 20);

        new GET(context, ClientConfig.warnList, params, false, backCall);
    }

    public static List<Warning> getWarnList(Context context, JSONObject json) throws JSONException {
        List<Warning> warnings = new ArrayList<>();
        if (getJsonBoolean(json, "success")) {
            JSONArray jsonArray = json.getJSONArray("o");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Warning war = new Warning();
                war.areaname = getJsonString(jsonObject, "areaname");
                // 预警信息
                war.sendcontent = getJsonString(jsonObject, "sendcontent");
                // 预警名称
                war.disastername = getJsonString(jsonObject, "disastername");
                // 发送单位
                war.orgname = getJsonString(jsonObject, "orgname");
                // 图片名称
                war.imgname = getJsonString(jsonObject, "imgname");
                // 预警级别编码
                war.levelcode = getJsonString(jsonObject, "levelcode");
                // 预警级别名称
                war.levelname = getJsonString(jsonObject, "levelname");
                // 发送时间
                war.sendtime = getJsonString(jsonObject, "sendtime");
                // 标题
                war.title = getJsonString(jsonObject, "title");

                // 是否有效
                war.iseffect = getJsonString(jsonObject, "iseffect");
                // 行政区域
                war.administration = getJsonString(jsonObject, "administration");
                // 主键ID
                war.keyId = getJsonString(jsonObject, "keyid");
                // 在经纬度上加一个随机偏移
                Random random = new Random(System.currentTimeMillis());
                // nextDouble lies in [0, 1), so each coordinate shifts by an amount in [-0.001,
                // 0.001); e.g. 0.75 gives 0.75 × 0.002 − 0.001 = 0.0005.
                war.latLng = new LatLng(getJsonDouble(jsonObject, "latitude") + random.nextDouble() * 0.002 - 0.001, getJsonDouble(jsonObject, "longitude") + random.nextDouble() * 0.002 - 0.001);
                warnings.add(war);
            }
        }
        return warnings;
    }

    /**
     * 根据条件获取当前预警信息
     */
    public static void getWarnListBySort(Context context, String title, String levelNum, String areaName, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        if (levelNum != null)
            params.put("levelnum", levelNum);
        if (areaName != null)
            params.put("areaname", areaName);
        if (title != null)
            params.put("title", title);
        // Same curWarn endpoint as getCurWarn, but sent as POST, and levelNum is passed as a
        // String.
        new POST(context, ClientConfig.curWarn, params, true, false, backCall);
    }

    /**
     * 根据条件获取当前预警信息解析
     */
    public static List<Warning> getWarnListBySort(final Context context, JSONObject json) throws JSONException {
        List<Warning> warnings = new ArrayList<>();
        if (getJsonBoolean(json, "success")) {
            JSONArray o = json.getJSONArray("o");
            // Only the first element of "o" is read and its "info" array holds the warnings; an
            // empty "o" gives an empty list.
            if (o.length() == 0)
                return warnings;
            JSONObject jsonObject = o.getJSONObject(0);
            JSONArray jsonArray = jsonObject.getJSONArray("info");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Warning war = new Warning();
                war.areaname = getJsonString(object, "areaname");
                war.sendcontent = getJsonString(object, "sendcontent");
                war.disastername = getJsonString(object, "disastername");
                war.orgname = getJsonString(object, "orgname");
                war.imgname = getJsonString(object, "imgname");
                war.levelcode = getJsonString(object, "levelcode");
                war.levelname = getJsonString(object, "levelname");
                war.sendtime = getJsonString(object, "sendtime");
                // Unlike getWarnList, this parser leaves title, iseffect and administration empty.
                war.keyId = getJsonString(object, "keyid");
                Random random = new Random(System.currentTimeMillis());
                // Same offset range as in getWarnList.
                war.latLng = new LatLng(getJsonDouble(object, "latitude") + random.nextDouble() * 0.002 - 0.001, getJsonDouble(object, "longitude") + random.nextDouble() * 0.002 - 0.001);
                warnings.add(war);
            }
        }
        return warnings;
    }
}
