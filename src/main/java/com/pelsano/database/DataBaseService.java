/*
 * Stores and reads local SQLite data for three tables: tab_content rows that hold a PNG image
 * blob, and allApp and allApps, which share one schema for app entries. Each method opens a
 * database from DataBaseHelper, runs one statement or query, and closes it, so no connection is
 * kept between calls. createTable has to run before any insert or query. The list methods return
 * one map per row, keyed by column name. They swallow exceptions and return whatever rows were
 * read before the failure.
 */
package com.pelsano.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DataBaseService {
	private DataBaseHelper dataBaseHelper;

	public DataBaseService(Context context) {
		this.dataBaseHelper = new DataBaseHelper(context);
	}
	
    public boolean checkDataBase() {

        SQLiteDatabase checkDB = null;

       try{

           // Checks a fixed file path directly rather than going through DataBaseHelper.
           String databaseFilename = "/data/data/com.pelsano.activity/databases/maopu.db";

           checkDB = SQLiteDatabase.openDatabase(databaseFilename, null,
                   SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);

       }catch(SQLiteException e){

           //如果打开失败则数据库不存在

       }

       if(checkDB != null){
           checkDB.close();
       }

       // True only when the file opened read-write. It is closed again first, so the caller holds
       // no handle.
       return checkDB != null ? true : false;

   }

	/**
	 * 通过名字检测表是否存在
	 * @param tabName:表名
	 * @return:如果表存在返回true，否则返回false
	 */
	public boolean tabbleIsExist(String tabName){
	 // A null name gives false. A failed query also gives false, because the exception is
	 // swallowed.
	 boolean result = false;
	 if(tabName == null){
	  return false;
	 }
	 SQLiteDatabase db = null;
	 Cursor cursor = null;
	 try {
	  db = dataBaseHelper.getReadableDatabase();
	  String sql = "select count(*) as c from sqlite_master  where type='table' and name = ?";
	  // The name is trimmed before the lookup, so " allApp " matches allApp. The match is
	  // case-sensitive.
	  cursor = db.rawQuery(sql, new String[] { tabName.trim() });
	  if(cursor.moveToNext()){
	   int count = cursor.getInt(0);
	   if(count>0){
	    result = true;
	   }
	  }
	  
	 } catch (Exception e) {
	 } finally {
	  if(cursor != null) cursor.close();
	  if(db != null) db.close();
	 }       
	 return result;
	}
	
	public void createTable() {
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();

		// "if not exists" makes repeated calls harmless and keeps existing rows.
		db.execSQL("create table if not exists tab_content "
				+ "(id integer primary key autoincrement,fkey text,status text,"
				+ "text_item text,image_item BLOB)");

		db.execSQL("create table if not exists allApp " +
				"(id integer primary key autoincrement,AppName text," +
				"AppEn text,Num text,Orders integer,AppIco text,"+
				"IsDefault text,IsEnable text,status text)");
		
		db.execSQL("create table if not exists allApps " +
				"(id integer primary key autoincrement,AppName text," +
				"AppEn text,Num text,Orders integer,AppIco text,"+
				"IsDefault text,IsEnable text,status text)");
		db.close();
		
		
	}

	/**
	 * Uses plain drop table, so all three tables must exist. If one is missing, execSQL throws and
	 * the drops after it do not run.
	 */
	public void dropTable() {
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		db.execSQL("drop table tab_content");
		db.execSQL("drop table allApp");
		db.execSQL("drop table allApps");
		db.close();
	}

	public void insertAllApp(String AppName, String AppEn,
			String Num, String Orders, String AppIco,
			String IsDefault, String IsEnable,String status) {
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AppName", AppName);
		values.put("AppEn", AppEn);
		values.put("Num", Num);
		// Orders arrives as text and must parse as an int, for example "3" becomes 3. A
		// non-numeric value throws NumberFormatException and nothing is inserted.
		values.put("Orders", Integer.parseInt(Orders));
		values.put("AppIco", AppIco);
		values.put("IsDefault", IsDefault);
		values.put("IsEnable", IsEnable);
		values.put("status", status);
		db.insert("allApp", null, values);
		db.close();
	}
	
	
	/**
	 * Same as insertAllApp, but writes to allApps.
	 */
	public void insertAllApps(String AppName, String AppEn,
			String Num, String Orders, String AppIco,
			String IsDefault, String IsEnable,String status) {
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("AppName", AppName);
		values.put("AppEn", AppEn);
		values.put("Num", Num);
		values.put("Orders", Integer.parseInt(Orders));
		values.put("AppIco", AppIco);
		values.put("IsDefault", IsDefault);
		values.put("IsEnable", IsEnable);
		values.put("status", status);
		db.insert("allApps", null, values);
		db.close();
	}

	public void insertTable(String fkey, String status, String text_item,
			Bitmap bmp) {
		ContentValues values = new ContentValues();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Stored losslessly as PNG, since the quality value 100 has no effect for PNG. bmp must
		// not be null.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		values.put("fkey", fkey);
		values.put("status", status);
		values.put("text_item", text_item);
		values.put("image_item", os.toByteArray());
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		// insert map value to DB
		db.insert("tab_content", null, values);
		db.close();
	}

	public void deleteContent(String fkey) {
		// delete data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		// fkey is passed as a bound argument, so it is not spliced into the SQL text.
		db.execSQL("delete from tab_content where fkey = ?", new Object[] { fkey });
		db.close();
	}

	public void updateData1(String AppEn) {
		// update data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		// Setting status to 2 removes the app from getAllApp, which lists only status '1'. The
		// integer is stored as '2' because the column has text affinity.
		db.execSQL("update allApp set status = 2 where AppEn = ?", new Object[] { AppEn });
		db.close();
	}
	public void updateData2(String AppEn) {
		// update data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		// Sets status back to 1, which getAllApp matches as '1', so the app is listed again if
		// IsDefault and IsEnable are also '1'.
		db.execSQL("update allApp set status = 1 where AppEn = ?", new Object[] { AppEn });
		db.close();
	}
	public void updateDataStatus(String AppEn) {
		// update data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		db.execSQL("update allApp set IsDefault = 1 where AppEn = ?", new Object[] { AppEn });
		db.close();
	}

	/**
	 * This no-argument overload removes every row in tab_content, whatever its key.
	 */
	public void deleteContent() {
		// delete data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		db.execSQL("delete from tab_content");
		db.close();
	}
	
	public void deleteAllApp() {
		// delete data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		db.execSQL("delete from allApp");
		db.close();
	}
	
	public void deleteAllApps() {
		// delete data from DB
		SQLiteDatabase db = this.dataBaseHelper.getWritableDatabase();
		db.execSQL("delete from allApps");
		db.close();
	}

	public ArrayList<Map<String, Object>> getAllApp1() {
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			// Cursor
			db = this.dataBaseHelper.getReadableDatabase();
			// Reads allApps in table order and leaves out the 'addApp' entry.
			cursor = db.rawQuery("select * from allApps where AppEn != 'addApp'", null);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AppName", cursor.getString(cursor.getColumnIndex("AppName")));
				map.put("AppEn", cursor.getString(cursor.getColumnIndex("AppEn")));
				map.put("Num", cursor.getString(cursor.getColumnIndex("Num")));
				// Orders is read as an int and turned back into text, for example 3 becomes "3",
				// to match the other string values.
				map.put("Orders", cursor.getInt(cursor.getColumnIndex("Orders"))+"");
				map.put("AppIco", cursor.getString(cursor.getColumnIndex("AppIco")));
				map.put("IsDefault", cursor.getString(cursor.getColumnIndex("IsDefault")));
				map.put("IsEnable", cursor.getString(cursor.getColumnIndex("IsEnable")));
				map.put("status", cursor.getString(cursor.getColumnIndex("status")));
				al.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return al;
	}
	public ArrayList<Map<String, Object>> getAllApp() {
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			// Cursor
			db = this.dataBaseHelper.getReadableDatabase();
			// Only entries with all three flags equal to '1' are listed, in ascending Orders.
			cursor = db.rawQuery("select * from allApp where status = '1' and IsDefault = '1' and IsEnable = '1' "+
			 "order by Orders asc ", null);
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("AppName", cursor.getString(cursor.getColumnIndex("AppName")));
				map.put("AppEn", cursor.getString(cursor.getColumnIndex("AppEn")));
				map.put("Num", cursor.getString(cursor.getColumnIndex("Num")));
				map.put("Orders", cursor.getInt(cursor.getColumnIndex("Orders"))+"");
				map.put("AppIco", cursor.getString(cursor.getColumnIndex("AppIco")));
				map.put("IsDefault", cursor.getString(cursor.getColumnIndex("IsDefault")));
				map.put("IsEnable", cursor.getString(cursor.getColumnIndex("IsEnable")));
				map.put("status", cursor.getString(cursor.getColumnIndex("status")));
				al.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return al;
	}
	

	public ArrayList<Map<String, Object>> getData() {
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			// Cursor
			db = this.dataBaseHelper.getReadableDatabase();
			// The numeric 1 is compared with a text column, so SQLite matches the stored text '1'.
			cursor = db.rawQuery("select * from tab_content where status = 1",
					null);
			while (cursor.moveToNext()) {
				// change byte[] to Bitmap
				Map<String, Object> map = new HashMap<String, Object>();
				// fkey and status are stored as text but read as ints, so numeric text such as
				// "12" comes back as 12.
				map.put("fkey", cursor.getInt(cursor.getColumnIndex("fkey")));
				map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
				map.put("text_item",
						cursor.getString(cursor.getColumnIndex("text_item")));
				byte[] in = cursor.getBlob(cursor
						.getColumnIndex("image_item"));
				// A null blob makes in.length throw, which ends the loop, and only the rows read
				// so far are returned. Bytes that do not decode give a null bitmap in the map.
				Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0,
						in.length);
				map.put("image_item", bmpout);
				al.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return al;
	}

	/**
	 * Same as getData, but returns every row of tab_content regardless of status.
	 */
	public ArrayList<Map<String, Object>> getDataAll() {
		ArrayList<Map<String, Object>> al = new ArrayList<Map<String, Object>>();
		Cursor cursor = null;
		SQLiteDatabase db = null;

		try {
			// Cursor
			db = this.dataBaseHelper.getReadableDatabase();
			cursor = db.rawQuery("select * from tab_content",
					null);
			while (cursor.moveToNext()) {
				// change byte[] to Bitmap
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("fkey", cursor.getInt(cursor.getColumnIndex("fkey")));
				map.put("status", cursor.getInt(cursor.getColumnIndex("status")));
				map.put("text_item",
						cursor.getString(cursor.getColumnIndex("text_item")));
				byte[] in = cursor.getBlob(cursor
						.getColumnIndex("image_item"));
				Bitmap bmpout = BitmapFactory.decodeByteArray(in, 0,
						in.length);
				map.put("image_item", bmpout);
				al.add(map);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) cursor.close();
			if (db != null) db.close();
		}

		return al;
	}
}
