/*
 * Runs the home screen: a grid of application tiles read from the local DataBaseService store, a
 * sliding banner of pictures, an account switcher and a code scanner for logging in. The
 * PhoneBook, FocusPic, Application and NewNum requests go to the "networkAddr" preference with the
 * saved UserId and Key. A Status of "0" in any of their replies opens LoginActivity and exits the
 * application. allApp rebuilds the local app rows from the server list, FocusPic fills the banner
 * and NewNum redraws the grid. A Handler routes reloads: message 1 runs all three and message 2
 * runs only NewNum. A scanned result feeds qLogin, which saves the new session and moves to
 * MainActivity.
 */
package com.pelsano.activity.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.abs.kit.KitCheck;
import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.android.asynchttp.JsonHttpResponseHandler;
import com.android.asynchttp.RequestParams;
import com.android.http.HttpUtil;
import com.android.image.DisplayImageOptions;
import com.android.util.SharedPreferecesUtil;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.QLoginBean;
import com.dorroro.callback.HttpCallback;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.dialog.UserPopWindow;
import com.dorroro.utils.GsonUtil;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.NewGridAdapter;
import com.pelsano.activity.database.DataBaseService;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.sliding.AbSlidingPlayView;
import com.pelsano.activity.utils.IMEIUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RongImHelper;
import com.pelsano.activity.utils.StatusBarUtil;
import com.pelsano.activity.utils.UpdateController;
import com.pelsano.activity.view.PullDownElasticImp;
import com.pelsano.activity.view.PullDownScrollView;
import com.pelsano.activity.view.PullListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click, pull-down refresh and grid long-click listeners itself, so those callbacks
 * share the one handler and whichever gridAdapter is current.
 */
