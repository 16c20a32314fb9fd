/*
 * Test-host stand-in for Baidu Mobile Stat's StatService (com.baidu.mobstat:mtj-sdk, served and used by the app
 * build). That jar is made for Android: its classes (version 51) carry no stack-map frames, so the JVM that runs
 * the Robolectric tests refuses to load them ("Expecting a stackmap frame"). On the test host there is no
 * statistics service to start, so this class, earlier on the test class path, takes its place there.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.provider.Settings;

public class StatService {

    /** No statistics service on the test host. */
    public static void start(Context context) {
    }

    /** The device id the statistics would be filed under: the device's ANDROID_ID. */
    public static String getTestDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
