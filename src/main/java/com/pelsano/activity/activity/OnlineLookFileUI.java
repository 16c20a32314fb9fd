/*
 * Shows a local file with a TbsReaderView placed inside the look_webView layout. onCreate adds the
 * reader view, reads the "path" extra and, after a 100 ms delay, opens the file if the path is not
 * empty. openFile takes the file type from the text after the last dot and opens the file only
 * when preOpen accepts that type, and onDestroy stops the reader. getPathFromUri is a separate
 * helper that maps content and file Uris to filesystem paths.
 */
package com.pelsano.activity.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abs.kit.KitLog;
import com.pelsano.activity.R;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

public class OnlineLookFileUI extends MaopBaseUI implements TbsReaderView.ReaderCallback{

    private TbsReaderView mTbsReaderView;
    private String path=null;
    private RelativeLayout relativeLayout ;
    private TextView title;
    /**
     * Reader callback; every action it receives is ignored.
     */
    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.setContentView(R.layout.ui_online_look_file);
        relativeLayout = (RelativeLayout) this.findViewById(R.id.look_webView);

        title = (TextView) findViewById(R.id.head_title);
        title.setText("文件阅读");

        mTbsReaderView = new TbsReaderView(this,this);
        relativeLayout.addView(mTbsReaderView,new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        path = getIntent().getStringExtra("path");
        KitLog.e(path);

        // The open is queued 100 ms later on the main thread's message queue instead of being run
        // directly in onCreate.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(path)){
                    openFile(path);
                }
            }
        },100);
    }

    private void openFile(String path) {
        Bundle mBundle = new Bundle();
        mBundle.putString("filePath", path);
        // The reader is given a "temp" folder under external storage as its tempPath.
        mBundle.putString("tempPath", Environment.getExternalStorageDirectory() + File.separator + "temp");
        // preOpen receives the extension; if it returns false, nothing is opened and the view
        // stays empty.
        if (mTbsReaderView.preOpen(getFileType(path), false)) {
            mTbsReaderView.openFile(mBundle);
        }
    }

    /**
     * Returns the text after the last dot: "report.final.pdf" gives "pdf". An empty path, no dot
     * or a trailing dot gives "", and "/a.b/file" gives "b/file".
     */
    private String getFileType(String filePath) {
        if(TextUtils.isEmpty(filePath)){
            return "";
        }

        int i = filePath.lastIndexOf('.');
        if (i <= -1)
        {
            return "";
        }
        return filePath.substring(i + 1);
    }

    /**
     * 取得文件路径
     *
     * @param context context
     * @param uri     uri
     * @return file path
     */
    public String getPathFromUri(final Context context, final Uri uri) {

        // A null Uri or scheme returns null, and so does any scheme other than content or file.
        String path = null;
        String scheme = uri == null ? null : uri.getScheme();
        if (uri == null || scheme == null) {
            return path;
        } else if (scheme.equals("content")) {  // 如果是内容提供者
            // A content Uri is queried and the DATA column of its first row is read. A path not
            // under /storage or /mnt gets "/mnt" in front, so "/sdcard/a.jpg" becomes
            // "/mnt/sdcard/a.jpg".
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
                // DATA column. The cursor is always closed once the query returns it.
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(index);
                if (path != null && !path.startsWith("/storage") && !path.startsWith("/mnt")) {
                    path = "/mnt" + path;
                }
            }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if (scheme.equals("file")) {
            path = uri.toString().replace("file://", "");
            int index = path.indexOf("/sdcard");
            path = index == -1 ? path : path.substring(index);
            if (!path.startsWith("/mnt")) {
                path = "/mnt" + path;
            }
        }

        return path;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reader is stopped only if onCreate got far enough to create it.
        if (mTbsReaderView!=null){
            mTbsReaderView.onStop();
        }
    }

    @Override
    protected boolean isBindBar() {
        return true;
    }
}
