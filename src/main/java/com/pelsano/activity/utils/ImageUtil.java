/*
 * Static image helpers: shrink and recompress a picture file, turn a picker Uri into a path, and
 * show a file in an ImageView.
 */
package com.pelsano.activity.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class ImageUtil {

	/** 压缩后图片的最长边（像素） */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把 srcPath 的图片缩小（最长边不超过 1280 像素）并压成 JPEG，存到 savePath（目录 dirPath 不存在时先建）。
	 * 图片读不出来时不写文件。
	 */
	public static void getimage(String srcPath, String savePath, String dirPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int side = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		// Doubles the sample until the longest side fits: 4000 × 3000 gives 4000, 2000, 1000, so
		// the sample is 4 and the result about 1000 × 750. An unreadable file leaves the bounds at
		// -1, so the sample stays 1 and the decode below returns null.
		while (side / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return;
		}
		new File(dirPath).mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(savePath);
			// JPEG at quality 80; a failure to open savePath is only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bitmap.recycle();
	}

	/**
	 * 图库返回的 Uri 转成文件路径
	 */
	public static String formatUri(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		// Content Uris are resolved through the DATA column; null comes back when there is no
		// cursor or no row.
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 把图片文件显示到 ImageView
	 */
	public static void imageViewSetPic(ImageView imageView, String path) {
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
	}
}
