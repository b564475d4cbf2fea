/*
 * Holds one historical warning record and sends the paged history request. The fields are bound
 * from JSON through annotations that map the server's keys to differently named fields, and
 * getters and setters expose them. getData only sends the request; parsing of the reply is left to
 * the caller's callback.
 */
package com.pelledor.JS12379.model;

import com.pelledor.JS12379.base.ClientConfig;
import android.content.Context;

import com.alibaba.fastjson.annotation.JSONField;
import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;

import java.util.LinkedHashMap;

/**
 * 历史预警数据
 */
public class WarningHistoryBean {

    /**
     * Each annotation maps a JSON key to a field with another name, e.g. "sendcontent" to content
     * and "disastername" to warning, for fastjson binding.
     */
    @JSONField(name = "sendcontent")
    String content;
    @JSONField(name = "disastername")
    String warning;
    @JSONField(name = "levelcode")
    String level;
    @JSONField(name = "title")
    String title;
    @JSONField(name = "areaname")
    String locate;
    @JSONField(name = "imgname")
    String picUrl;
    @JSONField(name = "sendtime")
    String sendtime;

    /**
     * Leaves warning and level null.
     */
    public WarningHistoryBean(String title, String content, String locate, String picUrl, String sendtime) {
        this.title = title;
        this.content = content;
        this.locate = locate;
        this.picUrl = picUrl;
        this.sendtime = sendtime;
    }

    /**
     * Lets an instance be created empty and then filled through the setters or by binding.
     */
    public WarningHistoryBean() {
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(String warning) {
        this.warning = warning;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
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

    public String getLocate() {
        return locate;
    }

    public void setLocate(String locate) {
        this.locate = locate;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    /**
     * 历史预警数据
     */
    public static void getData(Context context, String areaName, String levelnum, String status, String month, String pageCode, NetUtils.onNetCallBack backCall) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        // areaName, levelnum, status and month are each omitted when null rather than sent empty.
        if (areaName != null)
            params.put("areaname", areaName);
        if (levelnum != null)
            params.put("levelnum", levelnum);
        if (status != null)
            params.put("status", status);
        // （月份）
        if (month != null)
            params.put("month", month);
        // （页码）
        params.put("pageCode", pageCode);
        // （每页显示条数）
        params.put("pageSize", "10");
        // Page size is fixed at ten; pageCode is put even when it is null.
        new POST(context, ClientConfig.getHistoryWarning, params, true, false, backCall);
    }


}
