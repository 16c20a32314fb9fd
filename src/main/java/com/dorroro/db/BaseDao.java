/*
 * Wraps one SQLite table for a bean type: subclasses supply the table name and the mappings
 * between beans and rows. Every read and write here goes through the helper's writable database
 * while holding the lock taken from DBHelper. Writes return the platform's result, checked against
 * -1 or given as a row count. Reads build a list of beans from a cursor, which is closed before
 * the lock is released.
 */
package com.dorroro.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Table access for one bean type. Subclasses name the table and map beans to rows and back;
 * where clauses take their values as ? arguments.
 */
public abstract class BaseDao<T> {

    private final DBHelper helper;
    /**
     * Taken from DBHelper rather than created per DAO, so every DAO locks the same object and
     * their statements run one at a time.
     */
    private final Lock lock = DBHelper.lock;

    public BaseDao(DBHelper helper) {
        this.helper = helper;
    }

    private SQLiteDatabase database() {
        return helper.getWritableDatabase();
    }

    public boolean insert(T t) {
        lock.lock();
        try {
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted, for example on a
            // constraint violation, and this maps that to false.
            return database().insert(getTableName(), null, getContentValues(t)) != -1;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Inserts the row, replacing a stored row with the same primary key. True on success.
     */
    public boolean replace(T t) {
        lock.lock();
        try {
            return database().replace(getTableName(), null, getContentValues(t)) != -1;
        } finally {
            lock.unlock();
        }
    }

    public int update(T t, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return database().update(getTableName(), getContentValues(t), whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public int delete(String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            return database().delete(getTableName(), whereClause, whereArgs);
        } finally {
            lock.unlock();
        }
    }

    public int deleteAll() {
        // A null where clause removes every row; the result is the number of rows deleted.
        return delete(null, null);
    }

    public List<T> queryAll() {
        return query(null, null);
    }

    public List<T> query(String selection, String[] selectionArgs) {
        List<T> list = new ArrayList<>();
        lock.lock();
        Cursor cursor = null;
        try {
            // A null column list reads every column, so parseCursorToBean can look up any column
            // it maps.
            cursor = database().query(getTableName(), null, selection, selectionArgs, null, null, null);
            while (cursor.moveToNext()) {
                list.add(parseCursorToBean(cursor));
            }
        } finally {
            // The finally block closes the cursor even when parseCursorToBean throws; the
            // exception then reaches the caller after the lock is released.
            if (cursor != null) cursor.close();
            lock.unlock();
        }
        return list;
    }

    /**
     * The first matching row, or null.
     */
    public T queryOne(String selection, String[] selectionArgs) {
        List<T> list = query(selection, selectionArgs);
        // Loads every match and keeps the first, so a broad selection still reads all matching
        // rows.
        return list.isEmpty() ? null : list.get(0);
    }

    public abstract String getTableName();

    public abstract T parseCursorToBean(Cursor cursor);

    public abstract ContentValues getContentValues(T t);

    public abstract void unInit();
}
