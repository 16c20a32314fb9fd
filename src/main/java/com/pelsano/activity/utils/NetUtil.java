/*
 * Classifies the active network as none, mobile or other.
 */
package com.pelsano.activity.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {

	/**
	 * 当前网络：-1 无网络，0 移动网络，1 WiFi（其它已连接的网络也算 1）
	 */
	public static int getNetWorkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// When there is no default network, info is null, and that also returns -1.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 0;
		}
		return 1;
	}
}
