/*
 * Holds one feedback entry's content and reply, and sends the paged request for the current user's
 * feedback. getFeedback reads the stored user's name, adds the page number and a fixed page size
 * of 10, and posts them to ClientConfig.getFeedback. The reply goes to the caller's callback.
 */
package com.pelledor.JS12379.model;

import android.content.Context;

import com.pelledor.JS12379.base.BaseSharedPreferences;
import com.pelledor.JS12379.base.ClientConfig;
import com.syvaNix.netutils.NetUtils;
import com.syvaNix.netutils.POST;

import java.util.LinkedHashMap;

/**
 * 意见反馈条目：反馈内容和回复（没有回复时为空）
 */
public class FeedbackBean {
    private String content;
    private String answer;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    /**
     * 我的反馈列表，page从1开始，每页10条
     */
    public static void getFeedback(Context context, int page, NetUtils.onNetCallBack onNetCallBack) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("userName", BaseSharedPreferences.getInstance(context).getUser().userName);// 用户名
        params.put("page", page);// 页码
        params.put("rows", "10");// 每页条数
        new POST(context, ClientConfig.getFeedback, params, false, false, onNetCallBack);
    }
}
