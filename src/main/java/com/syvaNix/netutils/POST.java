/*
 * Sends a form-encoded HTTP POST in the background with a stored cookie and passes the parsed JSON
 * reply to an onNetCallBack. A constructor builds the body string and picks the cookie, calls
 * back.init(), may show a progress dialog and starts a DataAsyncTask right away. The task's worker
 * thread calls the static post, which writes the body, stores any Set-Cookie header through
 * saveCookie and folds every outcome into a (code, text) pair. onPostExecute closes the dialog and
 * sends code 0 to back.finish and other codes to back.error.
 */
package com.syvaNix.netutils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述： 进行网络请求的类
 */
public class POST extends NetUtils {
	/** 请求所带的参数 */
	private String param = "";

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
	public POST(Context context, String url, String params,
			boolean if_show_dialog, onNetCallBack back) {
		// The caller supplies a ready-made body; null leaves param at its empty default. This form
		// always loads the saved cookie through getCookie.
		this.back = back;
		this.url = url;
		this.context = context;
		if (params != null) {
			this.param = params;
		}
		cookie = getCookie(context);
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
	 * @param cookie
	 *            是否需要cookie
	 * @param back
	 *            回调函数
	 */
	@SuppressLint("NewApi")
	public POST(Context context, String url,
			LinkedHashMap<String, Object> params, boolean if_show_dialog,
			boolean cookie, onNetCallBack back) {
		// Builds key=value pairs in the map's insertion order, encoding only the values; {a=1,
		// b="x y"} gives "a=1&b=x+y". A null map or a null value throws from this constructor
		// before any request is made.
		Set<Entry<String, Object>> set = params.entrySet();
		Iterator<Entry<String, Object>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			try {
				param += entry.getKey().toString()
						+ "="
						+ URLEncoder.encode(entry.getValue().toString(),
								"UTF-8") + "&";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// Removes the trailing &; an empty map leaves param empty, and the length check keeps
		// substring from running on it.
		if (param.length() > 0) {
			param = param.substring(0, param.length() - 1);
		}
		this.back = back;
		this.url = url;
		this.context = context;
		this.cookieflag = cookie;
		// With the flag off, an empty Cookie header is sent instead of the stored one.
		if (cookieflag) {
			this.cookie = getCookie(context);
		} else {
			this.cookie = "";
		}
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

	private class DataAsyncTask extends AsyncTask<Integer, Integer, Pair<Integer, String>> {

		@Override
		protected Pair<Integer, String> doInBackground(Integer... params) {
			return post(context, url, param, cookie);
		}

		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (back != null) {
				// Same contract as the GET task: 0 carries a 200 body to parse, and a body that is
				// not a JSON object is reported as error -1.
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
	 * Returns the same code scheme as the GET helper: 0 with the body for HTTP 200, or the HTTP
	 * status with the error-stream body otherwise. It returns 1 for a socket failure, 3 for a
	 * timeout, 2 for out of memory and -1 with its message for any other exception.
	 */
	private static Pair<Integer, String> post(Context context, String url,
			String param, String cookie) {
		HttpURLConnection conn = null;
		InputStream is = null;
		int errorcode = 0;
		String errormsg = "";
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);
			// Output must be enabled before connect so the body can be written afterwards.
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Cookie", cookie);
			conn.connect();
			// The body goes out as UTF-8, as the Charset header says; URLEncoder output is ASCII
			// and unchanged by it.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(param.getBytes("UTF-8"));
			dos.flush();
			dos.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
			} else {
				is = conn.getErrorStream();
				errorcode = conn.getResponseCode();
			}
			// The cookie is saved whenever the header is present and non-empty, whatever the
			// status code, and before the body is read.
			if (conn.getHeaderField("Set-Cookie") != null && conn.getHeaderField("Set-Cookie").length() != 0) {
				saveCookie(context, conn.getHeaderField("Set-Cookie"));
			}
			String line;
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder sb = new StringBuilder();
			// Lines are joined without the breaks that readLine strips.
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