public class NewIndexActivity extends TopActivity implements View.OnClickListener, PullDownScrollView.RefreshListener, AdapterView.OnItemLongClickListener {
    PullListView listview;
    View mainView;
    /**
     * Replaced by a new adapter on every grid redraw (initData, onResume, allApp, NewNum), so the
     * layout click and the long-click always act on the latest one.
     */
    private NewGridAdapter gridAdapter;
    private boolean isShowDelete = false;
    /**
     * Assigned in initData; onCreate reads the saved token only after initData has run, so calling
     * connect or any request method earlier would meet a null field.
     */
    SharedPreferences sharedPreferences;
    DataBaseService service;
    private GridView index_grid;
    AbSlidingPlayView mSlidingPlayView = null;
    ImageView home_btn, back_btn;
    private PullDownScrollView mPullDownScrollView;
    private RelativeLayout toolbar;
    /**
     * Single editor opened in initData; qLogin stages every session value on it, and nothing is
     * written until its final commit.
     */
    private SharedPreferences.Editor editor;
    LinearLayout layout;
    /**
     * Cleared at the start of both handler messages.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Built lazily on the first home_btn press and reused for every later press.
     */
    private UserPopWindow morePopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_index);
        service = new DataBaseService(this);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        StatusBarUtil.immersive(this, Color.parseColor("#18b4ed"));
        StatusBarUtil.setMargin(this, toolbar);
        SysApplication.getInstance().addActivity(this);
        mSlidingPlayView = (AbSlidingPlayView) findViewById(R.id.mAbSlidingPlayView);
        mSlidingPlayView.setPageLineHorizontalGravity(Gravity.CENTER);
        mPullDownScrollView = (PullDownScrollView) findViewById(R.id.refresh_root);
        mPullDownScrollView.setRefreshListener(this);
        layout = (LinearLayout) findViewById(R.id.layout);
        mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(this)); // 设置下拉弹性效果
        home_btn = (ImageView) findViewById(R.id.home_btn);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        // The account switcher is offered only when MaopAccountManager holds at least one stored
        // account; otherwise home_btn is hidden and never gets a listener.
        if (MaopAccountManager.getInstance().queryAll().size() > 0) {
            home_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (morePopWindow == null) {
                        morePopWindow = new UserPopWindow(NewIndexActivity.this, new UserPopWindow.OnNameClick() {
                            @Override
                            public void click(AccountBean item) {
                                // Leaves this screen only when setLoginInfo returns true; on false
                                // nothing else happens and the user stays here.
                                if (AccountBean.setLoginInfo(NewIndexActivity.this, item)) {
                                    KitIntent.get(NewIndexActivity.this).activity(MainActivity.class);
                                    finish();
                                }
                            }
                        });
                    }
                    morePopWindow.showPopupWindow(v);
                }
            });
        } else {
            home_btn.setVisibility(View.GONE);
        }
        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1001 is the one onActivityResult checks before handing the scanned
                // result to qLogin.
                KitIntent.get(NewIndexActivity.this).activity(CaptureActivity.class, 1001);
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the surrounding layout leaves the delete mode that a long-press on a
                // grid tile switches on.
                gridAdapter.setIsShowDelete(false);
            }
        });
        initData();
        FocusPic();
        new UpdateController(this).checkUpdateInfo(false);
        // An absent token falls back to an empty string, which is also what qLogin saves when the
        // IM flag is not "1".
        connect(sharedPreferences.getString("token", ""));
    }

    @Override
    protected void onResume() {
        gridAdapter = new NewGridAdapter(this, service.getAllApp());
        index_grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        allApp();
        handler.sendEmptyMessage(2);
        super.onResume();
    }

    /**
     * Must run before any method that reads sharedPreferences or editor. It also assigns
     * index_grid, on which onResume, allApp and NewNum later set adapters.
     */
    public void initData() {
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // PhoneBook reads UserId and Key, so it is only called once sharedPreferences has been
        // assigned above.
        PhoneBook();
        TextView title = (TextView) findViewById(R.id.head_title);
        // The SiteName saved by qLogin becomes the header title; the literal is used only when
        // none is stored.
        title.setText(sharedPreferences.getString("SiteName", "猫扑云OA"));
        index_grid = (GridView) findViewById(R.id.index_grid);
        index_grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridAdapter = new NewGridAdapter(this, service.getAllApp());
        index_grid.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        // The long-click listener is what switches the adapter into delete mode.
        index_grid.setOnItemLongClickListener(this);
    }

    /**
     * Passes the token straight to RongImHelper; onCreate calls it with the saved "token"
     * preference, which is empty when none is stored.
     */
    public void connect(String token) {
        RongImHelper.getInstance().connect(token);
    }

    /**
     * Queries the PhoneBook method with an empty QueryStr. It is the only request here that shows
     * a progress dialog, opened in onStart and removed in onFinish. Of the reply, only the Status
     * is checked.
     */
    public void PhoneBook() {
        RequestParams params = new RequestParams();
        params.put("method", "PhoneBook");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("QueryStr", "");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        showProgressDialog();
                        KitLog.e("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        MyLogger.showloge(response.toString());
                        try {
                            // A Status of "0" shows the server Message, opens LoginActivity and
                            // exits the application. The Data lookup after it still runs, and any
                            // exception it raises is printed and swallowed.
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                                SysApplication.getInstance().exit();
                            }
                            JSONArray array = response.getJSONArray("Data");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFinish(String url) {
                        removeProgressDialog();
                    }
                });
    }

    /**
     * Loads the banner. Each Data entry becomes one inflated play_view_item whose image is fetched
     * from imageServerUrl joined directly to the entry's mobilePic, with no separator inserted.
     * The slider starts playing once all entries are added.
     */
    public void FocusPic() {
        RequestParams params = new RequestParams();
        params.put("method", "FocusPic");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        KitLog.e("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                // This request never opens the progress dialog itself, so the
                                // removal here only clears one that another request left open.
                                removeProgressDialog();
                                startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
                                SysApplication.getInstance().exit();
                            }
                            JSONArray array = response.getJSONArray("Data");
                            for (int i = 0; i < array.length(); i++) {
                                View view = mInflater.inflate(
                                        R.layout.play_view_item, null);
                                ImageView mImage = (ImageView) view.findViewById(R.id.mPlayImage);
                                imageLoader.displayImage(
                                        SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl")
                                                + array.getJSONObject(i).getString("mobilePic"), mImage,
                                        defaultDisplayImageOptions);
                                // Views are appended, so a refill must empty the slider first;
                                // handler message 1 stops and clears it before calling FocusPic
                                // again.
                                mSlidingPlayView.addView(view);
                            }
                            mSlidingPlayView.startPlay();
                        } catch (JSONException e) {
                        }

                    }
                });
    }

    /**
     * Fetches the application list with typeVer "1" and reconciles the local store through
     * insertAllApp and insertAllApps. On every reply whose Status is not "0", it then redraws the
     * grid from getAllApp.
     */
    public void allApp() {
        KitLog.e(sharedPreferences.getString("UserId", ""));
        RequestParams params = new RequestParams();
        params.put("method", "Application");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        params.put("typeVer", "1");
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        KitLog.e("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // Records whether this reply has begun refilling the store, so the addApp
                        // tile is added exactly when tables were filled or emptied here, even if
                        // an exception stops the loop part-way.
                        boolean addAppPending = false;
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                removeProgressDialog();
                                startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
                                SysApplication.getInstance().exit();
                            } else {
                                JSONArray array = response.getJSONArray("Data");
                                // The raw Data array is also kept, as received, in the static
                                // DataApplication.array.
                                DataApplication.array = array;
                                // First fill, taken when getAllApp1 returns no rows. An entry goes
                                // through insertAllApp only if both IsDefault and IsEnable differ
                                // from "0", while every entry goes through insertAllApps with
                                // IsDefault forced to "1". For example, IsDefault "1" with
                                // IsEnable "1" is written by both calls; IsDefault "0" with
                                // IsEnable "1" is written only by insertAllApps; and IsEnable "0"
                                // still reaches insertAllApps.
                                if (service.getAllApp1().size() == 0) {
                                    addAppPending = true;
                                    for (int i = 0; i < array.length(); i++) {
                                        if (!"0".equals(array.getJSONObject(i).getString("IsDefault").toString())
                                                && !"0".equals(array.getJSONObject(i).getString("IsEnable").toString())) {
                                            service.insertAllApp(
                                                    array.getJSONObject(i).getString("AppName"),
                                                    array.getJSONObject(i).getString("AppEn"),
                                                    array.getJSONObject(i).getString("Num"),
                                                    array.getJSONObject(i).getString("Orders"),
                                                    SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                                                            "imageServerUrl")
                                                            + array.getJSONObject(i).getString("AppIco"),
                                                    array.getJSONObject(i).getString("IsDefault"),
                                                    array.getJSONObject(i).getString("IsEnable"), "1");
                                        }
                                        service.insertAllApps(
                                                array.getJSONObject(i).getString("AppName"),
                                                array.getJSONObject(i).getString("AppEn"),
                                                array.getJSONObject(i).getString("Num"),
                                                array.getJSONObject(i).getString("Orders"),
                                                SharedPreferecesUtil.getString(getApplicationContext(), "userinfo",
                                                        "imageServerUrl")
                                                        + array.getJSONObject(i).getString("AppIco"),
                                                "1",
                                                array.getJSONObject(i).getString("IsEnable"),
                                                "1"
                                        );
                                    }
                                } else if (array.length() >= service.getAllApp1().size()) {
                                    // Rebuild branch, taken only when the server lists at least as
                                    // many apps as getAllApp1 returns. With 5 local rows, a reply
                                    // of 4 apps skips both branches and leaves the store as it
                                    // was, while 5 or more rebuilds it. The current getAllApp rows
                                    // are copied first because they decide which default apps are
                                    // written back.
                                    ArrayList<Map<String, Object>> data = service.getAllApp();
                                    service.deleteAllApp();
                                    // Set as soon as the first table is cleared, so a failure
                                    // later in the loop still restores the addApp tile.
                                    addAppPending = true;
                                    service.deleteAllApps();
                                    for (int i = 0; i < array.length(); i++) {
                                        if (!"0".equals(array.getJSONObject(i).getString("IsDefault").toString())
                                                && !"0".equals(array.getJSONObject(i).getString("IsEnable").toString())) {
                                            // A default, enabled app is written back only if its
                                            // AppEn appears in the snapshot, once for each
                                            // matching snapshot row; a default app missing from
                                            // the snapshot is not written back.
                                            for (int j = 0; j < data.size(); j++) {
                                                if (data.get(j).get("AppEn").toString()
                                                        .equals(array.getJSONObject(i).getString("AppEn").toString())) {
                                                    service.insertAllApp(
                                                            array.getJSONObject(i).getString("AppName"),
                                                            array.getJSONObject(i).getString("AppEn"),
                                                            array.getJSONObject(i).getString("Num"),
                                                            array.getJSONObject(i).getString("Orders"),
                                                            SharedPreferecesUtil
                                                                    .getString(getApplicationContext(), "userinfo", "imageServerUrl")
                                                                    + array.getJSONObject(i).getString("AppIco"),
                                                            array.getJSONObject(i).getString("IsDefault"),
                                                            array.getJSONObject(i).getString("IsEnable"), "1");
                                                }
                                            }
                                        } else {
                                            // Apps whose IsDefault or IsEnable is "0" return only
                                            // if their AppEn is in the "AppEns" string set in
                                            // preferences, and they are written with IsDefault
                                            // "1". If the set is absent, none of them return.
                                            if (sharedPreferences.getStringSet("AppEns", null) != null && sharedPreferences.getStringSet("AppEns", null).contains(array.getJSONObject(i).getString("AppEn"))) {
                                                service.insertAllApp(
                                                        array.getJSONObject(i).getString("AppName"),
                                                        array.getJSONObject(i).getString("AppEn"),
                                                        array.getJSONObject(i).getString("Num"),
                                                        array.getJSONObject(i).getString("Orders"),
                                                        SharedPreferecesUtil
                                                                .getString(getApplicationContext(), "userinfo", "imageServerUrl")
                                                                + array.getJSONObject(i).getString("AppIco"),
                                                        "1",
                                                        array.getJSONObject(i).getString("IsEnable"), "1");
                                            }
                                        }
                                        // Unlike the first fill, this branch passes only enabled
                                        // apps to insertAllApps.
                                        if (!"0".equals(array.getJSONObject(i).getString("IsEnable").toString())) {
                                            service.insertAllApps(
                                                    array.getJSONObject(i).getString("AppName"),
                                                    array.getJSONObject(i).getString("AppEn"),
                                                    array.getJSONObject(i).getString("Num"),
                                                    array.getJSONObject(i).getString("Orders"),
                                                    SharedPreferecesUtil
                                                            .getString(getApplicationContext(), "userinfo", "imageServerUrl")
                                                            + array.getJSONObject(i).getString("AppIco"), "1",
                                                    array.getJSONObject(i).getString("IsEnable"), "1");
                                        }
                                    }
                                }
                                // The add-app entry goes in only after the tables were emptied; otherwise
                                // it is already there.
                                if (addAppPending) {
                                    // Same argument order as the other insertAllApp calls: name,
                                    // AppEn "addApp", Num, Orders, an empty icon path, IsDefault,
                                    // IsEnable and the final flag.
                                    service.insertAllApp(
                                            "添加应用",
                                            "addApp",
                                            "0",
                                            "100",
                                            "",
                                            "1",
                                            "1",
                                            "1");
                                }
                                // Cleared before the redraw, so if building the adapter throws,
                                // the catch block does not insert a second addApp tile.
                                addAppPending = false;
                                gridAdapter = new NewGridAdapter(NewIndexActivity.this, service.getAllApp());
                                index_grid.setAdapter(gridAdapter);
                                gridAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached when JSON parsing or a store call fails part-way. The addApp
                            // tile is still added if tables had been emptied, and the grid shows
                            // whatever rows were written before the failure.
                            if (addAppPending) {
                                service.insertAllApp("添加应用", "addApp", "0", "100", "", "1", "1", "1");
                            }
                            gridAdapter = new NewGridAdapter(NewIndexActivity.this, service.getAllApp());
                            index_grid.setAdapter(gridAdapter);
                            gridAdapter.notifyDataSetChanged();
                        }
                    }

                    // A failed request changes nothing, leaving the grid as last drawn from the
                    // local store.
                    @Override
                    public void onFailure(Throwable error) {

                    }

                    @Override
                    public void onFinish(String url) {

                    }
                });
    }

    /**
     * Sends the NewNum request. On a reply whose Status is not "0", it redraws the grid from the
     * local getAllApp rows, and the reply's other fields are not read. A failed request only shows
     * a toast.
     */
    public void NewNum() {
        RequestParams params = new RequestParams();
        params.put("method", "NewNum");
        params.put("UserId", sharedPreferences.getString("UserId", ""));
        params.put("Key", sharedPreferences.getString("Key", ""));
        HttpUtil.get(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if ("0".equals(response.getString("Status"))) {
                                showToast(response.getString("Message"));
                                removeProgressDialog();
                                NewIndexActivity.this.startActivity(new Intent(NewIndexActivity.this, LoginActivity.class));
                                SysApplication.getInstance().exit();
                            }
                            ArrayList<Map<String, Object>> data = service.getAllApp();
                            gridAdapter = new NewGridAdapter(NewIndexActivity.this, data);
                            index_grid.setAdapter(gridAdapter);
                            gridAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        showToast("您的网络不给力呀");
                    }

                    @Override
                    public void onFinish(String url) {

                    }
                });
    }

    @Override
    public void doBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        handler.sendEmptyMessage(1);
    }

    @Override
    protected boolean isBindBar() {
        return false;
    }

    /**
     * Created with the no-argument Handler constructor while the activity is being constructed on
     * the main thread, so it is bound to the main looper and every reload it triggers runs on the
     * UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    list.clear();
                    // The slider is stopped and emptied before FocusPic appends a fresh set;
                    // otherwise each reload would add the banner pictures again.
                    if (mSlidingPlayView.getChildCount() != 0) {
                        mSlidingPlayView.stopPlay();
                        mSlidingPlayView.removeAllViews();
                    }
                    allApp();
                    FocusPic();
                    NewNum();
                    break;
                // Lighter path used by onResume, which already calls allApp itself before sending
                // this message.
                case 2:
                    list.clear();
                    NewNum();
                    break;
            }
        }
    };

    /**
     * Built when the activity instance is created, before onCreate, so it exists by the time
     * FocusPic's reply arrives. The banner drawable is shown while loading, for an empty URI and
     * on failure.
     */
    DisplayImageOptions defaultDisplayImageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.banner).showImageForEmptyUri(R.drawable.banner)
            .showImageOnFail(R.drawable.banner).cacheInMemory(true) // 设置下载的图片是否缓存在内存中
            .cacheOnDisc(true) // 设置下载的图片是否缓存在磁盘中
            .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
            .build();

    @Override
    public void onRefresh() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(2000); // 等待2秒后再结束刷新
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mPullDownScrollView
                        .finishRefresh("最近更新:" + new Date().toLocaleString());// 告诉控件刷新完毕了
                handler.sendEmptyMessage(1);
            }
        }.execute();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Switches the current adapter into delete mode, which a tap on the layout turns off
        // again.
        gridAdapter.setIsShowDelete(true);
        return true; // 返回true表示处理事件完成，否则会执行有item的点击事件
    }

    /**
     * 签到
     */
    public void attesign(String lon, String lat, String addr) {
        // Sends the coordinates and address as form fields, while method, userid, key and typeVer
        // go in the query string. This works because qLogin saves networkAddr as SiteUrl followed
        // by "/api/APP2.0.aspx?", so appending "method=attesign&userid=..." completes the query.
        // Unlike the other requests, userid and key are read here through SharedPreferecesUtil.
        RequestParams params = new RequestParams();
        params.put("Remark", "");
        params.put("Longitude", lon);
        params.put("latitude", lat);
        params.put("SignAddr", addr);
        HttpUtil.post(SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "networkAddr")
                        + "method=attesign&userid="
                        + SharedPreferecesUtil.getString(this, "userinfo", "UserId") + "&key="
                        + SharedPreferecesUtil.getString(this, "userinfo", "Key")
                        + "&typeVer=1", params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart(String url) {
                        MyLogger.showloge("===" + url);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        MyLogger.showloge("===提交成功===");
                        try {
                            "0".equals(response.getString("Status"));
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {

                    }

                    @Override
                    public void onFinish(String url) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the 1001 request started from back_btn counts, and only with resultCode 1 and a
        // non-null Intent; its "result" extra is used as a login URL.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 1001 && resultCode == 1) {
            KitLog.e(data.getStringExtra("result"));
            qLogin(data.getStringExtra("result"));
        }
    }

    /**
     * Requests the scanned URL with typeVer "1" and the device IMEI; an empty URL sends nothing.
     * onSuccess receives the reply as a QLoginBean and replaces the whole stored session with it.
     */
    private void qLogin(final String url) {
        if (!KitCheck.isEmpty(url)) {
            RequestParams params = new RequestParams();
            params.put("typeVer", "1");
            params.put("IMEI", IMEIUtil.getIMEI(this) + "");
            HttpUtil.get(url, params, new HttpCallback<QLoginBean>(this) {

                @Override
                public void onSuccess(QLoginBean obj) {
                    try {
                        // Clears the previous session's app tables and content when checkDataBase
                        // is true. The next allApp call then finds no getAllApp1 rows and takes
                        // its first-fill branch.
                        if (service.checkDataBase()) {
                            service.deleteAllApp();
                            service.deleteAllApps();
                            service.deleteContent();
                        }
                        // The IM connection and the saved token follow the IsIM flag: only "1"
                        // connects with the new token, and any other value connects with "" and
                        // saves "" as the token.
                        if (!KitCheck.isEmpty(obj.IsIM) && "1".equals(obj.IsIM)) {
                            RongImHelper.getInstance().connect(obj.token);
                            editor.putString("token", obj.token);
                        } else {
                            RongImHelper.getInstance().connect("");
                            editor.putString("token", "");
                        }
                        // An empty SiteUrl leaves UserInfoManager's base URL unchanged.
                        if (!KitCheck.isEmpty(obj.SiteUrl)) {
                            UserInfoManager.getInstance().baseUrl(obj.SiteUrl);
                        }
                        UserInfoManager.getInstance().signKey(obj.Key);
                        UserInfoManager.getInstance().userId(obj.UserId);
                        // The whole bean is stored with the account as JSON; on later starts,
                        // onCreate's queryAll count of these records decides whether home_btn is
                        // shown.
                        MaopAccountManager.getInstance().insertAccount(new AccountBean(obj.SiteName, obj.SiteUrl, obj.EnteCode, obj.UserId, obj.GroupId, GsonUtil.gson().toJson(obj)));
                    } catch (Exception e) {
                        // Errors in the store, IM or account steps are printed and skipped, so the
                        // preference writes below still happen.
                        e.printStackTrace();
                    }
                    editor.putString("Key", obj.Key);
                    editor.putString("UserId", obj.UserId);
                    editor.putString("UserName", obj.UserName);
                    editor.putString("RealName", obj.RealName);
                    editor.putString("DeptName", obj.DeptName);
                    editor.putString("Duty", obj.Duty);
                    editor.putString("RoleName", obj.RoleName);
                    editor.putString("HeatSrc", obj.HeatSrc);
                    editor.putString("UserNum", obj.UserNum);
                    editor.putString("sex", obj.sex);
                    editor.putString("Birthday", obj.Birthday);
                    editor.putString("Academic", obj.Academic);
                    editor.putString("jobTel", obj.jobTel);
                    editor.putString("Mobile", obj.Mobile);
                    editor.putString("Email", obj.Email);
                    editor.putString("SiteName", obj.SiteName);
                    editor.putString("School", obj.School);
                    editor.putString("OnlineMod", obj.OnlineMod);
                    editor.putString("userName", obj.UserName);
                    // A scanned login saves an empty password and sets userkey to "1".
                    editor.putString("passWord", "");
                    editor.putString("userkey", "1");
                    editor.putString("Profiles", obj.Profiles);
                    // networkAddr ends in "?" so that request code can append query parameters, as
                    // attesign does. imageServerUrl is the bare SiteUrl, which FocusPic and allApp
                    // prefix to picture paths.
                    editor.putString("networkAddr", obj.SiteUrl + "/api/APP2.0.aspx?");
                    editor.putString("networkUrl", obj.SiteUrl);
                    editor.putString("imageServerUrl", obj.SiteUrl);
                    if (!KitCheck.isEmpty(obj.IsIM)) {
                        editor.putString("IsIM", obj.IsIM);
                    } else {
                        editor.putString("IsIM", "");
                    }
                    if (!KitCheck.isEmpty(obj.IMCode)) {
                        editor.putString("IMCode", obj.IMCode);
                    } else {
                        editor.putString("IMCode", "");
                    }
                    // commit writes the values synchronously before MainActivity starts, so the
                    // next screen reads the new session, including the token staged inside the try
                    // block.
                    editor.commit();
                    KitIntent.get(NewIndexActivity.this).activity(MainActivity.class);
                    NewIndexActivity.this.finish();
                }
            });
        }
    }
}
