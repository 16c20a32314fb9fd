/*
 * Stores app entries and content items in the SQLite database behind DataBaseHelper. createTable
 * makes three tables: tab_content holds a key, status, text and a PNG image blob, while allApp and
 * allApps share one column layout with an integer Orders. Each database method opens its own
 * handle, runs its statements and closes it, so no connection is kept between calls and the tables
 * must already exist from createTable before inserts or queries. Reads turn each row into a
 * string-keyed map, and the query methods swallow exceptions and return whatever rows they
 * gathered. checkDataBase alone opens a fixed file path instead of going through the helper.
 */
package com.pelsano.activity.database;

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

/**
 * @description 数据库操作相关类
 */
public class DataBaseService {

	/**
	 * Source of every database handle below except the one in checkDataBase.
	 */
	private DataBaseHelper dataBaseHelper;
	
	
	public DataBaseService(Context context){
		this.dataBaseHelper = new DataBaseHelper(context);
	}
	
	//检查数据库
	public boolean checkDataBase() {
		SQLiteDatabase checkDb = null;
		try {
			String  databasePath = "/data/data/com.pelsano.activity/databases/maopu" + ".db";
			// The two flags are distinct bits, so adding them gives the same value as OR-ing them.
			checkDb = SQLiteDatabase.openDatabase(databasePath, null,SQLiteDatabase.OPEN_READONLY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLiteException e) {

		}
		if (checkDb != null) {
			checkDb.close();
		}
		return checkDb != null;
	}
	
	
	/**
	 * Returns true only when sqlite_master lists a table of this name; null input and any query
	 * error both give false.
	 */
	public boolean tabbleIsExist(String tableName){
		boolean result = false;
        if(tableName == null){
            return false;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dataBaseHelper.getReadableDatabase();
            String sql = "select count(*) as c from sqlite_master  where type='table' and name =?";
            // The name is trimmed and bound as a parameter, so " allApp " finds allApp.
            cursor = db.rawQuery(sql, new String[] { tableName.trim() });
            if(cursor.moveToNext()){
                int count = cursor.getInt(0);
                if(count>0){
                    result = true;
                }
            }
                        
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return result;
	}
	
	
	//创建表格
	public void createTable() {
		// "if not exists" makes this repeatable, so calling it when the tables are present changes
		// nothing. Orders is declared integer so that getAllApp sorts numerically.
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();			
		database.execSQL("create table if not exists tab_content" 
				+ " (id integer primary key autoincrement,"
				+ "fkey text,"
				+ "status text,"
				+ "text_item text,"
				+ "image_item BLOB)");
		database.execSQL("create table if not exists allApp" 
				+ " (id integer primary key autoincrement,"
				+ "AppName text,"
				+ "AppEn text,"
				+ "Num text,"
				+ "Orders integer,"
				+ "AppIco text,"
				+ "IsDefault text,"
				+ "IsEnable text,"
				+ "status text)");	
		database.execSQL("create table if not exists allApps" 
				+ " (id integer primary key autoincrement,"
				+ "AppName text,"
				+ "AppEn text,"
				+ "Num text,"
				+ "Orders integer,"
				+ "AppIco text,"
				+ "IsDefault text,"
				+ "IsEnable text,"
				+ "status text)");			
		database.close();
	}
	
	//删除表格
	public void dropTable(){
		// There is no IF EXISTS, so all three tables must exist; if one is missing, execSQL throws
		// and the drops after it do not run.
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();	
		database.execSQL("drop table tab_content");
		database.execSQL("drop table allApp");
		database.execSQL("drop table allApps");		
		database.close();
	}
	
	//向allApp表中插入值
	public void insertAllApp(String AppName, String AppEn, String Num, String Orders, String AppIco, 
			String IsDefault, String IsEnable, String status){
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();	
		ContentValues contentValues = new ContentValues();
		contentValues.put("AppName", AppName);
		contentValues.put("AppEn", AppEn);
		contentValues.put("Num", Num);
		// Orders arrives as text and is parsed here, so "07" is stored as 7; a null or non-numeric
		// value throws NumberFormatException before anything is inserted.
		contentValues.put("Orders", Integer.parseInt(Orders));
		contentValues.put("AppIco", AppIco);
		contentValues.put("IsDefault", IsDefault);
		contentValues.put("IsEnable", IsEnable);
		contentValues.put("status", status);		
		// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing, and
		// that result is ignored here.
		database.insert("allApp", null, contentValues);
		database.close();
	}	
	
	//向allApps表中插入值
	public void insertAllApps(String AppName, String AppEn, String Num, String Orders, String AppIco, 
			String IsDefault, String IsEnable, String status){
		// Same row layout as insertAllApp but written to allApps, the table getAllApp1 reads.
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();	
		ContentValues contentValues = new ContentValues();
		contentValues.put("AppName", AppName);
		contentValues.put("AppEn", AppEn);
		contentValues.put("Num", Num);
		contentValues.put("Orders", Integer.parseInt(Orders));
		contentValues.put("AppIco", AppIco);
		contentValues.put("IsDefault", IsDefault);
		contentValues.put("IsEnable", IsEnable);
		contentValues.put("status", status);		
		database.insert("allApps", null, contentValues);
		database.close();
	}
	
	//向表中插入值
	public void insertTable(String fkey, String status, String text_item, Bitmap image_item) {
		ContentValues contentValues = new ContentValues();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
		// PNG is lossless, so the quality argument of 100 has no effect. The image is compressed
		// before any database is opened, and a null bitmap throws here.
		image_item.compress(Bitmap.CompressFormat.PNG, 100, baos);
		contentValues.put("fkey", fkey);
		contentValues.put("status", status);
		contentValues.put("text_item", text_item);
		contentValues.put("image_item", baos.toByteArray());
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		database.insert("tab_content", null, contentValues);
		database.close();
	}
	
	//删除表中内容
	public void deleteContent(String fkey) {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		String sql = "delete from tab_content where fkey = ?";
		// Removes every tab_content row with this key; the key is bound as an argument and never
		// spliced into the SQL.
		database.execSQL(sql, new Object[] { fkey });
		database.close();
	}
	
	//更新表中status = 2
	public void updateData1(String AppEn) {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		// status is a text column, so the 2 is stored as '2'. Such rows no longer match the status
		// = '1' filter in getAllApp until updateData2 sets them back.
		String sql = "update allApp set status = 2 where AppEn = ?";
		database.execSQL(sql, new Object[] { AppEn });
		database.close();		
	}
	
	//更新表中status = 1
	public void updateData2(String AppEn) {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		// Restores status '1', which makes the row visible to getAllApp again if its IsDefault and
		// IsEnable are also '1'.
		String sql = "update allApp set status = 1 where AppEn = ?";
		database.execSQL(sql, new Object[] { AppEn });
		database.close();		
	}
	
	//更新表中IsDefault = 1
	public void updateDataStatus(String AppEn) {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		// Sets IsDefault to '1', the second of the three values that getAllApp requires.
		String sql = "update allApp set IsDefault = 1 where AppEn = ?";
		database.execSQL(sql, new Object[] { AppEn });
		database.close();		
	}
	

	
	//删除表中内容
	public void deleteContent() {
		// Empties tab_content but keeps the table, unlike dropTable.
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		String sql = "delete from tab_content";
		database.execSQL(sql);
		database.close();
	}
	
	public void deleteAllApp() {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		String sql = "delete from allApp";
		database.execSQL(sql);
		database.close();
	}
	
	public void deleteAllApps() {
		SQLiteDatabase database = this.dataBaseHelper.getWritableDatabase();
		String sql = "delete from allApps";
		database.execSQL(sql);
		database.close();
	}
	
	
	public ArrayList<Map<String, Object>> getAllApp1() {
		ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Map<String, Object> map = null;
		try {
			database = this.dataBaseHelper.getReadableDatabase();
			// Reads allApps in no set order and skips any row whose AppEn is addApp. Any error
			// ends the loop, and the rows read so far are still returned.
			cursor = database.rawQuery("select * from allApps where AppEn != 'addApp'", null);
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("AppName", cursor.getString(cursor.getColumnIndex("AppName")));
				map.put("AppEn", cursor.getString(cursor.getColumnIndex("AppEn")));
				map.put("Num", cursor.getString(cursor.getColumnIndex("Num")));
				// Orders is read as an int and turned into a string, so every map value built here
				// is a String.
				map.put("Orders", cursor.getInt(cursor.getColumnIndex("Orders"))+"");
				map.put("AppIco", cursor.getString(cursor.getColumnIndex("AppIco")));
				map.put("IsDefault", cursor.getString(cursor.getColumnIndex("IsDefault")));
				map.put("IsEnable", cursor.getString(cursor.getColumnIndex("IsEnable")));
				map.put("status", cursor.getString(cursor.getColumnIndex("status")));				
				arrayList.add(map);				
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return arrayList;
	}
	
	
	/**
	 * @description 查找
	 */
	public ArrayList<Map<String, Object>> getAllApp() {
		ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();
		SQLiteDatabase database = null;
		Cursor cursor = null;
		Map<String, Object> map = null;
		try {
			database = this.dataBaseHelper.getReadableDatabase();
			// Only rows with all three flags equal to '1' are returned, sorted on the integer
			// Orders. For example, values 2 and 10 come out as 2 then 10, where a text sort would
			// put 10 first.
			cursor = database.rawQuery("select * from allApp where status = '1' and IsDefault = '1' and IsEnable = '1' order by Orders asc ", null);
			while (cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				map.put("AppName", cursor.getString(cursor.getColumnIndex("AppName")));
				map.put("AppEn", cursor.getString(cursor.getColumnIndex("AppEn")));
				map.put("Num", cursor.getString(cursor.getColumnIndex("Num")));
				map.put("Orders", cursor.getInt(cursor.getColumnIndex("Orders"))+"");
				map.put("AppIco", cursor.getString(cursor.getColumnIndex("AppIco")));
				map.put("IsDefault", cursor.getString(cursor.getColumnIndex("IsDefault")));
				map.put("IsEnable", cursor.getString(cursor.getColumnIndex("IsEnable")));
				map.put("status", cursor.getString(cursor.getColumnIndex("status")));				
				arrayList.add(map);				
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		return arrayList;
	}
	
	
	/** 
     * @description 查找
     */  
    public ArrayList<Map<String, Object>> getData() {  
        ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();  
        SQLiteDatabase database = null;  
        Cursor cursor = null;  
        Map<String, Object> map = null;  
        try {  
            database = this.dataBaseHelper.getReadableDatabase();  
            // status has text affinity, so SQLite compares the literal 1 as '1', and rows inserted
            // with status "1" match.
            cursor = database.rawQuery("select * from tab_content where status = 1", null);  
            while (cursor.moveToNext()) {  
                map = new HashMap<String, Object>();  
                // fkey is stored as text but read with getInt, so "12" becomes the Integer 12 and
                // a non-numeric key becomes 0.
                map.put("fkey", cursor.getInt(cursor.getColumnIndex("fkey")));  
                map.put("status", cursor.getInt(cursor.getColumnIndex("status")));  
                map.put("text_item", cursor.getString(cursor.getColumnIndex("text_item")));
                
                byte[] photoByte = cursor.getBlob(cursor.getColumnIndex("image_item"));                                            
                // Rebuilds the Bitmap from the stored PNG bytes. A null blob throws here, and the
                // catch below then ends the loop with the rows gathered so far.
                Bitmap photo = BitmapFactory.decodeByteArray(photoByte, 0,photoByte.length);
                
                map.put("image_item", photo);   
                arrayList.add(map);  
            }  
        } catch (Exception e) {  
              
        } finally {  
            if (cursor != null) {  
                cursor.close();  
            }  
            database.close();  
        }  
        return arrayList;  
    }	
    
    public ArrayList<Map<String, Object>> getDataAll() {  
        ArrayList<Map<String, Object>> arrayList = new ArrayList<Map<String, Object>>();  
        SQLiteDatabase database = null;  
        Cursor cursor = null;  
        Map<String, Object> map = null;  
        try {  
            database = this.dataBaseHelper.getReadableDatabase();  
            // Same row mapping as getData, but every row is returned with no status filter.
            cursor = database.rawQuery("select * from tab_content", null);  
            while (cursor.moveToNext()) {  
                map = new HashMap<String, Object>();  
                map.put("fkey", cursor.getInt(cursor.getColumnIndex("fkey")));  
                map.put("status", cursor.getInt(cursor.getColumnIndex("status")));  
                map.put("text_item", cursor.getString(cursor.getColumnIndex("text_item")));
                
                byte[] photoByte = cursor.getBlob(cursor.getColumnIndex("image_item"));                                            
                Bitmap photo = BitmapFactory.decodeByteArray(photoByte, 0,photoByte.length);
                
                map.put("image_item", photo);   
                arrayList.add(map);  
            }  
        } catch (Exception e) {  
              
        } finally {  
            if (cursor != null) {  
                cursor.close();  
            }  
            database.close();  
        }  
        return arrayList;  
    }	
	
}
