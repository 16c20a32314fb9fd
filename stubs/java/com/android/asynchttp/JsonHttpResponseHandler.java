// Stand-in for the in-house outside library's JSON reply handler (com.android.asynchttp.JsonHttpResponseHandler).
// com.android.http.HttpUtil calls, on the main thread: onStart(url), then onSuccess(int, JSONObject) (which calls
// onSuccess(JSONObject)) or one of the onFailure(Throwable, ...) forms (which call onFailure(Throwable)), then onFinish(url).
package com.android.asynchttp;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHttpResponseHandler {
    public JsonHttpResponseHandler() {
    }

    public void onStart(String url) {
    }

    public void onFinish(String url) {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(int statusCode, JSONObject response) {
        onSuccess(response);
    }

    public void onSuccess(int statusCode, String response) {
    }

    public void onFailure(Throwable error) {
    }

    /** A failure with no reply, or a reply that is not JSON (content is the reply text or the error's text). */
    public void onFailure(Throwable error, String content) {
        onFailure(error);
    }

    public void onFailure(Throwable error, JSONArray errorResponse) {
        onFailure(error);
    }

    public void onFailure(Throwable error, JSONObject errorResponse) {
        onFailure(error);
    }
}
