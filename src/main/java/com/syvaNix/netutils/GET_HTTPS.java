/*
 * Runs a one-shot HTTP GET in the background and hands the parsed JSON reply to an onNetCallBack.
 * Each constructor stores the target URL and callback in inherited NetUtils fields, calls
 * back.init(), may show a progress dialog, then starts a DataAsyncTask at once. The task's worker
 * thread calls the static get, which turns every outcome into a (code, text) pair. onPostExecute
 * then closes the dialog and sends code 0 to back.finish and any other code to back.error.
 */
package com.syvaNix.netutils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 进行HTTPS请求的类
 */
public class GET_HTTPS extends NetUtils {

	/**
	 * 描述： 带进度条URL请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求的地址
	 * @param if_show_dialog
	 *            是否显示进度条 true 是 false 否
	 * @param back
	 *            回调函数
	 */
	@SuppressLint("NewApi")
	public GET_HTTPS(Context context, String url, boolean if_show_dialog,
			onNetCallBack back) {
		// The request starts inside the constructor, so back and url must be set before the task
		// is launched; the caller has nothing else to call.
		this.back = back;
		this.url = url;
		if (back != null) {
			back.init();
		}
		if (if_show_dialog) {
			dialog = ProgressDialog.show(context, null, "正在加载中，请稍后……");
		}
		DataAsyncTask work = new DataAsyncTask();
		// From Honeycomb on, the task runs on the executor held in the inherited exec field; older
		// releases use the plain execute call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			work.executeOnExecutor(exec, 0);
		} else {
			work.execute(0);
		}
	}

	/**
	 * 描述： 带进度条URL请求
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            请求的地址
	 * @param params
	 *            请求所带的参数
	 * @param if_show_dialog
	 *            是否显示进度条 true 是 false 否
	 * @param back
	 *            回调函数
	 */
	@SuppressLint("NewApi")
	public GET_HTTPS(Context context, String url,
			LinkedHashMap<String, Object> params, boolean if_show_dialog,
			onNetCallBack back) {
		this.back = back;
		// Same flow as the first constructor, except the URL comes from GET.withQuery applied to
		// url and params.
		this.url = GET.withQuery(url, params);
		if (back != null) {
			back.init();
		}
		if (if_show_dialog) {
			dialog = ProgressDialog.show(context, null, "正在加载中，请稍后……");
		}
		DataAsyncTask work = new DataAsyncTask();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			work.executeOnExecutor(exec, 0);
		} else {
			work.execute(0);
		}
	}

	private final class DataAsyncTask extends AsyncTask<Integer, Integer, Pair<Integer, String>> {

		@Override
		protected Pair<Integer, String> doInBackground(Integer... params) {
			return GET_HTTPS.get(url);
		}

		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			if (back != null) {
				// Code 0 means HTTP 200 with the body in second; a body that is not a JSON object
				// still ends in back.error(-1, "unknown error").
				if (result.first == 0) {
					try {
						back.finish(getJSON(result.second));
					} catch (JSONException e) {
						back.error(-1, "unknown error");
					}
				} else {
					back.error(result.first, result.second);
				}
			}
		}

	}

	/**
	 * Maps each outcome to a pair: 0 with the body for HTTP 200, or the status with the
	 * error-stream body otherwise (a 404 gives (404, body)). It returns 1 for SocketException, 3
	 * for a timeout, 2 for OutOfMemoryError and -1 with the exception message for anything else.
	 */
	private static Pair<Integer, String> get(String url) {
		HttpURLConnection conn = null;
		InputStream is = null;
		int errorcode = 0;
		String errormsg = "";
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
				errorcode = conn.getResponseCode();
			}
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// readLine drops line breaks, so the lines are joined without separators; JSON text
			// still parses because newlines there are only whitespace.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return new Pair<Integer, String>(errorcode, sb.toString());
		} catch (SocketException e) {
			e.printStackTrace();
			errorcode = 1;
			errormsg = "SocketException";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			errorcode = 3;
			errormsg = "Timeout";
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			errorcode = 2;
			errormsg = "OutOfMemoryError";
		} catch (Exception e) {
			e.printStackTrace();
			errorcode = -1;
			errormsg = e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new Pair<Integer, String>(errorcode, errormsg);
	}

	private JSONObject getJSON(String data) throws JSONException {
		return new JSONObject(data);
	}

}
