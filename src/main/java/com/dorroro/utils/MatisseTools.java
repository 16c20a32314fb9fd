package com.dorroro.utils;

import android.app.Activity;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

public class MatisseTools {

    /**
     * Opens the picture picker; the picked uris come back to the activity's onActivityResult under
     * requestCode (read them with Matisse.obtainResult).
     */
    public static void takePicture(Activity activity, int requestCode, int maxSelectable) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .maxSelectable(maxSelectable)
                .forResult(requestCode);
    }
}
