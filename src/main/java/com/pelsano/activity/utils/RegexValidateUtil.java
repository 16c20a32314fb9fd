/*
 * Static checks for blank values and http(s) prefixes, plus a shortcut to the app's system
 * settings page.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.util.regex.Pattern;

/**
 * 字符串校验工具类
 */
public class RegexValidateUtil {

	private static final Pattern HTTP = Pattern.compile("^https?://.*", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern ONLY_HTTP = Pattern.compile("^https?://\\s*$", Pattern.CASE_INSENSITIVE);

	/**
	 * 为空：null、空串、只有空白，或服务器 JSON 里的 null（"null"）
	 */
	public static boolean isNull(String str) {
		// Only the exact lowercase "null" counts; "NULL" and " null " are not empty.
		return str == null || str.trim().length() == 0 || "null".equals(str);
	}

	/**
	 * 两个字符串相等（都为 null 也算相等）
	 */
	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * 以 http:// 或 https:// 开头
	 */
	public static boolean hasHttp(String url) {
		// The url is trimmed first, and DOTALL lets the text after the scheme span lines.
		return url != null && HTTP.matcher(url.trim()).matches();
	}

	/**
	 * 只有 http:// 或 https://，后面没有地址
	 */
	public static boolean onlyHttp(String url) {
		return url != null && ONLY_HTTP.matcher(url.trim()).matches();
	}

	/**
	 * 没有 http:// 或 https:// 时补上 http://
	 */
	public static String isHttp(String url) {
		return hasHttp(url) ? url : "http://" + url;
	}

	/**
	 * 打开本应用的系统设置页（开启通知等权限）
	 */
	public static void toSetting(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The "package:" Uri tells the details screen which app to show.
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivity(intent);
	}
}
