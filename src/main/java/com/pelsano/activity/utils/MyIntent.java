package com.pelsano.activity.utils;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用其它应用打开文件的 Intent
 */
public class MyIntent {

	/**
	 * 按文件扩展名取类型（取不到时为 Word 文档），用系统的查看动作打开
	 */
	public static Intent getWordFileIntent(String path) {
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(path)), type != null ? type : "application/msword");
		return intent;
	}
}
