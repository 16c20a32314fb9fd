// Stand-in for the in-house outside library's request parameters (com.android.asynchttp.RequestParams):
// text fields and files, sent by com.android.http.HttpUtil.
package com.android.asynchttp;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> fields = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            fields.put(key, value);
        }
    }

    /** Numbers and other values go as their text. */
    public void put(String key, Object value) {
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
    }

    public void remove(String key) {
        fields.remove(key);
        files.remove(key);
    }

    /** For HttpUtil: the text fields in the order they were put. */
    public Map<String, String> getFields() {
        return fields;
    }

    /** For HttpUtil: the files in the order they were put. */
    public Map<String, File> getFiles() {
        return files;
    }

    /** The text fields as key=value joined by '&', values as given (callers append this to URLs). */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
