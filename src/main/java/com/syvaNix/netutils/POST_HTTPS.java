/*
 * Sends a URL-encoded form body by HTTPS POST on a background AsyncTask, then hands the parsed
 * JSON reply or an error code to an onNetCallBack. Each constructor builds the body, calls
 * back.init(), may show a progress dialog and starts DataAsyncTask at once, so creating the object
 * is what sends the request. doInBackground runs the static post method with the url and param
 * fields. onPostExecute runs on the UI thread, dismisses the dialog and routes the result code to
 * finish or error.
 */
package com.syvaNix.netutils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************************
 * POST_HTTPS
 * 
 * 以HTTP协议POST方式与网络服务器进行数据交互类
 * ****************************************************************************
 * 本类是在NetUtils抽象类的基础上进行功能扩展
 * ****************************************************************************
 */


public class POST_HTTPS extends NetUtils {
	/**
	 * Request body; it starts empty so the map constructor can append to it with +=.
	 */
	private String param="";

	private Context context;

	/**
	 * 以HTTP协议POST方式与网络服务器进行数据交互的构造函数是
	 * @param url
	 *      网址
	 * @param param
	 *      参数：字符串
	 * @param isWait
	 *      在访问数据时是否显示等待画面
	 * @param back
	 *      自定义处理接口
	 */
	@SuppressLint("NewApi")
	public POST_HTTPS(Context context, String url, String param, boolean isWait,
			onNetCallBack back) {
		this.context=context;
		this.back=back;
		this.url=url;
		this.param=param;

		// init is called before the dialog and the task start, so the callback sees it before any
		// finish or error.
		if (back!=null) {
			back.init();
		}

		if (isWait) {
			dialog=ProgressDialog.show(context, null, "正在加载中，请稍后……");
		}

		DataAsyncTask dat=new DataAsyncTask();
		// From Honeycomb on, the task runs on the inherited exec executor, while older releases
		// only offer execute; doInBackground ignores the 0 argument.
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
			dat.executeOnExecutor(exec, 0);
		} else {
			dat.execute(0);
		}
	}

	/**
	 * 以HTTP协议POST方式与网络服务器进行数据交互的构造函数是
	 * @param url
	 *      网址
	 * @param map
	 *      参数：MAP
	 * @param isWait
	 *      在访问数据时是否显示等待画面
	 * @param back
	 *      自定义处理接口
	 */
	@SuppressLint("NewApi")
	public POST_HTTPS(Context context, String url, LinkedHashMap<String, Object> map, boolean isWait,
			onNetCallBack back) {
		// Iterates in the map's insertion order, so the body keeps the caller's key order; only
		// values are URL-encoded and keys go in as given. Example: {a:"x y", b:1} builds
		// "a=x+y&b=1&", and the trailing "&" is cut below.
		java.util.Iterator<Map.Entry<String,Object>> iter=map.entrySet().iterator();

		while(iter.hasNext()){
			Map.Entry<String, Object> entry=iter.next();

			try {
				param+=entry.getKey().toString()+"="
						+URLEncoder.encode(entry.getValue().toString(), "UTF-8")+"&";
			} catch (UnsupportedEncodingException e) {
				// If this is reached, that entry is left out of the body and the loop goes on.
				e.printStackTrace();
			}
		}
		// 去掉末尾多余的"&"
		if (param.length()>0) {
			// An empty map leaves param as "", so an empty body is posted.
			param=param.substring(0, param.length()-1);
		}

		this.context=context;
		this.back=back;
		this.url=url;

		if (back!=null) {
			back.init();
		}

		if (isWait) {
			dialog=ProgressDialog.show(context, null, "正在加载中，请稍后……");
		}

		DataAsyncTask dat=new DataAsyncTask();
		if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
			dat.executeOnExecutor(exec, 0);
		} else {
			dat.execute(0);
		}
	}

	/**
	 * 参数1：响应码
	 * （0: 服务器正常响应; 1: SocketException; 2: 内存溢出; 3: 超时; -1: 其他错误; 其他值: 服务器返回的HTTP状态码）
	 * 参数2：服务器响应内容（返回错误时为错误信息） 
	 */
	private static Pair<Integer, String> post(String url, String param) {
		Integer resultCode=1;
		String data ="";
		StringBuilder sb = new StringBuilder();
		InputStream is=null;
		HttpsURLConnection con=null;
		try {
			// A URL whose connection is not an HttpsURLConnection fails this cast and ends in the
			// generic catch with code -1.
			con = (HttpsURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setUseCaches(false);
			// Connecting or any single read taking over 10 seconds raises SocketTimeoutException,
			// which maps to code 3.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setInstanceFollowRedirects(true);
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			con.connect();

			DataOutputStream out=new DataOutputStream(con.getOutputStream());
			// The body goes out as UTF-8, as the Charset header says; the map constructor's
			// URL-encoded values are ASCII and unchanged by it.
			out.write(param.getBytes("UTF-8"));
			out.flush();
			out.close();

			// Any status other than 200, other 2xx codes included, is passed back as the raw
			// status, which cannot clash with 0 to 3 or -1; the body then comes from the error
			// stream.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				resultCode=0;
				is = con.getInputStream(); // 获取输入流
			} else {
				resultCode=con.getResponseCode();
				is = con.getErrorStream();
			}

			// readLine drops line breaks, so a multi-line reply is joined into one string before
			// JSON parsing.
			BufferedReader br=new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String str;
			while((str=br.readLine()) != null){
				sb.append(str);
			}
			data = sb.toString();

		} catch (SocketException e) {
			resultCode=1;
			data="SocketException";
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			resultCode=2;
			data="OutOfMemoryError";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			resultCode=3;
			data="Timeout";
			e.printStackTrace();
		} catch (Exception e) {
			resultCode=-1;
			// getMessage may return null, so error can receive null text.
			data=e.getMessage();
			e.printStackTrace();
		} finally{
			// Runs on every path, success or failure, releasing the connection and the reply
			// stream.
			if (con!=null) {
				con.disconnect();
			}

			if (is!=null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return new Pair<Integer, String>(resultCode, data);
	}

	@SuppressLint("UseValueOf")//在此自定义异步类
	private class DataAsyncTask extends AsyncTask<Integer, Integer, Pair<Integer, String>> {
		@Override
		protected Pair<Integer, String> doInBackground(Integer... params) {
			// Runs off the UI thread and reads the url and param fields the constructor set before
			// starting the task.
			return post(url, param);
		}
		@SuppressLint("UseValueOf")
		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			// dialog is only set when isWait was true.
			if (dialog!=null) {
				dialog.dismiss();
			}
			if (back!=null) {
				// Only code 0 is parsed; a 200 reply that is not a JSON object is reported as -1
				// "unknown error", the same code the generic failure uses.
				if (result.first==0) {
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
	 * Throws JSONException for any text that is not a JSON object, an empty body included.
	 */
	private JSONObject getJSON(String str) throws JSONException{
		return new JSONObject(str);
	}

}
