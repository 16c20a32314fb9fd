/*
 * Logs the user in by scanning a QR code. Tapping the code image opens CaptureActivity, and a
 * returned result code of 1 hands the scanned text to qLogin, which requests that text as a URL
 * with typeVer and IMEI added. On success the returned QLoginBean is spread across several places:
 * the cleared local database, RongImHelper, UserInfoManager, MaopAccountManager and the "userinfo"
 * preferences. Then MainActivity starts, one earlier screen is finished according to the
 * SCAN_LOGIN extra, and MailList registers the push client id. The preferences editor is shared by
 * the whole callback and persisted once by commit, so MailList has to run after that commit to
 * read the new UserId and Key.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitSystem;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.utils.GsonUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.database.DataBaseService;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RongImHelper;
import com.mob.pushsdk.MobPush;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码登陆
 *
 */
public class QrCodeLoginActivity extends TopActivity implements View.OnClickListener {
    SharedPreferences sharedPreferences;
    /**
     * Opened once in initData and reused by the qLogin callback; values put on it are persisted
     * only when commit is called.
     */
    SharedPreferences.Editor editor;
    DataBaseService service;
    ImageView qr_code;

    /**
     * Intent extra key. When true, a successful scan finishes the running MainActivity instead of
     * LoginActivity.
     */
    public static final String SCAN_LOGIN = "scan_login_main";
    private boolean isSkipMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_login);
        // Defaults to false, so a launch without the extra finishes LoginActivity after login.
        isSkipMain = getIntent().getBooleanExtra(SCAN_LOGIN,false);
        SysApplication.getInstance().addActivity(this);
        initData();
    }

    public void initData() {
        service = new DataBaseService(this);
        ((TextView) findViewById(R.id.head_title)).setText("扫码登陆");
        // MailList reads "userinfo" through SharedPreferecesUtil, so the networkAddr written in
        // qLogin is the address MailList calls.
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        qr_code = (ImageView) findViewById(R.id.qr_code);
        qr_code.setOnClickListener(this);
    }
    @Override
    public void doBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeProgressDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only resultCode is tested, not requestCode. The scanned text arrives in the "result"
        // extra and is used unchanged as the login URL.
        if ( resultCode == 1) {
            // Logs the URL as it will be requested, with the same typeVer and IMEI pairs that
            // qLogin adds.
            MyLogger.showloge("====result===" + data.getStringExtra("result") + "&typeVer=1&IMEI=" + IMEIUtil.getIMEI(this));
            qLogin( data.getStringExtra("result"));
        }
    }

    /**
     * 扫码登陆
     */
    private void qLogin(final String spid) {
        // A null or empty scan sends no request and shows no message.
        if (!KitCheck.isEmpty(spid)) {
            getUrlParams(spid);

            RequestParams params1 = new RequestParams();
            params1.put("typeVer", "1");
            // Concatenating "" turns a null IMEI into the text "null" instead of passing null.
            params1.put("IMEI", IMEIUtil.getIMEI(this)+"");

            // The scanned text is the full request URL, and params1 adds its query pairs.
            HttpUtil.get(spid, params1, new HttpCallback<QLoginBean>(this) {
                @Override
                public void onSuccess(QLoginBean qLoginBean) {
                    try {
                        // Old app and content rows are deleted only when the database check
                        // passes, and always before the new account's data is saved.
                        if (service.checkDataBase()) {
                            service.deleteAllApp();
                            service.deleteAllApps();
                            service.deleteContent();
                        }
                        // IM connects with the server token only when IsIM is exactly "1". Any
                        // other value connects with an empty token and stores an empty token.
                        if(!KitCheck.isEmpty(qLoginBean.IsIM)&&"1".equals(qLoginBean.IsIM)){
                            RongImHelper.getInstance().connect(qLoginBean.token);
                            editor.putString("token",qLoginBean.token);
                        }else{
                            RongImHelper.getInstance().connect("");
                            editor.putString("token","");
                        }
                        // baseUrl keeps its previous value when SiteUrl is empty, while the fields
                        // set below are written even when empty.
                        if (!KitCheck.isEmpty(qLoginBean.SiteUrl)) {
                            UserInfoManager.getInstance().baseUrl(qLoginBean.SiteUrl);
                        }
                        UserInfoManager.getInstance().signKey(qLoginBean.Key);
                        UserInfoManager.getInstance().userId(qLoginBean.UserId);
                        UserInfoManager.getInstance().siteName(qLoginBean.SiteName);
                        UserInfoManager.getInstance().enteCode(qLoginBean.EnteCode);
                        UserInfoManager.getInstance().userName(qLoginBean.UserName);
                        UserInfoManager.getInstance().realName(qLoginBean.RealName);
                        UserInfoManager.getInstance().mobile(qLoginBean.Mobile);
                        //插入数据
                        MaopAccountManager.getInstance().insertAccount(new AccountBean(qLoginBean.SiteName,qLoginBean.SiteUrl,qLoginBean.EnteCode,qLoginBean.UserId,qLoginBean.GroupId,GsonUtil.gson().toJson(qLoginBean)));
                    } catch (Exception e) {
                        // Any exception in this block only prints its trace; the preference writes
                        // and navigation below still run.
                        e.printStackTrace();
                    }
                    // EnteCode is put here and again further down with the same value, so the
                    // later put changes nothing.
                    editor.putString("EnteCode", qLoginBean.EnteCode);
                    editor.putString("Key", qLoginBean.Key);
                    editor.putString("UserId", qLoginBean.UserId);
                    editor.putString("UserName", qLoginBean.UserName);
                    editor.putString("RealName", qLoginBean.RealName);
                    editor.putString("DeptName", qLoginBean.DeptName);
                    editor.putString("Duty", qLoginBean.Duty);
                    editor.putString("RoleName", qLoginBean.RoleName);
                    editor.putString("HeatSrc", qLoginBean.HeatSrc);
                    editor.putString("UserNum", qLoginBean.UserNum);
                    editor.putString("sex", qLoginBean.sex);
                    editor.putString("Birthday", qLoginBean.Birthday);
                    editor.putString("Academic", qLoginBean.Academic);
                    editor.putString("jobTel", qLoginBean.jobTel);
                    editor.putString("Mobile", qLoginBean.Mobile);
                    editor.putString("Email", qLoginBean.Email);
                    editor.putString("SiteName", qLoginBean.SiteName);
                    editor.putString("School", qLoginBean.School);
                    editor.putString("OnlineMod", qLoginBean.OnlineMod);
                    editor.putString("userName", qLoginBean.UserName);
                    // A scan login stores no password, and userkey is set to "1".
                    editor.putString("passWord", "");
                    editor.putString("userkey", "1");

                    editor.putString("Profiles", qLoginBean.Profiles);
                    //公用参数
                    if (!KitCheck.isEmpty(qLoginBean.SiteUrl)) {
                        // With SiteUrl "S", networkAddr becomes "S/api/APP2.0.aspx?", the base
                        // that MailList and ReplyActivity request. When SiteUrl is empty, all
                        // three keys keep their earlier values.
                        editor.putString("networkAddr", qLoginBean.SiteUrl + "/api/APP2.0.aspx?");
                        editor.putString("networkUrl", qLoginBean.SiteUrl);
                        editor.putString("imageServerUrl", qLoginBean.SiteUrl);
                    }
                    editor.putString("EnteCode", qLoginBean.EnteCode);
                    editor.putString("GroupName", qLoginBean.GroupName);
                    // Null or empty IsIM and IMCode are stored as "", so these keys are rewritten
                    // on every login.
                    if (!KitCheck.isEmpty(qLoginBean.IsIM))
                    {
                        editor.putString("IsIM", qLoginBean.IsIM);
                    }
                    else {
                        editor.putString("IsIM", "");
                    }
                    if (!KitCheck.isEmpty(qLoginBean.IMCode))
                    {
                        editor.putString("IMCode", qLoginBean.IMCode);
                    }
                    else {
                        editor.putString("IMCode", "");
                    }
                    // commit writes synchronously, so MailList below reads the new UserId and Key
                    // from sharedPreferences.
                    editor.commit();


                    showToast(qLoginBean.message());
                    startActivity(new Intent(QrCodeLoginActivity.this, MainActivity.class));
                    // The push alias is the server UserId, and a fixed tag is added alongside it.
                    MobPush.setAlias(qLoginBean.UserId);
                    MobPush.addTags(new String[]{"test"});
                    // Finishes MainActivity.mainActivity when the SCAN_LOGIN extra was true,
                    // otherwise LoginActivity.loginActivity, through their static references.
                    if (isSkipMain) {
                        MainActivity.mainActivity.finish();
                    } else {
                        LoginActivity.loginActivity.finish();
                    }
                    // Sent after MainActivity is started and before this screen finishes; its
                    // replies use this activity's toast.
                    MailList();
                    finish();
                }

                @Override
                public void onFailure(int errorno, String strMsg) {
                    super.onFailure(errorno, strMsg);
                    // On failure the server's message is shown and the user stays on the scan
                    // screen to try again.
                    showToast(strMsg);
                }
            });
        }
    }

    /**
     * Registers the MobPush client id for the logged-in user by sending method GeTui to the saved
     * networkAddr. Credentials come from preferences, so the call relies on the commit done in
     * qLogin.
     */
    public void MailList() {
        RequestParams params = new RequestParams();
        params.put("method", "GeTui");
        params.put("userid", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        // The client id is read from KitSystem under the key "MobPushId".
        params.put("clientID", KitSystem.getString("MobPushId"));

        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params, new JsonHttpResponseHandler() {

            @Override
            public void onStart(String spid) {
                MyLogger.showloge("===" + spid);
            }

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    String Status = json.getString("Status");
                    // Status "0" shows the server message. Other statuses are silent, and a reply
                    // missing Status is ignored by the empty catch.
                    if ("0".equals(Status)) {
                        //验证连接
                        showToast(json.getString("Message"));
                        return;
                    }


                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Transport failures show a fixed network message instead of the error text.
                showToast("您的网络不给力呀");
            }

            @Override
            public void onFinish(String url) {
            }
        });

    }

    /**
     * Connects RongImHelper with the given token, the same call qLogin makes during login.
     */
    public void connect(String token) {
        RongImHelper.getInstance().connect(token);
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.qr_code){
            // Request code 1 is passed here, but onActivityResult matches on result code 1.
            startActivityForResult(new Intent(getApplicationContext(), CaptureActivity.class), 1);
        }
    }

    /**
     * @desc 激活设备
     */
    private void qrcodeHint(String no, String json) {
        // Binds a device. It sends binddevice with typeVer 2, the device serial and the raw QR
        // text to UserInfoManager's requestUrl, signed with its userId and signKey, then toasts
        // either the response text or the error message.
        RequestParams params = new RequestParams();
        params.put("Method", "binddevice");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());

        params.put("typeVer", "2");
        params.put("deviceSn", no);//设备id
        params.put("qrcode", json);
        params.put("appVer", "");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<String>() {

            @Override
            public void onSuccess(String s) {
                showToast(s);
            }

            @Override
            public void onFailure(int errorno, String strMsg) {
                super.onFailure(errorno, strMsg);
                showToast(strMsg);
            }
        });

    }

    /**
     * Example: "h?a=1&b" gives {a=1, b=""}. Without "?", indexOf returns -1 and the whole string
     * is parsed. In "a=1=2" only "1" is kept, and a repeated name keeps its last value.
     */
    private HashMap<String, String> getUrlParams(String url) {
        int iStart = url.indexOf("?");
        String strUrlParams = url.substring(iStart + 1);
        String[] arrUrlParams = strUrlParams.split("&");

        HashMap<String, String> hm = new HashMap<String, String>();
        for (String strPair : arrUrlParams) {
            String[] arrParamName = strPair.split("=");
            hm.put(arrParamName[0], arrParamName.length > 1 ? arrParamName[1] : "");
        }
        return hm;
    }
}
