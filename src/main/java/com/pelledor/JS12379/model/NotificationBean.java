/*
 * Record of one notification, mapped from JSON by fastjson, with a request for a page of
 * notifications. The JSONField names map upper-case reply keys onto the four fields.
 * NotificationListBean holds a list of these records.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;

import java.util.LinkedHashMap;

public class NotificationBean {

	@JSONField(name="ORGNAME")
	String orgName;
	@JSONField(name="MESSAGETITLE")
	String title;
	@JSONField(name="MODELCONTENT")
	String content;
	@JSONField(name="SENDTIME")
	String sendTime;


	/**
	 * Leaves orgName null.
	 */
	public NotificationBean(String title, String content, String sendTime) {
		this.title = title;
		this.content = content;
		this.sendTime = sendTime;
	}

	/**
	 * Leaves all four fields null until they are set.
	 */
	public NotificationBean(){
		super();
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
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

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * Title and entry time are optional filters that are left out when null. Offset is always sent
	 * as text, so 20 becomes "20".
	 */
	public static void getData(Context mContext, String messageTitle, String entryTime, int offset, NetUtils.onNetCallBack onNetCallBack){
		String url = ClientConfig.getImportMsg;
		LinkedHashMap<String, Object> parameters = new LinkedHashMap<String, Object>();
		if (messageTitle!=null) {
			parameters.put("messageTitle", messageTitle);
		}
		if (entryTime!=null) {
			parameters.put("entryTime", entryTime);
		}
		parameters.put("offset", offset+"");
		new POST(mContext, url, parameters, false, false, onNetCallBack);
	}

}
