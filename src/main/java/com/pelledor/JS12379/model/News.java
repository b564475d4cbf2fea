/*
 * Fetches a page of news with a GET request and parses the reply into title and content items,
 * using the same "success"/"o" shape as Area and Interaction.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.syvaNix.netutils.GET;
import com.syvaNix.netutils.NetUtils;
import com.pelledor.JS12379.base.BaseObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News  extends BaseObject {
	public String mmtitle = "";
	public String mmcontent = "";
    public News() {
    }
    
    /**
     * Sends the page index and page size as "page" and "rows", passing both strings through
     * unchanged. The reply goes to the callback, not to the parser below.
     */
    public static void getNewsList(Context mContext,String pageIdx, String pageSize,NetUtils.onNetCallBack onNetCallBack){
    	
    	String url  = ClientConfig.newsList;
    	
    	LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
    	
    	parameters.put("page", pageIdx);
    	parameters.put("rows", pageSize);
    	
    	new GET(mContext, url, parameters, false, onNetCallBack);
    	
    }
	
	/**
	 * Shares its name with the request method but only parses. An unsuccessful reply yields an
	 * empty list; otherwise each element of "o" gives one News with title and content set.
	 */
	public static List<News> getNewsList(Context mcontext, JSONObject jsonobj) throws JSONException {
		List<News> list = new ArrayList<News>();
		if (getJsonBoolean(jsonobj, "success")) {
			JSONArray jsonArray = jsonobj.getJSONArray("o");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				News news = new News();
				news.mmtitle = getJsonString(jsonObject, "mmtitle");
				news.mmcontent = getJsonString(jsonObject, "mmcontent");
				list.add(news);
			}
		}
		return list;
	}
}
