/*
 * Owns the single SQLite helper for the app database and the schema of its three tables: accounts,
 * apps and clock records. Each table is a TableEntity whose columns are added in the constructor.
 * onCreate turns each entity into a create statement. onUpgrade drops only the tables DBUtils
 * reports as out of date, then runs onCreate again, and onDowngrade takes the same path. init must
 * be called once with a Context before getInstance returns anything but null, and before any
 * manager that reads getInstance is first used.
 */
package com.dorroro.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.abs.kit.KitLog;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.MaopAppBean;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class DBHelper extends SQLiteOpenHelper {
    private static final int DB_CACHE_VERSION = 13;// 数据库增加或者修改表版本
    private static final String DB_CACHE_NAME = "pelsano.db";

    private static DBHelper sqlite;

    public static DBHelper getInstance() {
        return sqlite;
    }

    /**
     * Creates the helper on the first call and returns that same instance afterwards; the Context
     * from the first call is the one kept, and later Contexts are ignored.
     */
    public static synchronized DBHelper init(Context context) {
        if (sqlite == null) {
            synchronized (DBHelper.class) {
                if (sqlite == null) {
                    sqlite = new DBHelper(context);
                }
            }
        }
        return sqlite;
    }

    private DBHelper(Context context) {
        super(context, DB_CACHE_NAME, null, DB_CACHE_VERSION);

        // Field initializers run before this constructor body, so the three TableEntity fields
        // declared further down already exist when columns are added here.
        accountTableEntity.addColumn( //
                new ColumnEntity(AccountBean.USER_ID, "VARCHAR", true, true))
                .addColumn(new ColumnEntity(AccountBean.COMPANY_NAME, "VARCHAR"))
                .addColumn(new ColumnEntity(AccountBean.REQUEST_URL, "VARCHAR"))
                .addColumn(new ColumnEntity(AccountBean.JSON_DATA, "VARCHAR"));

        appTableEntity.addColumn( //
                new ColumnEntity(MaopAppBean.APP_EN, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.APP_NAME, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.IS_DEFAULT, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.IS_ENABLE, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.IS_H5, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.NUM, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.ORDERS, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.WEB_URL, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.APP_STATUS, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.APP_ICO, "VARCHAR"))
                .addColumn(new ColumnEntity(MaopAppBean.APP_DocClassId, "VARCHAR"))
                .addColumn(new ColumnEntity(new String[]{MaopAppBean.APP_EN, MaopAppBean.APP_STATUS}))

        ;
        clockTableEntity.addColumn( //
                new ColumnEntity(ClockBean.USER_KEY, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.REMARK, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.LONGITUDE, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.LATITUDE, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.SIGN_ADDRESS, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.IMAGE_STR, "BLOB"))
                .addColumn(new ColumnEntity(ClockBean.SIGN_TIME, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.SIGN_PATH, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.FAIL_REASON, "VARCHAR"))
                .addColumn(new ColumnEntity(ClockBean.UP_RESULT, "VARCHAR"))

        ;



    }

    private TableEntity accountTableEntity = new TableEntity(AccountBean.getTableName());
    private TableEntity appTableEntity = new TableEntity(MaopAppBean.getTableName());
    private TableEntity clockTableEntity = new TableEntity(ClockBean.getTableName());

    static final Lock lock = new ReentrantLock();

    @Override
    public void onCreate(SQLiteDatabase db) {
        KitLog.e("------------------------");
        db.execSQL(accountTableEntity.buildTableString());
        db.execSQL(appTableEntity.buildTableString());
        db.execSQL(clockTableEntity.buildTableString());

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from version 8 clears every app row through the manager before the per-table
        // checks run.
        if (oldVersion == 8){
            MaopAppBeanManager.getInstance().deleteAll();
        }
        // A table is dropped only when DBUtils says its stored layout needs upgrading against its
        // TableEntity, so other tables keep their rows; onCreate below then issues all three
        // create statements again.
        if (DBUtils.isNeedUpgradeTable(db, accountTableEntity)) {
            db.execSQL("DROP TABLE IF EXISTS " + AccountBean.getTableName());
        }
        if (DBUtils.isNeedUpgradeTable(db, appTableEntity)) {
            db.execSQL("DROP TABLE IF EXISTS " + MaopAppBean.getTableName());
        }
        if (DBUtils.isNeedUpgradeTable(db, clockTableEntity)) {
            db.execSQL("DROP TABLE IF EXISTS " + ClockBean.getTableName());
        }

        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Sending downgrades into onUpgrade replaces SQLiteOpenHelper's default downgrade, which
        // throws, with the same drop-and-create logic.
        onUpgrade(db, oldVersion, newVersion);
    }

}
