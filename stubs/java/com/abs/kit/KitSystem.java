// Stand-in for the in-house kit library's global settings store (com.abs.kit.KitSystem):
// one SharedPreferences file of the running Application, found lazily (nothing in the app initialises it).
package com.abs.kit;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

public class KitSystem {
    private static final String PREFS = "kit_system";

    private static SharedPreferences prefs() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String token() {
        return getString("token");
    }
}
