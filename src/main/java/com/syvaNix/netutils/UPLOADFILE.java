/*
 * Posts text fields and files as multipart/form-data on a background AsyncTask, sends a stored
 * cookie and saves any Set-Cookie from the reply, then hands the parsed JSON or an error code to
 * an onNetCallBack. The constructor stores its arguments, reads the cookie when cookieflag is set,
 * calls back.init(), may show a progress dialog and starts DataAsyncTask at once. doInBackground
 * passes the fields to the static post method. post writes each map entry as a text part, each
 * file as a binary part under fileKeyName, and then a closing delimiter. onPostExecute dismisses
 * the dialog and routes the result.
 */
package com.syvaNix.netutils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/* ****************************************************************************
 * UPLOADFILE
 * 
 * 以HTTP协议POST方式与网络服务器进行数据以及文件交互类
 * ****************************************************************************
 * 本类是在NetUtils抽象类的基础上进行功能扩展
 * ****************************************************************************
 */

public class UPLOADFILE extends NetUtils{
	/**
	 * The constructor replaces this with the caller's map, which may be null; post skips the text
	 * parts then.
	 */
	private LinkedHashMap<String, Object> param=new LinkedHashMap<String, Object>();
	/**
	 * The constructor replaces this with the caller's list; a null or empty list sends no file
	 * parts.
	 */
	private List<String> filePath=new ArrayList<String>();
	private String fileKeyName="";
	/**
	 * "--" placed before the boundary opens each part, and placed after it as well closes the
	 * body.
	 */
	private static final String PREFIX = "--";
	/**
	 * Multipart headers and part ends use CRLF.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * 以HTTP协议POST方式与网络服务器进行数据以及文件交互的构造函数是
	 * 
	 * @param context
	 *            上下文
	 * @param url
	 *            网址
	 * @param param
	 *            参数：LinkedHashMap
	 * @param filePath
	 * 			  文件路径列表，List<String>，不需要传则传空List
	 * @param fileKeyName
	 * 			  参数filePath里面的文件名称，例如：上传图片中的file
	 * @param isWait
	 *            在访问数据时是否显示等待画面
	 * @param back
	 *            自定义处理接口
	 */
	@SuppressLint("NewApi")
	public UPLOADFILE(Context context, String url,
			LinkedHashMap<String, Object> param, List<String> filePath,
			String fileKeyName, boolean isWait,
			boolean cookieflag, onNetCallBack back) {
		this.back = back;
		this.url = url;
		this.param = param;
		this.filePath = filePath;
		this.context = context;
		this.cookieflag = cookieflag;
		this.fileKeyName = fileKeyName;

		// Without cookieflag the Cookie header is still sent, with an empty value.
		if (cookieflag) {
			cookie = getCookie(context);
		} else {
			cookie = "";
		}

		if (back != null) {
			back.init();
		}

		if (isWait) {
			dialog = ProgressDialog.show(context, null, "正在加载中，请稍后……");
		}

		DataAsyncTask dat = new DataAsyncTask();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			dat.executeOnExecutor(exec, 0);
		} else {
			dat.execute(0);
		}
	}

	private static Pair<Integer, String> post(Context context, String url,Map<String, Object> param,
			List<String> filePath,String fileKeyName, String cookie) {
		Integer resultCode = -1;
		String data = "";
		StringBuilder sb = new StringBuilder();
		InputStream is = null;

		// 定义数据分隔线
		final String BOUNDARY = UUID.randomUUID().toString();
		StringBuffer sbuffer = new StringBuffer();
		HttpURLConnection conn = null;
		OutputStream outputStream = null;
		DataOutputStream dos = null;

		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Cookie", cookie);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data"+ ";boundary=" + BOUNDARY);

			outputStream = conn.getOutputStream();
			dos = new DataOutputStream(outputStream);
			// This CRLF sits before the first delimiter, where multipart allows preamble text.
			sbuffer.append(LINE_END);
			// Each entry becomes "--B", a Content-Disposition naming the key, a text/plain UTF-8
			// type, an 8bit transfer encoding, a blank line, then the value and CRLF. Example: key
			// "id" with value 7 gives its headers, "\r\n\r\n7\r\n".
			if (param != null) {
				java.util.Iterator<Map.Entry<String, Object>> iter = param
						.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					sbuffer.append(PREFIX);
					sbuffer.append(BOUNDARY);
					sbuffer.append(LINE_END);
					sbuffer.append("Content-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"" + LINE_END);
					sbuffer.append("Content-Type: text/plain; charset=utf-8"
							+ LINE_END);
					sbuffer.append("Content-Transfer-Encoding: 8bit" + LINE_END);
					sbuffer.append(LINE_END);
					sbuffer.append(entry.getValue().toString());
					sbuffer.append(LINE_END);
				}
			}
			// All text parts go out in one UTF-8 write, before any file part.
			dos.write(sbuffer.toString().getBytes("utf-8"));

			if (filePath != null) {
				for (int i = 0; i < filePath.size(); i++) {
					File file = new File(filePath.get(i));
					// Clears the buffer so each file header carries only its own lines.
					sbuffer.setLength(0);
					sbuffer.append(PREFIX);
					sbuffer.append(BOUNDARY);
					sbuffer.append(LINE_END);
					/**
					 * 这里重点注意：name里面的值为服务端需要的key只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名
					 */
					sbuffer.append("Content-Disposition: form-data; name=\"" + fileKeyName
							+ "\"; filename=\"" + System.currentTimeMillis()+ file.getName() + "\"" + LINE_END);
					sbuffer.append("Content-Type: "+ "application/octet-stream"+ "; charset=utf-8" + LINE_END);

					sbuffer.append(LINE_END);
					dos.write(sbuffer.toString().getBytes("utf-8"));

					// try-with-resources closes the file even when a read or write fails; a
					// missing file throws FileNotFoundException, which ends as code 4.
					try (DataInputStream fis = new DataInputStream(new FileInputStream(file))) {
						int bytes = 0;
						// Copies in 1 KB chunks, so a file is never held whole in memory.
						byte[] bufferOut = new byte[1024];
						while ((bytes = fis.read(bufferOut)) != -1) {
							dos.write(bufferOut, 0, bytes);
						}
					}
					// CRLF ends the file part before the next delimiter.
					dos.write(LINE_END.getBytes());
				}
			}
			// This is the closing delimiter "--BOUNDARY--". With an empty or null list it directly
			// follows the text parts.
			dos.write((PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes());
			dos.flush();
			dos.close();

			// Any status other than 200 is returned as the raw status, and the body is then read
			// from the error stream.
			if (conn.getResponseCode()== HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream(); // 获取输入流
				resultCode = 0;
			} else {
				is = conn.getErrorStream();
				resultCode = conn.getResponseCode();
			}

			// The cookie is saved before the body is read, for both success and error replies; the
			// header value may be null.
			saveCookie(context, conn.getHeaderField("Set-Cookie"));
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String str;
			// readLine drops line breaks, so the reply is joined into one string.
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			data = sb.toString();

		} catch (SocketException e) {
			resultCode = 1;
			data = "SocketException";
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			resultCode = 2;
			data = "OutOfMemoryError";
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			resultCode = 3;
			data = "Timeout";
			e.printStackTrace();
		} catch (IOException e) {
			resultCode = 4;
			data = "IO Error";
			e.printStackTrace();
		} catch (Exception e) {
			resultCode = -1;
			// getMessage may return null, so error can receive null text.
			data = e.getMessage();
			e.printStackTrace();
		} finally {
			// Runs on every path, releasing the connection and the reply stream.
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
		return new Pair<Integer, String>(resultCode, data);
	}

	private JSONObject getJSON(String str) throws JSONException {
		// Throws JSONException for text that is not a JSON object, an empty body included.
		return new JSONObject(str);
	}

	@SuppressLint("UseValueOf")
	private class DataAsyncTask extends
	AsyncTask<Integer, Integer, Pair<Integer, String>> {
		@Override
		protected Pair<Integer, String> doInBackground(Integer... params) {
			// Runs off the UI thread on the fields the constructor set before starting the task.
			return post(context, url, param, filePath, fileKeyName, cookie);
		}

		@SuppressLint("UseValueOf")
		@Override
		protected void onPostExecute(Pair<Integer, String> result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (back != null) {
				// Only code 0 is parsed; a 200 reply that is not a JSON object is reported as -1
				// "unknown error", the same code the generic failure uses.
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

}
