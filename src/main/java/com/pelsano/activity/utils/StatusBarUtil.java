/*
 * immersive sets up the window for each API level; getStatusBarHeight reads the system's status
 * bar height, and setMargin pushes a view down by it.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式状态栏：内容延伸到状态栏下，状态栏着色；页面顶部用 getStatusBarHeight / setMargin 让出状态栏高度
 */
public class StatusBarUtil {

	public static void immersive(Activity activity, int color) {
		Window window = activity.getWindow();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
			// LAYOUT_FULLSCREEN draws content under the status bar, and LAYOUT_STABLE keeps the
			// insets from changing as bars show or hide. On API 19 and 20 the bar only turns
			// translucent, and color is not used.
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public static int getStatusBarHeight(Context context) {
		int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// 0 when the system has no such resource.
		return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
	}

	/**
	 * 给 view 的上边距加上状态栏高度
	 */
	public static void setMargin(Activity activity, View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Adds to the existing margin on each call, so calling twice moves the view down
			// twice. The layout params must be margin params.
			lp.topMargin += getStatusBarHeight(activity);
			view.setLayoutParams(lp);
		}
	}
}
