/*
 * Builds the "my" profile screen. It fills the name, duty, department and version labels from the
 * "userinfo" preferences and the installed package. Each row tap goes to a screen, a web page, the
 * update check, the share board or the logout dialog. onCreate runs initData before qmSet, which
 * asks the server for optional page addresses and keeps the reply in qmBean. Until that reply
 * arrives, or if it lacks an address, the personal-info row falls back to a native screen and the
 * signature and attendance rows only show a toast. Logout runs through the dialog callback, which
 * may delete the saved account, moves to the login screen and then calls LoginOut.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.abs.kit.KitCheck;
import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.bean.QmBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.dialog.LoginOutDialog;
import com.dorroro.ui.PushSetUI;
import com.pelsano.activity.R;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.UpdateController;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class MyActivity extends TopActivity implements View.OnClickListener {

    Button exit;
    LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8,layoutQm,layoutFace;
    TextView RoleName, Duty, DeptName, versionNumber;
    ImageView HeatSrc;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    String url;
    /**
     * Confirmation dialog for logout. Its callback, set in initData, does all the local logout
     * work.
     */
    private LoginOutDialog loginOutDialog;

    /**
     * Server reply from qmSet. It is null until the asynchronous request succeeds, so every use
     * checks it first.
     */
    private QmBean qmBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my);
        initData();
        qmSet();
    }
    @Override
    protected void onResume() {
        imageLoader.displayImage(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")
                + sharedPreferences.getString("HeatSrc", ""), HeatSrc);
        super.onResume();
    }


    /**
     * Requests the "paramset" settings with the current user id and sign key from UserInfoManager
     * and typeVer "2". The reply is parsed into a QmBean and kept in qmBean. Only success is
     * handled here, so after a failed request qmBean stays null and the server-backed rows keep
     * their fallback behaviour.
     */
    private void qmSet(){
        RequestParams params = new RequestParams();
        params.put("Method", "paramset");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "2");
        params.put("appVer", "");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<QmBean>() {
            @Override
            public void onSuccess(QmBean qmBean) {
                MyActivity.this.qmBean = qmBean;
            }
        });
    }

    public void initData() {
        // Opens the "userinfo" store that onResume, the click handlers, the logout callback and
        // LoginOut all read.
        sharedPreferences = getSharedPreferences("userinfo",
                MODE_PRIVATE);
        editor = sharedPreferences.edit();
        ImageView leftBt = (ImageView) findViewById(R.id.back_btn);
        leftBt.setVisibility(View.GONE);
        TextView title = (TextView) findViewById(R.id.head_title);
        title.setText(getString(R.string.text_my));
        exit = (Button) findViewById(R.id.exit);
        url = sharedPreferences.getString("networkUrl", "")
                + "/api/Html/code/code.html";

        HeatSrc = (ImageView) findViewById(R.id.HeatSrc);
        RoleName = (TextView) findViewById(R.id.RoleName);
        Duty = (TextView) findViewById(R.id.Duty);
        DeptName = (TextView) findViewById(R.id.DeptName);
        versionNumber = (TextView) findViewById(R.id.versionNumber);

        // 获取packagemanager的实例
        PackageManager packageManager = getApplicationContext()
                .getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo;
        // The version label shows the installed versionName. If the package lookup fails, the
        // error is only printed and the label keeps its layout text.
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionNumber.setText(packInfo.versionName + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout4 = (LinearLayout) findViewById(R.id.layout4);
        layout5 = (LinearLayout) findViewById(R.id.layout5);
        layout6 = (LinearLayout) findViewById(R.id.layout6);
        layout7 = (LinearLayout) findViewById(R.id.layout7);
        layout8 = (LinearLayout) findViewById(R.id.layout8);
        layoutQm=(LinearLayout)findViewById(R.id.layout_qm);
        layoutFace=(LinearLayout)findViewById(R.id.layout_face);
        layout1.setOnClickListener(this);
        layout2.setOnClickListener(this);
        layout3.setOnClickListener(this);
        layout4.setOnClickListener(this);
        layout5.setOnClickListener(this);
        layout6.setOnClickListener(this);
        layout7.setOnClickListener(this);
        layout8.setOnClickListener(this);
        HeatSrc.setOnClickListener(this);
        exit.setOnClickListener(this);
        layoutQm.setOnClickListener(this);
        layoutFace.setOnClickListener(this);
        // Profile labels are filled once here from stored values; a missing key shows an empty
        // label.
        RoleName.setText(sharedPreferences.getString("RealName", ""));
        Duty.setText(sharedPreferences.getString("Duty", ""));
        DeptName.setText(sharedPreferences.getString("DeptName", ""));

        loginOutDialog = new LoginOutDialog(this);
        // Runs when the user confirms logout. isCheck comes from the dialog; when it is false, the
        // saved account entry for the current user is removed before the shared logout steps.
        loginOutDialog.setLoginOutClick(new LoginOutDialog.OnLoginOutClick() {
            @Override
            public void onClick(boolean isCheck) {
                KitLog.e(isCheck);
                if(!isCheck) {
                    // saved accounts are keyed SiteUrl+EnteCode+GroupId: find the current one by its login
                    for (AccountBean account : MaopAccountManager.getInstance().queryAll()) {
                        QLoginBean login = AccountBean.getLoginBean(account);
                        if (login != null && (login.SiteUrl + login.UserId).equals(sharedPreferences.getString("networkUrl", "") + sharedPreferences.getString("UserId", ""))) {
                            // The delete is filtered by the matched account's user id column
                            // alone.
                            MaopAccountManager.getInstance().delete(AccountBean.USER_ID + "=?", new String[]{account.getUserId()});
                        }
                    }
                }

                // The local sign-in key is cleared and committed synchronously before the login
                // screen starts. That screen receives the saved user name and password as extras.
                editor.putString("userkey", "");
                editor.commit();
                startActivity(new Intent(MyActivity.this,
                        LoginActivity.class)
                        .putExtra("username",
                                sharedPreferences.getString("userName", ""))
                        .putExtra("password",
                                sharedPreferences.getString("passWord", "")));
                // This screen and the main screen, held in the static MainActivity.mainActivity,
                // are both finished, so neither remains on the back stack.
                finish();
                MainActivity.mainActivity.finish();
                // The server logout is sent only after navigation, so the local logout never waits
                // on it or depends on its result.
                LoginOut();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share results come back through here and are forwarded to the share SDK, which then
        // fires umShareListener.
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 保存分享结果，做回调
         */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports each share outcome as a short toast naming the platform and whether it succeeded,
     * failed or was cancelled.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(MyActivity.this,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyActivity.this,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyActivity.this,platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    private ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            new ShareAction(MyActivity.this).setPlatform(share_media).setCallback(umShareListener)
                    .withText("多平台分享").share();
        }
    };


    /**
     * Tells the server the user has logged out, using the stored user id and key and the address
     * saved under "networkAddr". The reply only produces a toast: its "Message" is shown, or if
     * that field is missing the JSONException is swallowed and nothing appears. A failure shows
     * the logout-failed toast.
     */
    public void LoginOut(){
        RequestParams params = new RequestParams();
        params.put("method","LoginOut");
        params.put("userid",sharedPreferences.getString("UserId",""));
        params.put("Key",sharedPreferences.getString("Key",""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(),"userinfo","networkAddr"),params,new JsonHttpResponseHandler(){
            @Override
            public void onStart(String tag) {
                MyLogger.showloge("===" + tag);
            }

            @Override
            public void onSuccess(final JSONObject response) {
                KitLog.e(response.toString());
                try {
                    showToast(response.getString("Message"));
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showToast("退出失败！");
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Replaced in the branches that open a web page; the other branches start their own
        // intents.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.layout1:
                if(qmBean!=null&&!KitCheck.isEmpty(qmBean.data.SetUserInfoUrl)){
                    intent = new Intent(this, ContentActivity.class);
                    intent.putExtra("url",qmBean.data.SetUserInfoUrl
                            + "?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", ""));
                    intent.putExtra("title", "个人信息");
                    // ContentActivity receives type 2 for all three server-backed pages, while the
                    // address row in MoreActivity passes no type.
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(getApplicationContext(), PersonalSetActivity.class));
                }
                break;
            case R.id.layout2:// 修改密码
                startActivity(new Intent(getApplicationContext(), UpdatePwdActivity.class));
                break;
            case R.id.layout3:// 消息通知
                startActivity(new Intent(getApplicationContext(), MsgSetActivity.class));
                break;
            case R.id.layout4:
                // 版本更新
                new UpdateController(this).checkUpdateInfo(true);
                break;
            case R.id.layout5:
                // 分享给朋友
                UMImage image = new UMImage(this, BitmapFactory.decodeResource(getResources(),R.drawable.maop));
                new ShareAction(this)
                        .setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.SINA)
                        .withTitle(sharedPreferences.getString("SiteName","示例办公平台"))
                        .withText(sharedPreferences.getString("SiteName", "示例办公平台")+"主要实现公文处理、公告发布、集团通讯录、信息查询、日程管理和邮件提醒等功能。")
                        .withTargetUrl("http://www.oa-vendor.example/appdown/")
                        .withMedia(image)
                        .setListenerList(umShareListener,umShareListener)
                        .open();
                break;
            case R.id.layout6:
                // 更多设置
                startActivity(new Intent(getApplicationContext(), MoreActivity.class));
                break;
            case R.id.layout7:
                startActivity(new Intent(getApplicationContext(), FindListActivity.class));
                break;
            case R.id.layout8:
                KitIntent.get(this).activity(PushSetUI.class);
                break;
            case R.id.HeatSrc:
                startActivity(new Intent(getApplicationContext(), PersonalSetActivity.class));
                break;
            case R.id.exit:
                // Exit only shows the confirmation dialog; the logout itself happens in the
                // callback set in initData.
                loginOutDialog.show();
                break;
            case R.id.layout_qm:
                // Signature and attendance pages follow the same rule as the profile row, but with
                // no native fallback. Without a server address they show a "not enabled" toast.
                if(qmBean!=null&&!KitCheck.isEmpty(qmBean.data.SetSignUrl)){
                    intent = new Intent(this, ContentActivity.class);
                    intent.putExtra("url",qmBean.data.SetSignUrl
                            + "?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", ""));
                    intent.putExtra("title", "签名设置");
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"未开通",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.layout_face:
                if(qmBean!=null&&!KitCheck.isEmpty(qmBean.data.SetFaceUrl)){
                    intent = new Intent(this, ContentActivity.class);
                    intent.putExtra("url",qmBean.data.SetFaceUrl
                            + "?Key="+sharedPreferences.getString("Key", "")+"&userid="+sharedPreferences.getString("UserId", ""));
                    intent.putExtra("title", "智能考勤");
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }else{
                    Toast.makeText(this,"未开通",Toast.LENGTH_LONG).show();
                }

                break;
        }
    }

    private void toSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }
}
