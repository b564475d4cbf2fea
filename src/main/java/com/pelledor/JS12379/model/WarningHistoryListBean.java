package com.pelledor.JS12379.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * Response wrapper for the warning history: the page of items under "o". An absent list reads as
 * empty.
 */
public class WarningHistoryListBean {

	@JSONField(name="o")
	List<WarningHistoryBean> mBeans = new ArrayList<>();

	public List<WarningHistoryBean> getmBeans() {
		return mBeans;
	}

	public void setmBeans(List<WarningHistoryBean> mBeans) {
		this.mBeans = mBeans;
	}
}
