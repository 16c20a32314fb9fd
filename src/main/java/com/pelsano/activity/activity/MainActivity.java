/*
 * Runs the app's main screen: a five-tab host whose bottom bar is drawn and switched by hand, plus
 * the routing of push-notification taps to feature screens. onCreate first passes the launch
 * intent to dealPushResponse, which gathers an app name and web address and hands them to
 * toPushActivity; that method picks a target screen or builds a signed web address. It then
 * registers a screen-state receiver, and initView rebuilds the local table, creates the tab
 * intents and adds the five tabs through setupIntent. onNewIntent repeats the push routing and can
 * rebuild the tabs. onDestroy undoes each registration made in onCreate.
 */
package com.pelsano.activity.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.abs.kit.KitIntent;
import com.abs.kit.KitLog;
import com.abs.kit.KitSystem;
import com.android.util.SharedPreferecesUtil;
import com.baidu.mobstat.StatService;
import com.dorroro.UserInfoManager;
import com.dorroro.push.OnePixelReceiver;
import com.dorroro.ui.AppCenterUI;
import com.dorroro.ui.AtteClockUI;
import com.dorroro.ui.AttendClockUI;
import com.dorroro.ui.MainDocumentUI;
import com.dorroro.ui.MainGvoDocumentUI;
import com.dorroro.ui.NewIndexUI;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.R;
import com.pelsano.activity.bbs.BBSActivity;
import com.pelsano.activity.database.DataBaseService;
import com.pelsano.activity.email.EmailBoxActivity;
import com.pelsano.activity.gwyc.CarManageActivity;
import com.pelsano.activity.gxyp.MainNetdiskActivity;
import com.pelsano.activity.gzrz.WorkLogActivity;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.task.TaskActivity;
import com.pelsano.activity.utils.AssetsUtil;
import com.pelsano.activity.utils.MyLogger;
import com.pelsano.activity.utils.RegexValidateUtil;
import com.pelsano.activity.utils.RongImHelper;
import com.pelsano.activity.utils.StatusBarUtil;
import com.pelsano.activity.wcdj.OutRegisterActivity;
import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Set;

/**
 * Tab switching is done by onClick on five custom bar layouts, not by the TabHost's own
 * indicators, so each bar's icon and text colour are set by hand to mark the selected tab.
 */
public class MainActivity extends TabActivity implements View.OnClickListener {
    /**
     * Static so other screens can switch tabs; it is assigned in setupIntent and keeps pointing at
     * the last host set up.
     */
    public static TabHost mTabHost;
    private Intent tabIntent1;
    private Intent tabIntent2;
    private Intent tabIntent3;
    private Intent tabIntent4;
    private Intent tabIntent5;


    private RelativeLayout tab_layout1;
    private RelativeLayout tab_layout2;
    private RelativeLayout tab_layout3;
    private RelativeLayout tab_layout4;
    private RelativeLayout tab_layout5;
    private TextView tab_text1;
    private TextView tab_text2;
    private TextView tab_text3;
    private TextView tab_text4;
    private TextView tab_text5;
    private ImageView tab_img1;
    private ImageView tab_img2;
    private ImageView tab_img3;
    private ImageView tab_img4;
    private ImageView tab_img5;

    SharedPreferences sharedPreferences;
    private OnePixelReceiver mOnepxReceiver;

    /**
     * Set in onCreate and cleared in onDestroy only when it still refers to the instance being
     * destroyed.
     */
    public static MainActivity mainActivity = null;

    DataBaseService service;

