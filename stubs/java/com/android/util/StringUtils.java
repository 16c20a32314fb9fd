// Stand-in for the in-house outside library's string helper (com.android.util.StringUtils).
package com.android.util;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
