/*
 * Static helpers for reading server JSON. Each typed getter logs a warning and returns a fallback
 * (empty string, -1, false or 0) when the object is null or empty or the key is absent or null.
 * isGetDataFine builds on getJsonInt to test the resultCode field, and bitmapToBase64 turns an
 * image into JPEG bytes encoded as Base64 text.
 */
package com.pelledor.JS12379.base;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so all instances share it. Each constructor call replaces it with the runtime class
	 * of the newest object, and it stays null until the first object is built.
	 */
	public static String tag;

	public BaseObject() {
		tag = super.getClass().toString();
	}

	public static boolean isGetDataFine(JSONObject response)
			throws JSONException {
		// A missing or null resultCode reads as -1 and so counts as a failure; a non-numeric value
		// throws JSONException.
		return BaseObject.getJsonInt(response, "resultCode") == 0;
	}

	protected static String getJsonString(JSONObject jo, String key)
			throws JSONException {
		String s = "";
		if ((jo == null) || (jo.length() == 0) || (jo.isNull(key)))
			Log.w(tag, "The key '" + key + "' has no value");
		else {
			s = jo.getString(key);
		}
		return s;
	}

	protected static int getJsonInt(JSONObject jo, String key)
			throws JSONException {
		int s = -1;
		if ((jo == null) || (jo.length() == 0) || (jo.isNull(key)))
			Log.w(tag, "The key '" + key + "' has no value");
		else {
			// Unlike getJsonDouble, a value that is present but not numeric is not caught here and
			// throws JSONException.
			s = jo.getInt(key);
		}
		return s;
	}

	protected static boolean getJsonBoolean(JSONObject jo, String key)
			throws JSONException {
		boolean b = false;
		if ((jo == null) || (jo.length() == 0) || (jo.isNull(key)))
			Log.w(tag, "The key '" + key + "' has no value");
		else {
			b = jo.getBoolean(key);
		}
		return b;
	}

	protected static double getJsonDouble(JSONObject jo, String key) {
		double db = 0;
		if ((jo == null) || (jo.length() == 0) || (jo.isNull(key)))
			Log.w(tag, "The key '" + key + "' has no value");
		else {
			try {
				// A value that cannot be read as a number is caught below, and the result stays 0.
				db = jo.getDouble(key);
			} catch (JSONException e) {
				// 非数值时返回 0
			}
		}
		return db;
	}

	public static String bitmapToBase64(Bitmap bitmap) {

		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();

				// Quality 100 is the highest JPEG setting. A null bitmap skips this whole block,
				// and the method returns null.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				// Closing a ByteArrayOutputStream has no effect, so its bytes can still be read
				// afterwards. Base64.DEFAULT inserts line breaks into the output.
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
