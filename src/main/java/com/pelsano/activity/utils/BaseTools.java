/*
 * Gives the screen width in pixels, filled into a new DisplayMetrics from the activity's default
 * display.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具类
 */
public class BaseTools {

	/**
	 * 屏幕宽度（像素）
	 */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
