/*
 * Uploads user reports with images and parses list replies into title and content items.
 * putInteraction adds the stored user name and area name to the caller's fields and passes the
 * image paths to UPLOADFILE; the reply comes back through the callback. getNewsList reads the same
 * "success"/"o" shape as the other models.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;
import com.syvaNix.netutils.UPLOADFILE;
import com.pelledor.JS12379.base.BaseObject;
import com.pelledor.JS12379.base.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Interaction   extends BaseObject{
	public String mmtitle = "";
	public String mmcontent = "";
    public Interaction() {
    }
	//新增上报信息接口
	public static void putInteraction(Context mContext,String title,String content,String longitude,String latitude,List<String> imgPaths,NetUtils.onNetCallBack mNetCallBack) {
		String url = ClientConfig.getInterPost;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("title",title);
		parameters.put("content",content);
		parameters.put("longitude",longitude);
		parameters.put("latitude",latitude);
		// User and location come from preferences rather than the caller, so they reflect whatever
		// was stored last.
		parameters.put("userName",BaseSharedPreferences.getInstance(mContext).getUser().userName);
		parameters.put("locationName",BaseSharedPreferences.getInstance(mContext).getAreaName());
		// The image paths are passed with the single part name "myPhoto".
		new UPLOADFILE(mContext, url, parameters,imgPaths, "myPhoto", true, true,mNetCallBack);
	}

	//删除用户订阅地域信息
	public static void getDeleteArea(Context mcontext,String areaName,String area,NetUtils.onNetCallBack onNetCallBack){
		String url = ClientConfig.getDeleteArea;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		parameters.put("userName", BaseSharedPreferences.getInstance(mcontext).getUser().userName);
		parameters.put("area",areaName);
		new POST(mcontext, url, parameters, false, false,onNetCallBack);
	}

	/**
	 * Returns an empty list when success is false; otherwise each element of "o" becomes one item
	 * with its title and content.
	 */
	public static List<Interaction> getNewsList(Context mcontext, JSONObject jsonobj) throws JSONException {
		List<Interaction> list = new ArrayList<Interaction>();
		if (getJsonBoolean(jsonobj, "success")) {
			JSONArray jsonArray = jsonobj.getJSONArray("o");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Interaction interaction = new Interaction();
				interaction.mmtitle = getJsonString(jsonObject, "mmtitle");
				interaction.mmcontent = getJsonString(jsonObject, "mmcontent");
				list.add(interaction);
			}
		}
		return list;
	}
}
