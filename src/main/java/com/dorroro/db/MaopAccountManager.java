/*
 * Data-access singleton for saved accounts, mapping AccountBean rows through BaseDao with the
 * bean's static helpers. Besides an upsert, it offers a pass that rewrites each stored account so
 * its user id equals its request URL, and drops accounts whose URL ends in "aspx?".
 */
package com.dorroro.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.abs.kit.KitLog;
import com.dorroro.bean.AccountBean;

import java.util.List;

public class MaopAccountManager extends BaseDao<AccountBean> {
    private static class AccountManagerHolder {

        private static final MaopAccountManager instance = new MaopAccountManager();
    }

    public static MaopAccountManager getInstance() {
        return AccountManagerHolder.instance;
    }

    public MaopAccountManager() {
        super(DBHelper.getInstance());
    }

    @Override
    public String getTableName() {
        return AccountBean.getTableName();
    }

    @Override
    public AccountBean parseCursorToBean(Cursor cursor) {
        return AccountBean.parseCursorToBean(cursor);
    }

    @Override
    public ContentValues getContentValues(AccountBean tdMedicineBean) {
        return AccountBean.getContentValues(tdMedicineBean);
    }




    /**
     * Example: a row with id "a" and URL "u" is deleted by "a" and reinserted with id "u"; a row
     * whose URL ends with "aspx?" is deleted and not reinserted. The delete must run before
     * setUserId because it matches on the old id.
     */
    public void updata(){
        List<AccountBean> accountBeans = queryAll();
        if (accountBeans != null && accountBeans.size() > 0){
            for (AccountBean accountBean : accountBeans) {
                String url = accountBean.getUrl();
                KitLog.e(url + "===" + accountBean.getUserId() + "====" + url.endsWith("aspx?"));
                if (!accountBean.getUserId().equals(url) || url.endsWith("aspx?"))
                {
                    delete(AccountBean.USER_ID + "=?", new String[]{accountBean.getUserId()});
                    accountBean.setUserId(url);
                    if (!url.endsWith("aspx?")) {
                        insertAccount(accountBean);
                    }
                }
            }
        }

    }

    public void insertAccount(AccountBean userBean) {
        if (!replace(userBean)) {
            insert(userBean);
        }
    }


    @Override
    public void unInit() {

    }
}
