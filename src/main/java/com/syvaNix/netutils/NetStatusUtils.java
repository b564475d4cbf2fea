/*
 * Reports the current network as an int code by asking the ConnectivityManager for its active
 * network.
 */
package com.syvaNix.netutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 描述： 网络状态
 */
public class NetStatusUtils {

	/**
	 * 获取当前网络类型
	 * 
	 * @return -1 无法获取 0 没有网络 1 WIFI 2 移动网络
	 */
	public static int getNetype(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return -1;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network, or one that is not connected, counts as offline (0).
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Every connected type other than Wi-Fi returns 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
