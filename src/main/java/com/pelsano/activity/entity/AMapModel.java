/*
 * Holds a clock-in site as a Serializable model so it can travel in an Intent extra; the nested
 * WifiBean is Serializable too, as the list field would otherwise break serialization.
 */
package com.pelsano.activity.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 考勤地点模版：地点坐标、有效范围和可打卡的 WiFi 列表
 */
public class AMapModel implements Serializable {

	public double lat;
	public double lan;
	public String title;
	public double address;
	public String remark;
	/** 有效范围（米） */
	public double range;
	/** 是否在考勤范围内 */
	public boolean isUser;
	/** 匹配上的 WiFi 名称 */
	public String wifiName;
	public List<WifiBean> WiFiData;

	/**
	 * 解析服务器返回的 WiFiData（[{"WiFiName":..,"WiFiMac":..}, ...]）
	 */
	public List<WifiBean> jsonWiFiData(String json) {
		// The anonymous TypeToken keeps the generic List<WifiBean> type so Gson builds WifiBean
		// objects, not maps; null input returns null and malformed JSON throws
		// JsonSyntaxException.
		return new Gson().fromJson(json, new TypeToken<List<WifiBean>>() {
		}.getType());
	}

	public static class WifiBean implements Serializable {
		/**
		 * Gson matches these field names to the JSON keys exactly, case included.
		 */
		public String WiFiName;
		public String WiFiMac;
	}
}
