// Stand-in for the in-house outside library's preferences helper (com.android.util.SharedPreferecesUtil).
package com.android.util;

import android.content.Context;

public class SharedPreferecesUtil {
    /** The string stored under key in the named preferences file, or "" when there is none. */
    public static String getString(Context context, String name, String key) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, "");
    }
}
