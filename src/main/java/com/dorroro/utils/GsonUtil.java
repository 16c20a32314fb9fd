package com.dorroro.utils;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the app.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
