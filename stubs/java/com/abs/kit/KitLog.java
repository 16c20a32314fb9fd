// Stand-in for the in-house kit library's logger (com.abs.kit.KitLog): writes one value to the Android log.
package com.abs.kit;

import android.util.Log;

public class KitLog {
    private static final String TAG = "KitLog";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(Object msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
