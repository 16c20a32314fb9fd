/*
 * Stores saved login accounts as rows of the TableAccount table and switches the app to one of
 * them. parseCursorToBean and getContentValues map the four fields to and from the same columns.
 * getLoginBean and setLoginInfo parse the JSON login response held in jsonData into a QLoginBean.
 * setLoginInfo compares that response with the identity saved in the "userinfo" preferences. When
 * they differ, it pushes the response's values into UserInfoManager, the RongImHelper connection
 * and those preferences.
 */
package com.dorroro.bean;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.widget.Toast;

import com.abs.kit.KitCheck;
import com.abs.kit.KitLog;
import com.dorroro.UserInfoManager;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.utils.GsonUtil;
import com.pelsano.activity.utils.RongImHelper;

public class AccountBean {

    private String companyName;
    private String url;
    private String UserId;
    private String jsonData;

    public static String COMPANY_NAME = "company_name";
    public static String USER_ID = "user_id";
    public static String REQUEST_URL = "request_url";
    public static String JSON_DATA ="json_data_login";
    public static String TABLE_ACCOUNT = "TableAccount";

    public static String getTableName(){
        return TABLE_ACCOUNT;
    }

    /**
     * Reads only the cursor's current row, so the caller must move the cursor onto a row first;
     * all four columns must be present.
     */
    public static AccountBean parseCursorToBean(Cursor cursor) {
        AccountBean data = new AccountBean();
        data.setCompanyName(cursor.getString(cursor.getColumnIndex(COMPANY_NAME)));
        data.setUrl(cursor.getString(cursor.getColumnIndex(REQUEST_URL)));
        data.setUserId(cursor.getString(cursor.getColumnIndex(USER_ID)));
        data.setJsonData(cursor.getString(cursor.getColumnIndex(JSON_DATA)));
        return data;
    }

    public static ContentValues getContentValues(AccountBean accountBean) {
        ContentValues values = new ContentValues();
        values.put(COMPANY_NAME, accountBean.getCompanyName());
        values.put(USER_ID, accountBean.getUserId());
        values.put(REQUEST_URL, accountBean.getUrl());
        values.put(JSON_DATA, accountBean.getJsonData());
        return values;
    }

    /**
     * Returns null for a null bean or empty jsonData; malformed JSON makes Gson throw instead of
     * returning null.
     */
    public static QLoginBean getLoginBean(AccountBean accountBean){

        if(accountBean !=null && !KitCheck.isEmpty(accountBean.jsonData)){
            return  GsonUtil.gson().fromJson(accountBean.jsonData, QLoginBean.class);
        }

        return null;
    }

    public  AccountBean(){

    }
    /**
     * UserId is requestUrl, EnteCode and GroupId joined, with GroupId left out when
     * KitCheck.isEmpty reports it empty: "siteA", "E1", "G2" gives "siteAE1G2", and "siteA", "E1",
     * null gives "siteAE1".
     */
    public AccountBean(String companyName,String requestUrl,String EnteCode,String UserId,String GroupId,String jsonstr){
        KitLog.e(requestUrl);
        this.companyName =companyName;
        this.url = requestUrl;
        this.UserId =requestUrl+ EnteCode+ (KitCheck.isEmpty(GroupId) ? "" : GroupId);
        this.jsonData = jsonstr;

        // Constructing the bean also deletes, through MaopAccountManager, every account row whose
        // user_id column equals requestUrl alone.
        MaopAccountManager.getInstance().delete(AccountBean.USER_ID + "=?", new String[]{(requestUrl)});
    }

    public static String getGroupId(QLoginBean bean){
        if(bean !=null && !KitCheck.isEmpty(bean.GroupId)){
            return bean.GroupId;
        }
        return "";
    };

    public static String getGroupName(QLoginBean bean){
        if(bean !=null && !KitCheck.isEmpty(bean.GroupName)){
            KitLog.e(bean.GroupName);
            return bean.GroupName;
        }
        return "";
    }

