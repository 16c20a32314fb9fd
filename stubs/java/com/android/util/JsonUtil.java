// Stand-in for the in-house outside library's JSON helper (com.android.util.JsonUtil).
package com.android.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {
    /** Each member of the object as text (nested objects/arrays as their JSON text, JSON null as ""). */
    public static Map<String, String> jsonObj2Map(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            map.put(key, json.isNull(key) ? "" : json.optString(key));
        }
        return map;
    }
}
