package com.pelsano.activity.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.pelsano.activity.activity.DataApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Intents for a web page's file input (gallery or camera) and the file path of the picture they
 * return.
 */
public class WebViewUtil {

	/** Extra on the camera intent: the file the picture is written to. */
	private static final String EXTRA_PATH = "path";

	/** 网页选择图片的保存目录 */
	public static String getDirPath() {
		return DataApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + "webview";
	}

	/** 从相册选择 */
	public static Intent choosePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		return intent;
	}

	/** 拍照（原图写入 getDirPath() 下的文件） */
	public static Intent takeBigPicture() {
		File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
		Uri uri = FileProvider.getUriForFile(DataApplication.getInstance(), "com.pelsano.activity.FileProvider", file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(EXTRA_PATH, file.getAbsolutePath());
		return intent;
	}

	/**
	 * The file path of the picture: the camera's target file, or for a gallery pick a copy of the
	 * picked picture in getDirPath() (a content Uri has no readable path of its own). Null when
	 * there is none.
	 */
	public static String retrievePath(Context context, Intent sourceIntent, Intent dataIntent) {
		if (sourceIntent != null && sourceIntent.hasExtra(EXTRA_PATH)) {
			return sourceIntent.getStringExtra(EXTRA_PATH);
		}
		if (dataIntent == null || dataIntent.getData() == null) {
			return null;
		}
		Uri uri = dataIntent.getData();
		return copyToDir(context, uri);
	}

	private static String copyToDir(Context context, Uri uri) {
		File file = new File(getDirPath(), System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			FileUtil.closeQuietly(in);
			FileUtil.closeQuietly(out);
		}
	}
}
