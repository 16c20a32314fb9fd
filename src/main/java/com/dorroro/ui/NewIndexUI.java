/*
 * Home screen that shows the user's apps in a grid and a picture carousel, and handles scanned QR
 * codes. onCreate binds the views, sets the header title from stored preferences and starts the
 * app-list, banner and update requests. requestApp passes the server's app list to
 * MaopAppBeanManager and then tells the adapter to redraw. Grid taps go through toTargetActivity
 * and toPushActivity to a native screen or a web page, started with request code 1002 so that
 * coming back reloads the list. Scans started with code 1001 return to onActivityResult, whose
 * parsed query parameters pick device binding, device-password lookup, QR login or a general scan
 * lookup.
 */
package com.dorroro.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.abs.kit.KitCheck;
import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.alibaba.fastjson.JSON;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.bumptech.glide.Glide;
import com.dorroro.UserInfoManager;
import com.dorroro.adapter.MaopAppAdapter;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.AppPicBannerBean;
import com.dorroro.bean.MaopAppBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.bean.QrResultBean;
import com.dorroro.bean.ScanBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.db.MaopAppBeanManager;
import com.dorroro.dialog.UserPopWindow;
import com.dorroro.utils.GsonUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.MainActivity;
import com.pelsano.activity.activity.NewsActivity;
import com.pelsano.activity.activity.RulesActivity;
import com.pelsano.activity.activity.WageActivity;
import com.pelsano.activity.bbs.BBSActivity;
import com.pelsano.activity.email.EmailBoxActivity;
import com.pelsano.activity.gwyc.CarManageActivity;
import com.pelsano.activity.gxyp.MainNetdiskActivity;
import com.pelsano.activity.gzrz.WorkLogActivity;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.sliding.AbSlidingPlayView;
import com.pelsano.activity.task.TaskActivity;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.RongImHelper;
import com.pelsano.activity.utils.UpdateController;
import com.pelsano.activity.view.MyGridView;
import com.pelsano.activity.view.PullDownElasticImp;
import com.pelsano.activity.view.PullDownScrollView;
import com.pelsano.activity.view.ScrollViewExtend;
import com.pelsano.activity.wcdj.OutRegisterActivity;
import com.mob.pushsdk.MobPush;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the pull-down refresh listener for refreshRoot and as the long-click listener that puts
 * the grid into delete mode.
 */
public class NewIndexUI extends MpBaseUI implements PullDownScrollView.RefreshListener, AdapterView.OnItemLongClickListener {
    @BindView(R.id.index_grid)
    MyGridView indexGrid;
    @BindView(R.id.mAbSlidingPlayView)
    AbSlidingPlayView mAbSlidingPlayView;
    @BindView(R.id.refresh_root)
    PullDownScrollView refreshRoot;
    @BindView(R.id.scroll_view_root)
    ScrollViewExtend scrollViewRoot;
    @BindView(R.id.toolbar)
    RelativeLayout toolbar;
    @BindView(R.id.back_btn)
    ImageView backBtn;
    @BindView(R.id.head_title)
    TextView headTitle;
    @BindView(R.id.home_btn)
    ImageView homeBtn;
    @BindView(R.id.layout)
    LinearLayout layout;
    /**
     * Opened on the "userinfo" preference file, the same file qLogin writes the new session into.
     */
    SharedPreferences sharedPreferences;
    /**
     * One editor shared by onCreate and qLogin; nothing put through it is saved until qLogin calls
     * commit.
     */
    private SharedPreferences.Editor editor;
    private MaopAppAdapter appAdapter;


