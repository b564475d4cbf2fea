/*
 * Page of notifications mapped by fastjson: the items, plus a message, a status and a total
 * length, all held as strings.
 */
package com.pelledor.JS12379.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class NotificationListBean {

	@JSONField(name="dataList")
	List<NotificationBean> dataList;
	@JSONField(name="message")
	String message;
	@JSONField(name="status")
	String status;
	/**
	 * Held as a string, so callers must parse it before comparing it with the size of dataList.
	 */
	@JSONField(name="totalLength")
	String totalLength;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTotalLength() {
		return totalLength;
	}

	public void setTotalLength(String totalLength) {
		this.totalLength = totalLength;
	}

	public List<NotificationBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<NotificationBean> dataList) {
		this.dataList = dataList;
	}

}