    /**
     * Collects an app name and web address from the intent extras and routes them. A "msg" extra
     * is cast to a MobPushNotifyMessage and its extras map supplies both values; top-level
     * "appname" and "weburl" extras also set them. The value read last wins, and the order follows
     * the bundle's keySet. If the bundle has keys but none of these, toPushActivity still runs
     * with two empty strings.
     */
    private void dealPushResponse(Intent intent) {
        try {
            if (intent != null) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Set<String> keys = bundle.keySet();
                    if (keys != null && !keys.isEmpty()) {
                        String appname = "";
                        String weburl = "";
                        for (String key : keys) {
                            KitLog.e(key + "--------------------");
                            if (key.equals("msg")) {
                                // A "msg" value of another type throws ClassCastException, and a
                                // null one throws NullPointerException; the catch below absorbs
                                // both, so no routing happens.
                                MobPushNotifyMessage piMessage = (MobPushNotifyMessage) bundle.get(key);
                                HashMap<String, String> message = piMessage.getExtrasMap();
                                KitLog.e(piMessage.getExtrasMap().toString());
                                appname = message.get("appname");
                                weburl = message.get("weburl");
                            }
                            if (key.equals("appname")) {
                                appname = bundle.getString(key);
                            }
                            if (key.equals("weburl")) {
                                weburl = bundle.getString(key);
                            }

                        }
                        toPushActivity(appname, weburl);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is only logged, so a malformed push never stops onCreate or
            // onNewIntent.
            e.printStackTrace();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the getIntent calls below and in initView read the new
        // extras, not the ones the activity was first started with.
        setIntent(intent);
        if ("reMain".equals(getIntent().getStringExtra("extra:id"))) {
            // Tabs must be cleared before initView runs setupIntent again, or TAB1 to TAB5 would
            // be added a second time. The bar views keep the click listeners set by initData,
            // because the content view is not replaced.
            getTabHost().clearAllTabs();
            initView();
        }
        dealPushResponse(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.immersive(MainActivity.this, Color.parseColor("#18b4ed"));
        setContentView(R.layout.main);

        // Push routing runs before the tabs are built, so a notification tap opens its target
        // screen on top of the main screen as it starts.
        dealPushResponse(getIntent());

        // Registered for screen off, screen on and user present; it is unregistered in onDestroy.
        mOnepxReceiver = new OnePixelReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        this.registerReceiver(mOnepxReceiver, filter);

        // Published before initView so other code sees this instance while the tabs are being
        // built.
        mainActivity=this;
        SysApplication.getInstance().addActivity(this);

        initView();
        initData();

        MyLogger.showloge( "getClientid==" + KitSystem.getString("MobPushId"));

        KitLog.e("url=" + SharedPreferecesUtil.getString(getApplicationContext(), "userinfo", "imageServerUrl"));

        // Returns true on devices below KitKat and on any reflection failure, so the prompt
        // appears only when the check gives a mode other than MODE_ALLOWED.
        boolean isNotificationEnabled = isNotificationEnabled(this);
        if (!isNotificationEnabled) {
            // The dialog cannot be dismissed by tapping outside it; the positive button opens the
            // app's settings page through RegexValidateUtil.toSetting.
            AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示")
                    .setMessage("请开启通知权限?").setPositiveButton("去开启", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            RegexValidateUtil.toSetting(MainActivity.this);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击后关闭对话框
                            dialog.cancel();
                        }
                    }).show();
        }

        // Only logs the "data" extra; it does not affect routing, which dealPushResponse has
        // already done.
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("data")) {
            KitLog.e(" extras:" + ((extras.containsKey("data")) ? extras.get("data").toString() : ""));

        }

        // Each callback only logs; the receiver is created on every start but registered below
        // only when readAgreement returns false.
        mobPushReceiver = new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage message) {
                KitLog.e(message.toString());
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage message) {
                KitLog.e(message.toString());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage message) {
                KitLog.e(message.toString());
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
                KitLog.e(s);
            }

            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {

            }
        };
        // Statistics start, notification clearing and receiver registration all depend on
        // readAgreement returning false.
        if (!UserInfoManager.getInstance().readAgreement()) {
            StatService.start(this);

            try {
                // Wrapped on its own so a failure to clear notifications still lets the receiver
                // be added.
                MobPush.clearAllNotification();
            }catch (Exception e){
                e.printStackTrace();
            }

            MobPush.addPushReceiver(mobPushReceiver);
        }
    }

    /**
     * Builds the tab screen and also resets the local table. If the asset database is absent it is
     * copied and the table created; otherwise dropTable then createTable runs. Because onNewIntent
     * can call this again, each rebuild repeats the drop-and-create step.
     */
    private void initView() {
        sharedPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
        service = new DataBaseService(this);
        AssetsUtil assetsUtil = new AssetsUtil(this, "maopu.db");
        if (!assetsUtil.isDataBaseExist()) {
            assetsUtil.copyDataBase();
            // A new service is made after the copy so it works on the database file that now
            // exists.
            service = new DataBaseService(this);
            service.createTable();
        } else{
            service.dropTable();
            service.createTable();
        }

        /*常用应用*/
        tab_layout1 = (RelativeLayout) findViewById(R.id.tab_layout1);
        tab_layout2 = (RelativeLayout) findViewById(R.id.tab_layout2);
        /*通讯录*/
        tab_layout3 = (RelativeLayout) findViewById(R.id.tab_layout3);
        /*我的*/
        tab_layout4 = (RelativeLayout) findViewById(R.id.tab_layout4);
        tab_layout5 = (RelativeLayout) findViewById(R.id.tab_layout5);

        tab_img1 = (ImageView) findViewById(R.id.tab_img1);
        tab_img2 = (ImageView) findViewById(R.id.tab_img2);
        tab_img3 = (ImageView) findViewById(R.id.tab_img3);
        tab_img4 = (ImageView) findViewById(R.id.tab_img4);
        tab_img5 = (ImageView) findViewById(R.id.tab_img5);

        tab_text1 = (TextView) findViewById(R.id.tab_text1);
        tab_text2 = (TextView) findViewById(R.id.tab_text2);
        tab_text3 = (TextView) findViewById(R.id.tab_text3);
        tab_text4 = (TextView) findViewById(R.id.tab_text4);
        tab_text5 = (TextView) findViewById(R.id.tab_text5);

        // The first two tabs host the same screen class; the third passes a flag of 0 to the phone
        // book screen.
        tabIntent1 = new Intent(this, NewIndexUI.class);
        tabIntent2 = new Intent(this, NewIndexUI.class);
        tabIntent3 = new Intent(this, PhoneBookUI.class).putExtra("flag", 0);
        tabIntent4 = new Intent(this, MyActivity.class);
        tabIntent5 = new Intent(this, FindListActivity.class);


        /**
         * 融云判断
         */
        if ("1".equals(sharedPreferences.getString("IsIM", "0"))) {
            tab_layout2.setVisibility(View.GONE);
        } else {
            tab_layout2.setVisibility(View.GONE);
        }

        // Must follow the intent assignments above, since buildTabSpec reads them as tab content.
        setupIntent();

        // With no "tabId" extra the first tab is selected and highlighted. With one, this block
        // sets no selection or bar styling, and "tabId" is not read anywhere here.
        if (getIntent().getStringExtra("tabId") == null) {
            mTabHost.setCurrentTabByTag("TAB1");
            tab_img1.setImageResource(R.drawable.sy_app_click);
            tab_img2.setImageResource(R.drawable.sy_msg);
            tab_img3.setImageResource(R.drawable.sy_phone_book);
            tab_img4.setImageResource(R.drawable.sy_personal);
            tab_img5.setImageResource(R.drawable.sy_found);
            tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
            tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
            tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
            tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
            tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
        }
        message();
    }


    public void message() {
    }




    /**
     * Must run after initView, which looks up the five bar layouts; calling it first would throw
     * NullPointerException on the null fields.
     */
    private void initData() {
        tab_layout1.setOnClickListener(this);
        tab_layout2.setOnClickListener(this);
        tab_layout3.setOnClickListener(this);
        tab_layout4.setOnClickListener(this);
        tab_layout5.setOnClickListener(this);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the down event of Back is taken, and returning true stops it reaching the tabs or
        // Activity, so Back never leaves directly.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setTitle("温馨提示")
                    .setMessage("您确定要退出吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The exit dialog cannot be cancelled by tapping outside it; only this
                            // button finishes the activity, and "取消" just lets the dialog close.
                            MainActivity.this.finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 点击后关闭对话框
                        }
                    }).show();

            return true;
        }
        // Every other key, and Back's up event, goes through normal dispatch.
        return super.dispatchKeyEvent(event);
    }


    /**
     * Assigns the static host first because buildTabSpec calls newTabSpec on mTabHost. The tags
     * "TAB1" to "TAB5" must match the ones passed to setCurrentTabByTag in initView and onClick.
     */
    private void setupIntent() {
        mTabHost = this.getTabHost();
        final TabHost tabHost = mTabHost;
        tabHost.addTab(buildTabSpec("TAB1", R.string.text_home,
                R.drawable.ic_launcher, tabIntent1));
        tabHost.addTab(buildTabSpec("TAB2", R.string.text_msg,
                R.drawable.ic_launcher, tabIntent2));
        tabHost.addTab(buildTabSpec("TAB3", R.string.text_phone_book,
                R.drawable.ic_launcher, tabIntent3));
        tabHost.addTab(buildTabSpec("TAB4", R.string.text_my,
                R.drawable.ic_launcher, tabIntent4));
        tabHost.addTab(buildTabSpec("TAB5", R.string.text_find,
                R.drawable.ic_launcher, tabIntent5));
    }

    /**
     * The indicator label and icon go to the TabHost's own indicator; the visible bar is drawn
     * separately by the tab_layout views.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                 final Intent content) {
        return mTabHost.newTabSpec(tag)
                .setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
    }

    protected String[] permissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };


    @Override
    protected void onResume() {
        super.onResume();

        /**
         * 统计时长
         */
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();

        /**
         * 统计时长
         */
        MobclickAgent.onPause(this);
    }

    /**
     * Each case selects the tab with the matching tag, gives the chosen bar its "_click" icon and
     * the top colour, and resets the other four to the plain icon and main text colour. For
     * example, tapping tab_layout3 shows TAB3, sy_phone_book_click and topcolor on text 3, and
     * defaults elsewhere.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tab_layout1:
                message();
                mTabHost.setCurrentTabByTag("TAB1");
                tab_img1.setImageResource(R.drawable.sy_app_click);
                tab_img2.setImageResource(R.drawable.sy_msg);
                tab_img3.setImageResource(R.drawable.sy_phone_book);
                tab_img4.setImageResource(R.drawable.sy_personal);
                tab_img5.setImageResource(R.drawable.sy_found);
                tab_text1.setTextColor(getResources().getColor(R.color.topcolor));
                tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
                break;

            case R.id.tab_layout2:
                // Clears the badge count to zero before the message tab is shown; no other tab
                // does this.
                RongImHelper.getInstance().huaweiSetMessageCount(this,0);
                message();
                mTabHost.setCurrentTabByTag("TAB2");
                tab_img1.setImageResource(R.drawable.sy_app);
                tab_img2.setImageResource(R.drawable.sy_msg_click);
                tab_img3.setImageResource(R.drawable.sy_phone_book);
                tab_img4.setImageResource(R.drawable.sy_personal);
                tab_img5.setImageResource(R.drawable.sy_found);
                tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text2.setTextColor(getResources().getColor(R.color.topcolor));
                tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
                break;

            case R.id.tab_layout3:

                message();
                mTabHost.setCurrentTabByTag("TAB3");
                tab_img1.setImageResource(R.drawable.sy_app);
                tab_img2.setImageResource(R.drawable.sy_msg);
                tab_img3.setImageResource(R.drawable.sy_phone_book_click);
                tab_img4.setImageResource(R.drawable.sy_personal);
                tab_img5.setImageResource(R.drawable.sy_found);
                tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text3.setTextColor(getResources().getColor(R.color.topcolor));
                tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
                break;

            case R.id.tab_layout4:
                message();
                mTabHost.setCurrentTabByTag("TAB4");
                tab_img1.setImageResource(R.drawable.sy_app);
                tab_img2.setImageResource(R.drawable.sy_msg);
                tab_img3.setImageResource(R.drawable.sy_phone_book);
                tab_img4.setImageResource(R.drawable.sy_personal_click);
                tab_img5.setImageResource(R.drawable.sy_found);
                tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text4.setTextColor(getResources().getColor(R.color.topcolor));
                tab_text5.setTextColor(getResources().getColor(R.color.main_text_color));
                break;
            case R.id.tab_layout5:
                message();
                mTabHost.setCurrentTabByTag("TAB5");
                tab_img1.setImageResource(R.drawable.sy_app);
                tab_img2.setImageResource(R.drawable.sy_msg);
                tab_img3.setImageResource(R.drawable.sy_phone_book);
                tab_img4.setImageResource(R.drawable.sy_personal);
                tab_img5.setImageResource(R.drawable.sy_found_click);

                tab_text1.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text2.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text3.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text4.setTextColor(getResources().getColor(R.color.main_text_color));
                tab_text5.setTextColor(getResources().getColor(R.color.topcolor));
                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's registrations: the screen-state receiver and, if it was created, the
        // push receiver.
        super.onDestroy();

        if (mOnepxReceiver != null) {
            unregisterReceiver(mOnepxReceiver);
        }

        if (null != mobPushReceiver) {
            MobPush.removePushReceiver(mobPushReceiver);
        }

        // Compared with this so a newer MainActivity that has already set the static field does
        // not lose it when an older one is destroyed.
        if (mainActivity == this) {
            mainActivity = null;
        }

    }


    MobPushReceiver mobPushReceiver;

    /**
     * Reads the post-notification app-op by reflection, because checkOpNoThrow and
     * OP_POST_NOTIFICATION are not in the public API. The field is static, so the argument passed
     * to get is ignored. The op's mode is compared with MODE_ALLOWED; an exception leads to true.
     */
    private boolean isNotificationEnabled(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;
            Class<?> appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                        String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
                int value = (int) opPostNotificationValue.get(Integer.class);
                return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Builds an intent to the system details page for this package; FLAG_ACTIVITY_NEW_TASK lets it
     * start from any context.
     */
    private void toSetting() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Lollipop and later take the public details action with a package URI.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // KitKat and earlier name the settings component directly and pass the package as an
            // extra.
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * Maps a push app name to a screen class; names are tested in order and the first match wins.
     * Only when no name matches and weburl is not empty does it open the content screen with a
     * built address. Any exception, including a null user field, is caught and logged, so no
     * screen opens.
     */
    private void toPushActivity(String appname, String weburl) {
        try {

            Class<?> class1 = null;
            // only the plain web link case carries a url
            String url = "";

            if (RegexValidateUtil.isEquals("News", appname)) {
                class1 = NewsActivity.class;
            } else if (RegexValidateUtil.isEquals("Document", appname)) {
                class1 = MainDocumentUI.class;
            } else if (RegexValidateUtil.isEquals("Mail", appname)) {
                class1 = EmailBoxActivity.class;
            } else if (RegexValidateUtil.isEquals("BBS", appname)) {
                class1 = BBSActivity.class;
            } else if (RegexValidateUtil.isEquals("Wage", appname)) {
                class1 = WageActivity.class;
            } else if (RegexValidateUtil.isEquals("Code", appname)) {
                class1 = CaptureActivity.class;
            } else if (RegexValidateUtil.isEquals("addApp", appname)) {
                class1 = AppCenterUI.class;
            } else if (RegexValidateUtil.isEquals("AtteOut", appname)) {
                class1 = OutRegisterActivity.class;
            } else if (RegexValidateUtil.isEquals("AtteClock", appname)) {
                class1 = AtteClockUI.class;
            } else if (RegexValidateUtil.isEquals("Rules", appname)) {
                class1 = RulesActivity.class;
            } else if (RegexValidateUtil.isEquals("Task", appname)) {
                class1 = TaskActivity.class;
            } else if (RegexValidateUtil.isEquals("Report", appname)) {
                class1 = WorkLogActivity.class;
            } else if (RegexValidateUtil.isEquals("Folder", appname)) {
                class1 = MainNetdiskActivity.class;
            } else if (RegexValidateUtil.isEquals("GovDocument", appname)) {
                class1 = MainGvoDocumentUI.class;
            } else if (RegexValidateUtil.isEquals("UsedCar", appname)) {
                class1 = CarManageActivity.class;
            } else if (RegexValidateUtil.isEquals("testabc", appname)) {
                class1 = ContentActivity.class;
            } else if (RegexValidateUtil.isEquals("AgentAttend", appname)) {
                class1 = AttendClockUI.class;
            } else if (!RegexValidateUtil.isNull(weburl)) {
                class1 = ContentActivity.class;
                // The query string is joined according to whether the result of isHttp already has
                // "?". For example, a result ending in "page?id=7" gets "&" and then the
                // parameters, while one ending in "page" gets "?".
                url = RegexValidateUtil.isHttp(weburl);
                if (url.contains("?")) {
                    url += "&";
                } else {
                    url += "?";
                }
                // Adds the signed-in user's name, mobile, id, sign key and enterprise code so the
                // web page can identify the user.
                url += "username=" + UserInfoManager.getInstance().userName() + "&mobile=" + UserInfoManager.getInstance().mobile() + "&userid=" + UserInfoManager.getInstance().userId() + "&Key=" + UserInfoManager.getInstance().signKey() + "&typeVer=1&appVer=336&EnteCode=" + UserInfoManager.getInstance().enteCode();


            }


            // Every route starts through KitIntent with an empty title, type 1 and request code
            // 1002; named screens get an empty url, and only the web case passes the built one.
            KitIntent.get(this).put("title", "").put("url", url).put("type", 1).activity(class1, 1002);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