    /**
     * 设置登录账户
     */
    public static boolean setLoginInfo(Activity act,AccountBean accountBean){
        SharedPreferences settings;

        try {
            settings = act.getSharedPreferences("userinfo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // A null jsonData parses to null and the field reads below then throw; that case and
            // malformed JSON both end in the catch with a false result.
            QLoginBean loginBean =  GsonUtil.gson().fromJson(accountBean.jsonData, QLoginBean.class);
            String networkUrl_Old = settings.getString("networkUrl", "");
            String userId = settings.getString("UserId", "");
            // The current identity is the saved networkUrl followed by the saved UserId, both
            // written at the end of this method: "siteA" and "7" give "siteA7", which matches a
            // response with SiteUrl "siteA" and UserId "7".
            String localUserid = networkUrl_Old + userId;
            KitLog.e(localUserid);
            KitLog.e(loginBean.SiteUrl+loginBean.UserId);
            // A match shows a toast and returns false before anything is changed.
            if (localUserid.equals(loginBean.SiteUrl+loginBean.UserId)) {
                Toast.makeText(act.getApplication(),"已是当前账户，无需切换", Toast.LENGTH_LONG).show();
                return false; //已是当前账户，无需切换
            }
            KitLog.e(loginBean.EnteCode+"===缓存账户数据");
            // The IM connection uses the response token only when IsIM is exactly "1"; otherwise
            // it connects with an empty token and the saved token is cleared. This step is not
            // rolled back if a later step throws.
            if(!KitCheck.isEmpty(loginBean.IsIM)&&"1".equals(loginBean.IsIM)){
                RongImHelper.getInstance().connect(loginBean.token);
                editor.putString("token", loginBean.token);
            }else{
                RongImHelper.getInstance().connect("");
                editor.putString("token","");
            }

            // Only baseUrl skips an empty SiteUrl; the four UserInfoManager setters below run even
            // with null values.
            if(!KitCheck.isEmpty(loginBean.SiteUrl)){
                KitLog.e("============1");
                UserInfoManager.getInstance().baseUrl(loginBean.SiteUrl);
            }
            UserInfoManager.getInstance().signKey(loginBean.Key);
            UserInfoManager.getInstance().userId(loginBean.UserId);
            UserInfoManager.getInstance().enteCode(loginBean.EnteCode);
            UserInfoManager.getInstance().siteName(loginBean.SiteName);

            editor.putString("EnteCode",loginBean.EnteCode);
            editor.putString("Key", loginBean.Key);
            editor.putString("UserId", loginBean.UserId);
            editor.putString("UserName", loginBean.UserName);
            editor.putString("RealName", loginBean.RealName);
            editor.putString("DeptName", loginBean.DeptName);
            editor.putString("Duty", loginBean.Duty);
            editor.putString("RoleName", loginBean.RoleName);
            editor.putString("HeatSrc", loginBean.HeatSrc);
            editor.putString("UserNum", loginBean.UserNum);
            editor.putString("sex", loginBean.sex);
            editor.putString("Birthday", loginBean.Birthday);
            editor.putString("Academic", loginBean.Academic);
            editor.putString("jobTel", loginBean.jobTel);
            editor.putString("Mobile", loginBean.Mobile);
            editor.putString("Email", loginBean.Email);
            editor.putString("SiteName", loginBean.SiteName);
            editor.putString("School", loginBean.School);
            editor.putString("OnlineMod", loginBean.OnlineMod);
            editor.putString("userName", loginBean.UserName);
            editor.putString("passWord","");
            editor.putString("userkey","1");
            editor.putString("Profiles", loginBean.Profiles);
            // networkAddr appends the fixed API path to SiteUrl, so "siteA" becomes
            // "siteA/api/APP2.0.aspx?".
            editor.putString("networkAddr", loginBean.SiteUrl+"/api/APP2.0.aspx?");
			editor.putString("networkUrl",  loginBean.SiteUrl);
			editor.putString("imageServerUrl",  loginBean.SiteUrl);
            editor.putString("GroupName", loginBean.GroupName);
            if(!KitCheck.isEmpty(loginBean.IsIM)){
                editor.putString("IsIM", loginBean.IsIM);
            }else{
                editor.putString("IsIM", "");
            }
            if(!KitCheck.isEmpty(loginBean.IMCode)){
                editor.putString("IMCode", loginBean.IMCode);
            }else{
                editor.putString("IMCode", "");
            }
            // commit writes synchronously and its result is not checked, so true only means that
            // no step threw.
            editor.commit();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }
}
