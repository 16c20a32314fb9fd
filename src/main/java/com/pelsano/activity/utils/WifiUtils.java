/*
 * Reads Wi-Fi state through the application's WifiManager: whether Wi-Fi is on, and the connected
 * network's SSID and BSSID. Each of the last two becomes "" when unavailable.
 */
package com.pelsano.activity.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 当前 WiFi 的开关、名称（SSID）和路由器 MAC（BSSID），考勤 WiFi 打卡用
 */
public class WifiUtils {

	private static WifiManager wifiManager(Context context) {
		return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static boolean isWifiEnabled(Context context) {
		return wifiManager(context).isWifiEnabled();
	}

	/**
	 * 已连接的 WiFi 名称（去掉引号）；未连接或系统不给名称时为 ""
	 */
	public static String getWifiName(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		// UNKNOWN_SSID, like null, means no name is available.
		if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
			return "";
		}
		// SSIDs come wrapped in double quotes, so "\"Office\"" becomes Office. The length check
		// stops a lone quote character from reaching substring(1, 0), which would throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * 已连接路由器的 MAC（BSSID，如 "aa:bb:cc:dd:ee:ff"）；未连接或系统不给时为 ""
	 */
	public static String tryGetWifiMac(Context context) {
		WifiInfo info = wifiManager(context).getConnectionInfo();
		String bssid = info == null ? null : info.getBSSID();
		// Either of these two fixed addresses is treated as no router and gives "".
		if (bssid == null || "02:00:00:00:00:00".equals(bssid) || "00:00:00:00:00:00".equals(bssid)) {
			return "";
		}
		return bssid;
	}
}
