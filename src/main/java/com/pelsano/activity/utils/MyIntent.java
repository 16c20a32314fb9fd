/*
 * Builds a view intent for a local file, shared through the app's FileProvider.
 */
package com.pelsano.activity.utils;

import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pelsano.activity.activity.DataApplication;

import java.io.File;

/**
 * 用其它应用打开文件的 Intent
 */
public class MyIntent {

	/**
	 * 按文件扩展名取类型（取不到时为 Word 文档），用系统的查看动作打开；文件经 FileProvider 以 content Uri 交出
	 */
	public static Intent getWordFileIntent(String path) {
		// The extension after the last dot, lowercased: Report.PDF gives pdf. A path without a dot
		// is looked up whole.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The authority must match the app's declared provider, or getUriForFile throws.
		intent.setDataAndType(FileProvider.getUriForFile(DataApplication.getInstance(), "com.pelsano.activity.FileProvider",
				new File(path)), type != null ? type : "application/msword");
		return intent;
	}
}
