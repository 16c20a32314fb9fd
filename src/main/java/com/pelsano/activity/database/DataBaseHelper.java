/*
 * Opens or creates maopu.db at version 1; on first creation it builds the home-grid table, whose
 * image_item column holds raw bytes, and two app-list tables.
 */
package com.pelsano.activity.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 maopu.db：tab_content（首页功能项）、allApp 和 allApps（应用列表）
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "maopu.db";
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists tab_content"
				+ " (id integer primary key autoincrement,"
				+ "fkey text,"
				+ "status text,"
				+ "text_item text,"
				+ "image_item BLOB)");
		// One loop gives allApp and allApps identical columns; "if not exists" keeps the statement
		// from failing when a table is already present.
		for (String table : new String[] { "allApp", "allApps" }) {
			db.execSQL("create table if not exists " + table
					+ " (id integer primary key autoincrement,"
					+ "AppName text,"
					+ "AppEn text,"
					+ "Num text,"
					+ "Orders integer,"
					+ "AppIco text,"
					+ "IsDefault text,"
					+ "IsEnable text,"
					+ "status text)");
		}
	}

	/**
	 * Empty: with the version fixed at 1 this does not run; raising DATABASE_VERSION without
	 * adding code here leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
