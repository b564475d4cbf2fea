/*
 * Model for user areas, with static helpers that post requests to the area endpoints and parse
 * their JSON replies. Most requests read the user name, and sometimes the area name, from
 * BaseSharedPreferences and pass the parameters and callback to POST. The reply arrives in the
 * callback, where getNewsList, Citylist or UserArealist turn it into lists. Only UserArealist
 * skips the "success" check and reads "rows" directly.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.pelledor.JS12379.base.BaseObject;
import com.pelledor.JS12379.base.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields start as empty strings, and each parser fills only some of them.
 */
public class Area  extends BaseObject{
	public String mmtitle = "";
	public String mmcontent = "";
	public String areaName = "";
	public String uuid = "";
	public String appUserName = "";
	public String area = "";


	public Area() {

	}

	/**
	 * Unlike the other requests here, this one takes the user name from the caller, not from
	 * stored preferences.
	 */
	public static void getAddArea(Context mContext, String area , String userName,NetUtils.onNetCallBack onNetCallBack){   //增加位置
		String url = ClientConfig.getAddarea;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("userName", userName);
		parameters.put("area", area);
		new POST(mContext, url, parameters, false, false, onNetCallBack);
	}

	public static void getFileAreaList(Context mContext, NetUtils.onNetCallBack onNetCallBack){       //地区范围
		String url = ClientConfig.getFileAreaList;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("", "");
		new POST(mContext, url, parameters, false, false, onNetCallBack);
	}
	public static void getUserAreaList(Context mContext, NetUtils.onNetCallBack onNetCallBack){ //用户关注地域信息
		String url = ClientConfig.getUserArea;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		// The user sent is the one stored in preferences; the caller supplies no parameters.
		parameters.put("userName", BaseSharedPreferences.getInstance(mContext).getUser().userName);
		new POST(mContext, url, parameters, false, false, onNetCallBack);
	}
	public static void updataUserLocation(Context mContext,NetUtils.onNetCallBack onNetCallBack){ //自动更新地区
		String url = ClientConfig.updataUserLocation;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("userName", BaseSharedPreferences.getInstance(mContext).getUser().userName);
		// Sends the area name held in preferences as the location, so that value must be stored
		// before this call.
		parameters.put("location", BaseSharedPreferences.getInstance(mContext).getAreaName());
		new POST(mContext, url, parameters, false, false, onNetCallBack);
	}
	//删除用户订阅地域信息
	public static void getDeleteArea(Context mcontext,String areaName,NetUtils.onNetCallBack onNetCallBack){
		String url = ClientConfig.getDeleteArea;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("userName", BaseSharedPreferences.getInstance(mcontext).getUser().userName);
		parameters.put("area",areaName);
		new POST(mcontext, url, parameters, false, false,onNetCallBack);
	}

	/**
	 * Each element of the "o" array becomes one Area with only title and content set. When success
	 * is false the list is empty; a missing "o" array throws JSONException.
	 */
	public static List<Area> getNewsList(Context mcontext, JSONObject jsonobj) throws JSONException {
		List<Area> list = new ArrayList<Area>();
		if (getJsonBoolean(jsonobj, "success")) {
			JSONArray jsonArray = jsonobj.getJSONArray("o");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Area area = new Area();
				area.mmtitle = getJsonString(jsonObject, "mmtitle");
				area.mmcontent = getJsonString(jsonObject, "mmcontent");
				list.add(area);
			}
		}
		return list;
	}
	
	/**
	 * Returns the entries of the "o" array as strings, in order.
	 */
	public static List<String> Citylist(Context mcontext, JSONObject jsonobj) throws JSONException { //城市列表
		List<String> list = new ArrayList<String>();
		if (getJsonBoolean(jsonobj,"success")) {
			JSONArray jsonArray = jsonobj.getJSONArray("o");
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		}
		return list;
	}

	/**
	 * Builds the followed-area list with the stored current area moved to the front: rows A, B, C
	 * with current area B give [B, A, C]. If the current area is not among the rows, it is still
	 * added at the front.
	 */
	public static List<Area> UserArealist(Context mcontext, JSONObject jsonobj) throws JSONException { //用户关注的城市列表
		List<Area> list = new ArrayList<Area>();
		list.clear();
		JSONArray jsonArray = jsonobj.getJSONArray("rows");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			Area mArea = new Area();
			// getString throws JSONException when a row lacks any of these three keys, and that
			// ends the whole parse.
			mArea.uuid = jsonObject.getString("uuid");
			mArea.appUserName = jsonObject.getString("appUserName");
			mArea.area = jsonObject.getString("area");
			if(!mArea.area.equals(BaseSharedPreferences.getInstance(mcontext).getAreaName())) {
				list.add(mArea);
			}
		}
		// the current area always comes first
		Area mArea = new Area();
		// This front entry sets only area; its uuid and appUserName stay empty.
		mArea.area = BaseSharedPreferences.getInstance(mcontext).getAreaName();
		list.add(0,mArea);
		return list;
	}

}