    @Override
    protected boolean isBindBar() {
        return true;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KitLog.e(Build.MODEL + "====" + Build.VERSION.RELEASE);
        setContentView(R.layout.new_index);
        ButterKnife.bind(this);
        // Read here for the header title, and written back in qLogin after a QR login.
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        String cgname = sharedPreferences.getString("GroupName", "");
        /**
         客户标识，首页显示用
         */
        String clientTitle;
        // GroupName wins when it is non-empty; otherwise SiteName is shown. If SiteName is missing
        // too, the built-in default title is used.
        if (KitCheck.isEmpty(cgname)) {
            clientTitle = sharedPreferences.getString("SiteName", "示例协同办公");
        } else {
            clientTitle = sharedPreferences.getString("GroupName", "");
        }
        headTitle.setText(clientTitle);

        appAdapter = new MaopAppAdapter(this);
        indexGrid.setAdapter(appAdapter);
        // Tapping the outer layout leaves delete mode, so the user can cancel it without touching
        // a grid cell.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    appAdapter.setIsShowDelete(false);
            }
        });
        // A transparent selector hides the grid's default press highlight.
        indexGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        //设置GridView的长按事件
        indexGrid.setOnItemLongClickListener(this);
        indexGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While delete mode is on, a tap only turns it off and does not open the app; a
                // long click turns it back on.
                if (appAdapter.isShowDelete()) {
                    appAdapter.setIsShowDelete(false);
                } else {
                    toTargetActivity(appAdapter.getItemData(position));
                    KitLog.e("跳转");
                }
            }
        });

        // The pull-down view calls onRefresh on this activity, and PullDownElasticImp supplies its
        // elastic header.
        refreshRoot.setRefreshListener(this);
        refreshRoot.setPullDownElastic(new PullDownElasticImp(this));
        // The app list and the banner are requested separately, each with its own callback.
        requestApp();
        pic();
        new UpdateController(this).checkUpdateInfo(false);

        /*
        用户数据不为空
         */
        if (MaopAccountManager.getInstance().queryAll().size() > 0) {
            // The account switcher is offered only when at least one stored account exists. The
            // popup is built on the first tap and then reused.
            homeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (morePopWindow == null) {
                        morePopWindow = new UserPopWindow(NewIndexUI.this, new UserPopWindow.OnNameClick() {
                            @Override
                            public void click(AccountBean item) {
                                // Only if setLoginInfo returns true for the chosen account is
                                // MainActivity started with extra "reMain" and this screen closed;
                                // otherwise nothing happens.
                                if (AccountBean.setLoginInfo(NewIndexUI.this, item)) {
                                    KitIntent.get(NewIndexUI.this).put("extra:id", "reMain").activity(MainActivity.class);
                                    finish();
                                }
                            }
                        });
                    }
                    morePopWindow.showPopupWindow(v);
                }
            });
        } else {
            // With no stored accounts the button is hidden, so it cannot be tapped.
            homeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * GET with method Application and typeVer 1, plus the current user id and key, sent to the
     * configured request URL.
     */
    private void requestApp() {
        RequestParams params = new RequestParams();
        params.put("method", "Application");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "1");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<MaopAppBean>() {
            @Override
            public void onSuccess(MaopAppBean o) {
                // The returned Data list goes into MaopAppBeanManager before the adapter is told
                // to redraw.
                MaopAppBeanManager.getInstance().insertAppBean(o.Data);
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // On failure the adapter still redraws, so the grid keeps showing whatever is
                // already stored.
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sends method NewNum with the user's id and key; the success handler does nothing with the
     * reply.
     */
    private void appNum() {
        RequestParams params = new RequestParams();
        params.put("method", "NewNum");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<String>() {

            @Override
            public void onSuccess(String o) {
            }


        });
    }

    /**
     * Loads the carousel pictures, caching them on success and falling back to that cache when the
     * request fails.
     */
    private void pic() {
        RequestParams params = new RequestParams();
        params.put("method", "FocusPic");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<AppPicBannerBean>() {


            @Override
            public void onSuccess(AppPicBannerBean appPicBannerBean) {
                if (appPicBannerBean != null) {
                    // When the reply or its Data is null, the carousel is left empty and the cache
                    // is not touched.
                    if (appPicBannerBean.Data != null) {
                        for (AppPicBannerBean.DataBean v : appPicBannerBean.Data
                                ) {
                            // Adds one carousel page for each entry; addView skips entries whose
                            // picture URL is empty.
                            addView(v.getMobilePic());
                        }
                        // The cache key joins "maopBanner" with the request URL, so each server
                        // keeps its own banner list. The key is rewritten on every successful
                        // load.
                        KitSystem.putString("maopBanner" + UserInfoManager.getInstance().requestUrl(),
                                JSON.toJSONString(appPicBannerBean.Data));
                        mAbSlidingPlayView.startPlay();

                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                String ss = KitSystem.getString("maopBanner" + UserInfoManager.getInstance().requestUrl(), "");
                // An empty cache means no pictures and no autoplay after a failed request.
                if (!KitCheck.isEmpty(ss)) {
                    List<AppPicBannerBean.DataBean> dataBeanList = JSON.parseArray(ss, AppPicBannerBean.DataBean.class);
                    for (AppPicBannerBean.DataBean v : dataBeanList
                            ) {
                        addView(v.mobilePic);
                    }
                    mAbSlidingPlayView.startPlay();
                }
            }
        });
    }

    /**
     * Inflates one carousel page and has Glide load the picture into it asynchronously; an empty
     * URL adds no page.
     */
    private void addView(String url) {
        if (!KitCheck.isEmpty(url)) {
            View mPlayItem = mInflater.inflate(R.layout.play_view_item, null);
            ImageView mPlayImage = (ImageView) mPlayItem
                    .findViewById(R.id.mPlayImage);
            Glide.with(this).load(url).into(mPlayImage);
            mAbSlidingPlayView.addView(mPlayItem);

        }
    }


    private UserPopWindow morePopWindow;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Turns on delete mode. Returning true consumes the long press, so the item's click
        // listener does not also run.
        appAdapter.setIsShowDelete(true);
        return true;
    }


    @OnClick(R.id.home_btn)
    void homeBtnClick() {
        // Opens the scanner with request code 1001; onActivityResult handles the scanned text.
        KitIntent.get(NewIndexUI.this).activity(CaptureActivity.class, 1001);
    }

    @Override
    public void onRefresh() {
        // Waits two seconds on a background thread. It then closes the refresh header with the
        // current local time and posts message 1 to the handler.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                refreshRoot.finishRefresh("最近更新:" + new Date().toLocaleString());
                // The header closes before the app list is reloaded, so the grid may update a
                // moment after the pull-down ends.
                handler.sendEmptyMessage(1);
            }
        }.execute();
    }

    /**
     * Built while the activity is constructed, so its messages are handled on the main thread.
     * Only message 1 has an effect, and it reloads the app list.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                requestApp();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A scan counts only for request code 1001 with result code 1 and non-null data; the
            // text is in the "result" extra.
            if (requestCode == 1001 && resultCode == 1) {
                KitLog.e(data.getStringExtra("result"));
                String qrstring = data.getStringExtra("result");
                /*
                二维码地址
                 */
                HashMap<String, String> urlParams = getUrlParams(qrstring);
                String deviceSn = urlParams.get("deviceSn");
                String qrcode = urlParams.get("qrcode");
                String qrSn = urlParams.get("sn");
                String qrMethod = urlParams.get("method");
                KitLog.d(deviceSn + ";;;;" + qrcode);
                if (RegexValidateUtil.isNull(deviceSn) || RegexValidateUtil.isNull(qrcode)) {
                    /*
                     * 设备密码
                     */
                    if (!RegexValidateUtil.isNull(qrSn)) {
                        String timeStamp = urlParams.get("timeStamp");
                        qrcodeGetPwd(qrSn, timeStamp);
                    } else {
                        if ("loginAPPScan".equals(qrMethod)) {
                            qLogin(qrstring);
                        } else {
                            qScanRequest(qrstring);
                        }

                    }
                } else {
                    /*
                     * 绑定设备
                     */
                    qrcodeHint(deviceSn, qrcode);

                }
            }
        }
        // Placed outside the data check, so coming back from any app screen reloads the app list
        // whatever its result was.
        if (requestCode == 1002) {
            requestApp();
        }
    }
    /**
     * 二维码信息
     * @param deviceSn
     * @param qrcode
     */
    private void qrcodeHint(String deviceSn, String qrcode) {
        // Sends Method binddevice with typeVer 2 and the scanned serial and code. It shows the
        // server's message on success and the failure text otherwise.
        RequestParams params = new RequestParams();
        params.put("Method", "binddevice");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "2");
        params.put("deviceSn", deviceSn);
        params.put("qrcode", qrcode);
        params.put("appVer", "");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<QrResultBean>() {
            @Override
            public void onSuccess(QrResultBean qmBean) {
                showToast(qmBean.getMessage());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showToast(strMsg);
            }
        });
    }

    /**
     * 获取设备密码
     * @param sn
     * @param timeStamp
     */
    private void qrcodeGetPwd(String sn, String timeStamp) {
        // Sends Method getdevicepwd with typeVer 2 and the scanned serial and time stamp.
        RequestParams params = new RequestParams();
        params.put("Method", "getdevicepwd");
        params.put("UserId", UserInfoManager.getInstance().userId());
        params.put("Key", UserInfoManager.getInstance().signKey());
        params.put("typeVer", "2");
        params.put("sn", sn);
        params.put("timeStamp", timeStamp);
        params.put("appVer", "");
        HttpUtil.get(UserInfoManager.getInstance().requestUrl(), params, new HttpCallback<QrResultBean>() {
            @Override
            public void onSuccess(QrResultBean qmBean) {
                // The password appears in a dialog, not a toast, so it stays on screen until the
                // user dismisses it.
                showD("设备密码\n" + qmBean.getPwd());
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showToast(strMsg);
            }
        });
    }

    /**
     * Hint Dialog
     *
     * @param msgt
     */
    public void showD(String msgt) {
        // Fills the dialog_hint_text layout with the message and adds a single button that only
        // closes the dialog.
        View view = mInflater.inflate(R.layout.dialog_hint_text, null);
        TextView msg = (TextView) view.findViewById(R.id.msg_text);
        msg.setText(msgt);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create();
        builder.create().show();

    }

    /**
     * 解析二维码 地址参数
     *
     * @param url
     * @return
     */
    private HashMap<String, String> getUrlParams(String url) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (RegexValidateUtil.isNull(url) || (!url.startsWith("http://") && !url.startsWith("https://"))) {
            return map;
        } else {
            // Keeps only the part after the first "?". With no "?", indexOf gives -1, so the whole
            // string is kept.
            url = url.substring(url.indexOf("?") + 1);
            String[] params = url.split("&");
            KitLog.e(params);
            if (params.length >= 2) {
                for (String s : params
                        ) {
                    String[] splt = s.split("=");
                    // A pair without "=" maps to an empty value. A value that itself contains "="
                    // is cut at that sign, a repeated key keeps its last value, and nothing is
                    // URL-decoded.
                    map.put(splt[0], splt.length > 1 ? splt[1] : "");
                }
            }
            return map;
        }

    }

    /**
     * 二维码登录
     * @param urlA
     */
    private void qLogin(final String urlA) {
        // Nothing happens for an empty string. Otherwise the scanned URL itself is the login
        // endpoint, called with typeVer 1 and the device IMEI.
        if (KitCheck.isEmpty(urlA)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("typeVer", "1");
        params.put("IMEI", IMEIUtil.getIMEI(this) + "");
        HttpUtil.get(urlA, params, new HttpCallback<QLoginBean>(this) {
            @Override
            public void onSuccess(final QLoginBean loginBean) {
                // The IM, session, account and push setup all sit inside one try. If any of it
                // throws, the error is printed and the preference writes below still run.
                UserInfoManager userInfo = UserInfoManager.getInstance();

                try {
                    // The IM client connects with the server's token only when IsIM is "1";
                    // otherwise it gets an empty token. The matching token is stored as well.
                    if (!KitCheck.isEmpty(loginBean.IsIM) && "1".equals(loginBean.IsIM)) {

                        RongImHelper.getInstance().connect(loginBean.token);
                        editor.putString("token", loginBean.token);
                    } else {
                        RongImHelper.getInstance().connect("");
                        editor.putString("token", "");
                    }
                    // The base URL is replaced only when SiteUrl is non-empty, while the
                    // networkUrl and networkAddr preferences below are written from SiteUrl in
                    // every case.
                    if (!KitCheck.isEmpty(loginBean.SiteUrl)) {
                        userInfo.baseUrl(loginBean.SiteUrl);
                    }
                    userInfo.signKey(loginBean.Key);
                    userInfo.userId(loginBean.UserId);
                    userInfo.siteName(loginBean.SiteName);
                    userInfo.enteCode(loginBean.EnteCode);
                    userInfo.userName(loginBean.UserName);
                    userInfo.realName(loginBean.RealName);
                    userInfo.mobile(loginBean.Mobile);
                    // The whole login reply is kept as JSON in the stored account, next to its
                    // site, enterprise code, user and group ids.
                    MaopAccountManager.getInstance().insertAccount(new AccountBean(loginBean.SiteName, loginBean.SiteUrl, loginBean.EnteCode, loginBean.UserId, loginBean.GroupId, GsonUtil.gson().toJson(loginBean)));
                    // The push alias is the user id, and a fixed tag list is added.
                    MobPush.setAlias(loginBean.UserId);
                   /*
                    初始化推送标签
                     */
                    String[] arr = new String[]{
                            "test"
                    };
                    MobPush.addTags(arr);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // These writes run even when the setup above failed, because they sit outside the
                // try.
                editor.putString("EnteCode", loginBean.EnteCode);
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
                editor.putString("passWord", "");
                editor.putString("userkey", "1");
                editor.putString("Profiles", loginBean.Profiles);
                /**
                 请求地址
                 */

                editor.putString("networkAddr", loginBean.SiteUrl + "/api/APP2.0.aspx?");
                // networkUrl and imageServerUrl both become SiteUrl, and networkAddr above appends
                // "/api/APP2.0.aspx?" to it. SiteUrl "S" gives "S/api/APP2.0.aspx?".
                editor.putString("networkUrl", loginBean.SiteUrl);
                editor.putString("imageServerUrl", loginBean.SiteUrl);


                editor.putString("EnteCode", loginBean.EnteCode);
                editor.putString("GroupName", loginBean.GroupName);
                /**
                 * 添加IM相关信息
                 */
                if (!KitCheck.isEmpty(loginBean.IsIM)) {
                    editor.putString("IsIM", loginBean.IsIM);
                } else {
                    editor.putString("IsIM", "");
                }
                if (!KitCheck.isEmpty(loginBean.IMCode)) {
                    editor.putString("IMCode", loginBean.IMCode);
                } else {
                    editor.putString("IMCode", "");
                }
                // commit saves every value put through the editor, including the token stored
                // inside the try. MainActivity then starts and this screen closes.
                editor.commit();
                KitIntent.get(NewIndexUI.this).activity(MainActivity.class);
                finish();
            }
        });
    }

    /**
     * 二维码详情
     *
     * @param code
     */
    private void qScanRequest(final String code) {
        RequestParams params = new RequestParams();
        params.put("code", code);
        params.put("userid", UserInfoManager.getInstance().userId());
        params.put("key", UserInfoManager.getInstance().signKey());
        // The path is appended straight onto the base URL, so the base URL must end with "/" for
        // this to form a valid address.
        String url = UserInfoManager.getInstance().baseUrl() + "api/scancode";
        KitLog.e(url);
        HttpUtil.post(url, params, new HttpCallback<ScanBean>() {

            @Override
            public void onSuccess(ScanBean qmBean) {
                if (!RegexValidateUtil.isNull(qmBean.url)) {
                    String url = qmBean.url;
                    // The key and user id are appended unless the URL already has "Key=" or
                    // "key=". "S/p" becomes "S/p?Key=K&userid=U", and "S/p?a=1" becomes
                    // "S/p?a=1&Key=K&userid=U".
                    if (!url.contains("Key=") && !url.contains("key=")) {
                        url = url + (url.contains("?") ? "&" : "?") + "Key=" + UserInfoManager.getInstance().signKey() + "&userid=" + UserInfoManager.getInstance().userId();
                    }
                    KitIntent.get(NewIndexUI.this).put("url", url).activity(ContentActivity.class);
                } else {
                    // With no URL the server's msg is toasted if present; otherwise the scan ends
                    // silently.
                    if (!RegexValidateUtil.isNull(qmBean.msg)) {
                        showToast(qmBean.msg);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                showToast(strMsg);
            }
        });
    }

    /**
     * 分类跳转
     */

    private void toTargetActivity(MaopAppBean.DataBean item) {
        // A web URL is passed only when IsH5 is "1" and WebUrl is non-empty; otherwise it is empty
        // and only the AppEn name can choose a screen.
        String url = ("1".equals(item.IsH5) && !RegexValidateUtil.isNull(item.WebUrl)) ? item.WebUrl : "";
        toPushActivity(item.AppEn, url, item.DocClassId);
    }

    /**
     * Native app names are checked first, so a known name opens its native screen even when a web
     * URL was passed.
     */
    private void toPushActivity(String appName, String url, String DocClassId) {
        try {
            Class<?> clazz = null;
            String urlA = "";
            if (RegexValidateUtil.isEquals("News", appName)) {
                clazz = NewsActivity.class;
            } else if (RegexValidateUtil.isEquals("Document", appName)) {
                clazz = MainDocumentUI.class;
            } else if (RegexValidateUtil.isEquals("Mail", appName)) {
                clazz = EmailBoxActivity.class;
            } else if (RegexValidateUtil.isEquals("BBS", appName)) {
                clazz = BBSActivity.class;
            } else if (RegexValidateUtil.isEquals("Wage", appName)) {
                clazz = WageActivity.class;
            } else if (RegexValidateUtil.isEquals("Code", appName)) {
                clazz = CaptureActivity.class;
            } else if (RegexValidateUtil.isEquals("addApp", appName)) {
                clazz = AppCenterUI.class;
            } else if (RegexValidateUtil.isEquals("AtteOut", appName)) {
                clazz = OutRegisterActivity.class;
            } else if (RegexValidateUtil.isEquals("AtteClock", appName)) {
                clazz = AtteClockUI.class;
            } else if (RegexValidateUtil.isEquals("Rules", appName)) {
                clazz = RulesActivity.class;
            } else if (RegexValidateUtil.isEquals("Task", appName)) {
                clazz = TaskActivity.class;
            } else if (RegexValidateUtil.isEquals("Report", appName)) {
                clazz = WorkLogActivity.class;
            } else if (RegexValidateUtil.isEquals("Folder", appName)) {
                clazz = MainNetdiskActivity.class;
            } else if (RegexValidateUtil.isEquals("GovDocument", appName)) {
                clazz = MainGvoDocumentUI.class;
            } else if (RegexValidateUtil.isEquals("UsedCar", appName)) {
                clazz = CarManageActivity.class;
            } else if (RegexValidateUtil.isEquals("testabc", appName)) {
                clazz = ContentActivity.class;
            } else if (RegexValidateUtil.isEquals("AgentAttend", appName)) {
                clazz = AttendClockUI.class;
            } else if (RegexValidateUtil.isEquals("Attend", appName)) {
                clazz = AtteNClockUI.class;
            } else if (!RegexValidateUtil.isNull(url)) {
                clazz = ContentActivity.class;
                url = RegexValidateUtil.isHttp(url);
                // Picks the separator: "S/page" becomes "S/page?" and "S/page?a=1" becomes
                // "S/page?a=1&". The user's name, mobile, id, key, typeVer, appVer and enterprise
                // code are then appended.
                if (!url.contains("?")) {
                    url = url + "?";
                } else {
                    url = url + "&";
                }
                urlA = url + "username=" + UserInfoManager.getInstance().userName() + "&mobile=" + UserInfoManager.getInstance().mobile() + "&userid=" + UserInfoManager.getInstance().userId() + "&Key=" + UserInfoManager.getInstance().signKey() + "&typeVer=" + "1" + "&appVer=-1&EnteCode=" + UserInfoManager.getInstance().enteCode();
            }
            // urlA is empty for native screens. Every screen starts with request code 1002, so
            // coming back reloads the app list.
            KitIntent.get(this).put("title", "")
                    .put("url", urlA)
                    .put("type", 1).put("DocClassId", DocClassId).activity(clazz, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
