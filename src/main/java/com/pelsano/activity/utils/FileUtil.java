/*
 * Resolves a "maop" folder that sits under external storage when it is mounted and under the app's
 * cache directory otherwise, so checkFile and setMkdir pick the same path while the storage state
 * is unchanged. checkFile only tests whether that folder exists, while setMkdir creates it when
 * absent and returns its path. closeQuietly closes streams and swallows IOException.
 */
package com.pelsano.activity.utils;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil {
	/**
	 * 检查SD卡是否存在
	 */
	public static boolean checkSDCard() {
		// Only MEDIA_MOUNTED counts here, so read-only or removed storage makes both folder
		// methods fall back to the cache directory.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 检查文件夹是否存在
	 */
	public static boolean checkFile(Context context) {
		String targetdir = null;
		if (checkSDCard()) {
			targetdir = Environment.getExternalStorageDirectory()
					+ File.separator + "maop";
		} else {
			targetdir = context.getCacheDir().getAbsolutePath()
					+ File.separator + "maop";
		}
		File f = new File(targetdir);
		if (!f.exists()) {
			return false;
		}
		return true;
	}
	
	/**
	 * 创建文件夹方法
	 */
	public static String setMkdir(Context context){
		String targetdir = null;
		if(checkSDCard()){
			targetdir = Environment.getExternalStorageDirectory()+File.separator+"maop";
		}else {
			targetdir = context.getCacheDir().getAbsolutePath()+File.separator+"maop";
		}
		File f=new File(targetdir);
		if(!f.exists()){
			f.mkdirs();
		}
		return targetdir;
	}

	/**
	 * Closes a stream that may be null, ignoring a failure to close it.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
