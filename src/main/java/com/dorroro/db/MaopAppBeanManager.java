/*
 * Data-access singleton for app entries. It stores MaopAppBean.DataBean rows whose status column
 * holds the current request URL from UserInfoManager, so each server keeps its own app list.
 * insertAppBean syncs that list with a fresh one, and updata upserts a single bean.
 */
package com.dorroro.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.dorroro.UserInfoManager;
import com.dorroro.bean.MaopAppBean;

import java.util.List;

public class MaopAppBeanManager extends BaseDao<MaopAppBean.DataBean> {
    private static class AccountManagerHolder {

        private static final MaopAppBeanManager instance = new MaopAppBeanManager();
    }

    public static MaopAppBeanManager getInstance() {
        return AccountManagerHolder.instance;
    }

    public MaopAppBeanManager() {
        super(DBHelper.getInstance());
    }

    @Override
    public String getTableName() {
        return MaopAppBean.getTableName();
    }

    @Override
    public MaopAppBean.DataBean parseCursorToBean(Cursor cursor) {
        return MaopAppBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(MaopAppBean.DataBean tdMedicineBean) {
        return MaopAppBean.getContentValues(tdMedicineBean);
    }


    public void insertAppBean(List<MaopAppBean.DataBean> appBeans) {
        if (appBeans != null) {
            // First pass: stored rows for the current URL that are absent from the new list,
            // judged by the bean's equals, are deleted by AppEn and URL.
            List<MaopAppBean.DataBean> dataBeans = query(MaopAppBean.APP_STATUS + " =? ",
                    new String[]{UserInfoManager.getInstance().requestUrl()});
           if (!dataBeans.isEmpty()) {
                for (MaopAppBean.DataBean muBean : dataBeans) {
                    if (!appBeans.contains(muBean)) {
                        delete(MaopAppBean.APP_EN + " =? and " + MaopAppBean.APP_STATUS + " =? ",
                                new String[]{muBean.AppEn, UserInfoManager.getInstance().requestUrl()});
                    }
                }
            }
            // Second pass: each incoming bean is stamped with the URL and takes IsDefault from its
            // stored row, so the stored default survives a refresh. replace is tried first, and
            // insert runs only when it returns false. Example: with stored A, B and incoming B, C,
            // B keeps its old IsDefault, C is added, and A is deleted.
            for (MaopAppBean.DataBean muBean : appBeans) {
                muBean.status = UserInfoManager.getInstance().requestUrl();
                MaopAppBean.DataBean dataBean1 = queryOne(MaopAppBean.APP_EN + " =? and " + MaopAppBean.APP_STATUS + " =? ",
                        new String[]{muBean.AppEn, UserInfoManager.getInstance().requestUrl()});
                if (dataBean1 != null) {
                    muBean.IsDefault = dataBean1.IsDefault;
                }
                if (!replace(muBean)) {
                    insert(muBean);
                }
            }
        }
    }

    public void updata(MaopAppBean.DataBean dataBean){
        if (!replace(dataBean)) {
            insert(dataBean);
        }
    }

    @Override
    public void unInit() {

    }
}
