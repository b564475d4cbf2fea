/*
 * Holds a parsed popular-science list response for fastjson. Each field is bound by @JSONField to
 * the JSON key of the same name, and the getters and setters expose the status, message, total
 * length and item list.
 */
package com.pelledor.JS12379.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Response wrapper for popular-science lists, shaped like NotificationListBean.
 */
public class PoplularScienceListBean {

	@JSONField(name="dataList")
	List<PoplularScienceBean> dataList;
	@JSONField(name="message")
	String message;
	@JSONField(name="status")
	String status;
	/**
	 * The total arrives as text, not as a number.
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

	public List<PoplularScienceBean> getDataList() {
		return dataList;
	}

	public void setDataList(List<PoplularScienceBean> dataList) {
		this.dataList = dataList;
	}

}
