/*
 * Data-access singleton for clock records. It binds BaseDao to the ClockBean table and hands table
 * naming, cursor parsing and ContentValues building to ClockBean's static helpers, plus a
 * null-guarded insert. The instance is built on the first getInstance call and captures
 * DBHelper.getInstance() at that moment, so DBHelper.init must already have run.
 */
package com.dorroro.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorroro.bean.ClockBean;

public class ClockBeanDbManger extends BaseDao<ClockBean> {

    private static class AccountManagerHolder {
        private static final ClockBeanDbManger instance = new ClockBeanDbManger();
    }

    public static ClockBeanDbManger getInstance() {
        return AccountManagerHolder.instance;
    }


    public ClockBeanDbManger() {
        super(DBHelper.getInstance());
    }

    @Override
    public String getTableName() {
        return ClockBean.getTableName();
    }

    @Override
    public ClockBean parseCursorToBean(Cursor cursor) {
        return ClockBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(ClockBean tdMedicineBean) {
        return ClockBean.getContentValues(tdMedicineBean);
    }



    public void insertClocknBean(ClockBean clockBean) {
        if (clockBean != null) {
            insert(clockBean);
        }
    }


    @Override
    public void unInit() {

    }
}
