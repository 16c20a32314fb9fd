package com.dorroro.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * A new, not yet written file for a picture (type 1) in the folder dirName under the public
     * Pictures directory, named by the current time; null for any other type.
     */
    public static File getOutputMediaFile(int type, String dirName) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName);
        dir.mkdirs();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }
}
