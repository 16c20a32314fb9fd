// Stand-in for the in-house kit library's checks (com.abs.kit.KitCheck).
package com.abs.kit;

public class KitCheck {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
