/*
 * Serializable record of one popular-science article, mapped from JSON by fastjson, with requests
 * for a page of articles and for one article's detail. The JSONField names map reply keys onto the
 * fields, for example "exp3" onto the date and "fliePath" onto the picture list. Implementing
 * Serializable lets an instance travel in an Intent or Bundle.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class PoplularScienceBean implements Serializable {

	@JSONField(name="keyId")
	private String keyId;

	@JSONField(name="mmSubTitle")
	private String subTitle;

	@JSONField(name="mmTitle")
	private String title;

	@JSONField(name="mmContent")
	private String content;

	@JSONField(name="exp3")
	private String mDate;

	/**
	 * The annotation must match the reply key exactly as spelled, or the list stays null.
	 */
	@JSONField(name="fliePath")
	private List<String> picUrl;

	/**
	 * Leaves keyId and subTitle null.
	 */
	public PoplularScienceBean(String title, String content, String mDate, List<String> picUrl) {
		this.title = title;
		this.content = content;
		this.mDate = mDate;
		this.picUrl = picUrl;
	}

	public PoplularScienceBean(){
		super();
	}

	public String getKeyId() {
		return keyId;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public List<String> getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(List<String> picUrl) {
		this.picUrl = picUrl;
	}

	/**
	 * typeCode and entryTime are sent only when non-null. Offset is sent as text, and the page
	 * size is always 10, sent as "limit".
	 */
	public static void getData(Context mContext, String typeCode, String entryTime, int offset, NetUtils.onNetCallBack onNetCallBack){

		String url = ClientConfig.getPopularScience;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		if (typeCode!=null) {
			parameters.put("typeCode", typeCode);
		}
		if (entryTime!=null) {
			parameters.put("entryTime", entryTime);
		}
		parameters.put("offset", offset+"");
		parameters.put("limit", "10");
		new POST(mContext, url, parameters, true, false, onNetCallBack);

	}

	/**
	 * With a null keyId the request carries no parameters at all.
	 */
	public static void getDetail(Context mContext, String keyId, NetUtils.onNetCallBack onNetCallBack){

		String url = ClientConfig.getPopularScienceDetail;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		if (keyId!=null) {
			parameters.put("keyId", keyId);
		}
		new POST(mContext, url, parameters, true, false, onNetCallBack);

	}

}
