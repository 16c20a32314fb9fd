/*
 * Maps a server list of app entries from JSON and also stores each entry as a row of a local
 * table. getContentValues turns a DataBean into a row using the static column names, and
 * parseCursorToBean reads a row back by the same names. The eleven columns therefore round-trip
 * the same eleven fields. getAppIco builds an icon address from a prefix held by UserInfoManager,
 * and entry equality rests only on AppEn.
 */
package com.dorroro.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.annotations.SerializedName;
import com.dorroro.UserInfoManager;
import com.dorroro.callback.IBaseResponse;
import com.pelsano.activity.utils.RegexValidateUtil;

import java.util.List;

public class MaopAppBean implements IBaseResponse<MaopAppBean> {
    /**
     * The write path in getContentValues and the read path in parseCursorToBean share these table
     * and column names. Renaming one side alone breaks the round trip.
     */
    public static String TABLE_MAOP_APP = "MaopAppBean";
    public static String APP_NAME = "app_name";
    public static String APP_EN = "app_en";
    public static String ORDERS = "orders";
    public static String IS_DEFAULT = "is_default";
    public static String IS_ENABLE = "is_enable";
    public static String NUM = "num";
    public static String IS_H5 = "is_h5";
    public static String WEB_URL = "web_url";
    public static String APP_ICO = "app_ico";
    public static String APP_STATUS = "app_status";
    public static String APP_DocClassId = "app_DocClassId";

    @SerializedName("Status")
    public int Status;
    @SerializedName("Message")
    public String Message;
    @SerializedName("CountNum")
    public String CountNum;
    @SerializedName("Data")
    public List<DataBean> Data;

    public static String getTableName() {
        return TABLE_MAOP_APP;
    }

    /**
     * Expects the cursor to sit on a row that has every column listed above. Values are looked up
     * by column name, so the column order in the table does not matter.
     */
    public static DataBean parseCursorToBean(Cursor cursor) {
        DataBean appBean = new DataBean();
        appBean.AppName = cursor.getString(cursor.getColumnIndex(APP_NAME));
        appBean.AppEn = cursor.getString(cursor.getColumnIndex(APP_EN));
        appBean.Orders = cursor.getString(cursor.getColumnIndex(ORDERS));
        appBean.IsDefault = cursor.getString(cursor.getColumnIndex(IS_DEFAULT));
        appBean.IsEnable = cursor.getString(cursor.getColumnIndex(IS_ENABLE));
        appBean.Num = cursor.getString(cursor.getColumnIndex(NUM));
        appBean.IsH5 = cursor.getString(cursor.getColumnIndex(IS_H5));
        appBean.WebUrl = cursor.getString(cursor.getColumnIndex(WEB_URL));
        appBean.AppIco = cursor.getString(cursor.getColumnIndex(APP_ICO));
        appBean.status = cursor.getString(cursor.getColumnIndex(APP_STATUS));
        appBean.DocClassId = cursor.getString(cursor.getColumnIndex(APP_DocClassId));

        return appBean;
    }

    /**
     * Every field is a String, so every column is written as text, including numeric-looking ones
     * such as Orders and Num.
     */
    public static ContentValues getContentValues(DataBean appBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(APP_NAME, appBean.AppName);
        contentValues.put(APP_EN, appBean.AppEn);
        contentValues.put(ORDERS, appBean.Orders);
        contentValues.put(IS_DEFAULT, appBean.IsDefault);
        contentValues.put(IS_ENABLE, appBean.IsEnable);
        contentValues.put(NUM, appBean.Num);
        contentValues.put(IS_H5, appBean.IsH5);
        contentValues.put(WEB_URL, appBean.WebUrl);
        contentValues.put(APP_ICO, appBean.AppIco);
        contentValues.put(APP_STATUS, appBean.status);
        contentValues.put(APP_DocClassId, appBean.DocClassId);
        return contentValues;
    }

    @Override
    public int code() {
        return Status;
    }

    @Override
    public String message() {
        return Message;
    }

    @Override
    public boolean isSuccess() {
        return code() == 1;
    }

    @Override
    public MaopAppBean data() {
        return this;
    }

    public static class DataBean {
        @SerializedName("AppName")
        public String AppName;
        @SerializedName("AppEn")
        public String AppEn;
        @SerializedName("Orders")
        public String Orders;
        @SerializedName("IsDefault")
        public String IsDefault;
        @SerializedName("IsEnable")
        public String IsEnable;
        @SerializedName("Num")
        public String Num;
        @SerializedName("IsH5")
        public String IsH5;
        @SerializedName("WebUrl")
        public String WebUrl;
        @SerializedName("AppIco")
        public String AppIco;
        @SerializedName("DocClassId")
        public String DocClassId;


        /**
         * Carries no SerializedName, unlike the fields above, and is persisted in its own column,
         * APP_STATUS.
         */
        public String status;

        /**
         * When isNull does not flag AppIco, returns imageUrl() followed by AppIco, so "a.png"
         * becomes the prefix plus "a.png". Otherwise returns AppIco unchanged.
         */
        public String getAppIco() {
            if (!RegexValidateUtil.isNull(AppIco)) {
                return UserInfoManager.getInstance().imageUrl() + AppIco;
            } else {
                return AppIco;
            }
        }

        /**
         * Two entries match when this one's AppEn is set and equal to the other's, whatever their
         * other fields, so an entry with no AppEn matches only itself. hashCode also uses AppEn
         * alone.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            DataBean dataBean = (DataBean) o;
            if (!RegexValidateUtil.isNull(AppEn) && AppEn.equals(dataBean.AppEn)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return AppEn.hashCode();
        }
    }
}
