/*
 * Wraps a Context to read bitmaps from the app's assets and to install a database file shipped
 * under assets/databases into the app's databases directory. The database methods all work on
 * mDB_PATH plus mDATABASE_NAME, which only the two-argument constructor sets, so that constructor
 * must be used before checking, deleting or copying the database.
 */
package com.pelsano.activity.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assets 操作工具类
 */
public class AssetsUtil extends Activity {

	private Context mContext;
	private String mDATABASE_NAME = "";
	private String mDB_PATH;

	// 构造函数
	public AssetsUtil(Context context) {
		mContext = context;
	}

	// 构造函数
	public AssetsUtil(Context context, String databaseFileName) {
		mContext = context;
		// Builds the package's internal databases directory, ending in a slash so the file name
		// can be appended.
		mDB_PATH = "/data/data/" + mContext.getPackageName() + "/databases/";
		mDATABASE_NAME = databaseFileName;
	}

	// get file of database is exist
	public boolean isDataBaseExist() {
		File file = new File(mDB_PATH + mDATABASE_NAME);
		return file.exists();
	}

	public void delteFile() {
		String DataDirPath = mDB_PATH + mDATABASE_NAME;
		File dbFile = new File(DataDirPath);
		dbFile.delete();
	}

	// Create Directory
	public File creatDir(String FilePath) {
		File file = new File(mDB_PATH);
		file.mkdir();
		return file;
	}

	// Create File
	public File creatFile(String FilePath) throws IOException {
		File file = new File(mDB_PATH + FilePath);
		file.createNewFile();
		return file;
	}

	/**
	 * 从 assets/images 读取图片 a{index}.jpg
	 * 
	 * @param index
	 * @return 读取失败时为 null
	 */
	public Bitmap getImageFromAssetsFile(int index) {
		Bitmap image = null;
		AssetManager am = mContext.getAssets();
		try {
			// index 3 reads images/a3.jpg; a missing asset is caught and null is returned.
			InputStream is = am.open("images/a" + index + ".jpg");
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return image;

	}

	/**
	 * Replaces any existing copy: the old file is deleted and recreated, then the asset is
	 * streamed over in 1024-byte chunks until read returns no more bytes.
	 */
	public void copyDataBase() {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {

			myInput = mContext.getAssets().open(
					"databases/" + mDATABASE_NAME);
			String outFileName = mDB_PATH + mDATABASE_NAME;
			creatDir(mDB_PATH);
			File dbFile = new File(outFileName);
			if (dbFile.exists()) {
				dbFile.delete();
			}
			dbFile.createNewFile();
			myOutput = new FileOutputStream(dbFile);
			byte[] buffer = new byte[1024];
			int length;
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (Exception e) {
			e.printStackTrace();
			// A partial copy is removed, so no truncated database is left behind.
			if (myOutput != null) new File(mDB_PATH + mDATABASE_NAME).delete();
		} finally {
			FileUtil.closeQuietly(myOutput);
			FileUtil.closeQuietly(myInput);
		}

	}

}
