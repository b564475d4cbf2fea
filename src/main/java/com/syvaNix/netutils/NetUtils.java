/*
 * Holds what GET's requests share: a pool of five threads, the callback contract, and one cookie
 * kept in private SharedPreferences. A request reads the cookie before it starts and saves the
 * server's Set-Cookie afterwards, so the next request sends the cookie saved last.
 */
package com.syvaNix.netutils;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 网络请求的抽象类，保存请求的公共字段、线程池和cookie
 */
public abstract class NetUtils {
	/** 所有请求共用的线程池 */
	protected static final Executor exec = Executors.newFixedThreadPool(5);
	private static final String COOKIE_PREFS = "netutils_cookie";
	private static final String COOKIE_KEY = "cookie";

	protected onNetCallBack back;
	protected String url;
	protected Context context;
	protected ProgressDialog dialog;
	protected String cookie = "";
	protected boolean cookieflag;

	/**
	 * 描述： 请求的回调，init在请求开始前调用，finish和error在主线程调用
	 */
	public interface onNetCallBack {
		void init();

		void finish(JSONObject o) throws JSONException;

		void error(int code, String msg);
	}

	/** 读取保存的cookie，没有时返回"" */
	public static String getCookie(Context context) {
		return context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).getString(COOKIE_KEY, "");
	}

	/** 保存服务器返回的Set-Cookie，null或空串不保存 */
	public static void saveCookie(Context context, String cookie) {
		// A response without Set-Cookie leaves the stored cookie as it was instead of wiping it.
		if (cookie == null || cookie.length() == 0) {
			return;
		}
		// apply writes to disk in the background, but later reads through getCookie see the new
		// value at once.
		context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE).edit().putString(COOKIE_KEY, cookie).apply();
	}
}
