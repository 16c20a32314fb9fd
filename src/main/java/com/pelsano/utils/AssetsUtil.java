/*
 * Copies a database file bundled under the assets "databases" folder into the app's private
 * databases directory, and can check for, delete or create files there. Every path-based method
 * builds on mDB_PATH, which only the two-argument constructor sets, so that constructor is needed
 * before using them. getImageFromAssetsFile separately decodes numbered images from the assets
 * "images" folder.
 */
package com.pelsano.utils;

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
 * 拷贝数据库到手机
 */
public class AssetsUtil  extends Activity{
	private String mDB_PATH ;
	private String mDATABASE_NAME="";
	private Context mContext;
	
	/** 
	 * 构造函数 
	 * @param context 
	 */
	public AssetsUtil(Context context) 
	{
		this.mContext = context;
	}
	
	/** 
	 * 构造函数 
	 * @param context 
	 */
	public AssetsUtil(Context context,String databaseName) 
	{

		this.mContext = context;
		// A fixed path under /data/data built from the package name; it ends in a separator so
		// file names can be appended directly.
		mDB_PATH = "/data/data/"+mContext.getPackageName()+"/databases/";
		mDATABASE_NAME = databaseName;
	}
	
	/** 
	 * 判断数据库是否存在 
	 *  
	 * @return false or true 
	 */
	public boolean isDataBaseExist() 
	{

		File dbFile = new File(mDB_PATH + mDATABASE_NAME);
		return dbFile.exists();
	}
	
	//删除数据库
	public  void delteFile(){
	String collectName=mDB_PATH+mDATABASE_NAME;
	File collectFile = new File(collectName);
	
	 collectFile.delete();	
	}

	/**
	 * 创建文件夹
	 * @param dirName 文件夹名称
	 */
	public File creatDir(String dirName){
		// Makes mDB_PATH itself with mkdir, which creates only the last folder, so the parent
		// folder must already exist.
		File file = new File(mDB_PATH);
		file.mkdir();
		return file;
	}

	
	/**
	 * 创建文件
	 * @param fileName 文件名称
	 */
	public File creatFile(String fileName) throws IOException{
		File file = new File(mDB_PATH + fileName);
		file.createNewFile();
		return file;
	}
	
	

	/**
	 * 通过assets读取文件
	 *  
	 * @param id 要读取的文件名称 
	 */
	public Bitmap getImageFromAssetsFile(int id) 
	{
		Bitmap image = null;
		AssetManager am = mContext.getAssets();
		try 
		{
			// For example, id 3 opens images/a3.jpg; a missing asset leaves the result null, and
			// decodeStream also returns null for data it can't decode.
			InputStream is = am.open("images/a"+id+".jpg");
			
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) 
		{
			e.printStackTrace();
		}
		return image;	
	}
	
	/** 
	 * 复制数据库到手机指定文件夹下 
	 */
	public void copyDataBase() 
	{
	InputStream myInput = null;
	OutputStream myOutput = null;

	try 
    {	
		// Copies databases/<name> from assets over any existing file in 1 KB chunks. Exceptions
		// are logged, and a partial file is removed.
		myInput = mContext.getAssets().open("databases/" + mDATABASE_NAME);	
		String outFileName = mDB_PATH + mDATABASE_NAME;	
		creatDir(mDB_PATH);
		
		File file  = new File(outFileName);	
		//删除已有数据库  
		if (file.exists())
		{
			file.delete();
		}
		//创建文件  
		file.createNewFile();
		myOutput = new FileOutputStream(file);	
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at the end of the asset, which ends the loop.
		while ((length = myInput.read(buffer)) > 0) 
		{
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();	
		myOutput.close();	
		myInput.close();
		} catch (Exception e) 
		{
			e.printStackTrace();
			// The output file is deleted only after its stream was opened, so if the asset can't
			// be opened, an existing database file is left in place.
			if (myOutput != null) new File(mDB_PATH + mDATABASE_NAME).delete();
		}
		finally
		{
			// These closes cover the streams that were still open when an exception skipped the
			// closes in the try block.
			try { if (myOutput != null) myOutput.close(); } catch (IOException e) { }
			try { if (myInput != null) myInput.close(); } catch (IOException e) { }
		}
	}
}
