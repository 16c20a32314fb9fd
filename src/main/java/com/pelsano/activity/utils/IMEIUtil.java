/*
 * Returns the telephony device id, or else the secure ANDROID_ID setting.
 */
package com.pelsano.activity.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 设备标识：手机的 IMEI；系统不给 IMEI 时（无权限或 Android 10 起）用 ANDROID_ID
 */
public class IMEIUtil {

	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws SecurityException, which is swallowed
			// so that the fallback below runs.
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		if (RegexValidateUtil.isNull(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
