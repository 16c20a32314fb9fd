/*
 * Logs at error level under one tag; a null message is logged as "null".
 */
package com.pelsano.activity.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class MyLogger {

	private static final String TAG = "pelsano";

	public static void showloge(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
