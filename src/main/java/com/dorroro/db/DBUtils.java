/*
 * Compares a stored table's columns with the columns a TableEntity describes, so a caller can tell
 * whether an existing table no longer matches its definition.
 */
package com.dorroro.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class DBUtils {

    /**
     * True when the stored table exists and its columns differ from the entity's columns.
     */
    public static boolean isNeedUpgradeTable(SQLiteDatabase db, TableEntity table) {
        Cursor master = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table.tableName});
        boolean exists = master.moveToFirst();
        master.close();
        if (!exists) {
            return false;
        }
        // LIMIT 0 fetches no rows but still gives the cursor's column names.
        Cursor cursor = db.rawQuery("SELECT * FROM " + table.tableName + " LIMIT 0", null);
        String[] stored = cursor.getColumnNames();
        cursor.close();
        List<String> wanted = table.getColumnNames();
        // Example: stored (a, b, c) against wanted (a, b) differs in count; stored (a, b) against
        // wanted (a, d) fails containsAll.
        return stored.length != wanted.size() || !new HashSet<>(Arrays.asList(stored)).containsAll(wanted);
    }
}
