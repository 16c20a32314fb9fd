/*
 * Drives the home screen and the screens it leads to under Robolectric against a stubbed server,
 * checking views, started intents, toasts, dialogs and stored data. Most tests call loggedIn first
 * and queue JSON replies with server.reply before starting an activity, because the screen sends
 * its requests while it starts. request then picks out the matching call so its parameters can be
 * read. The home helper bundles this for the app grid, banner and version replies. Started
 * activities are only recorded and read one at a time with nextStarted, so a test starts the
 * target itself when it needs to look inside it.
 */
package com.dorroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.abs.kit.KitSystem;
import com.dorroro.UserInfoManager;
import com.dorroro.bean.AccountBean;
import com.dorroro.bean.MaopAppBean;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.db.MaopAppBeanManager;
import com.dorroro.dialog.SelfHintDialog;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.MainActivity;
import com.pelsano.activity.activity.MyActivity;
import com.pelsano.activity.email.EmailBoxActivity;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.activity.sliding.AbSlidingPlayView;
import com.pelsano.activity.utils.FileUtil;
import com.pelsano.activity.wcdj.ViewPagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/** The home tab, what its grid opens, saved accounts, updates, push, attachments and pictures. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends OaTestSupport {

    /**
     * Five apps. Mail has badge 3 and News badge 12. Expense is an H5 app whose WebUrl begins with
     * ${server}, which the grid test expects back as server.url() followed by h5/expense. Code
     * opens the scanner. Wage has IsDefault 0, so it is stored but left off the home grid until
     * the app centre adds it.
     */
    private static final String APPS = "{\"Status\":1,\"Data\":["
            + "{\"AppName\":\"内部邮箱\",\"AppEn\":\"Mail\",\"Orders\":\"1\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"3\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"新闻\",\"AppEn\":\"News\",\"Orders\":\"2\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"12\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"报销\",\"AppEn\":\"Expense\",\"Orders\":\"3\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"1\",\"WebUrl\":\"${server}/h5/expense\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"扫一扫\",\"AppEn\":\"Code\",\"Orders\":\"4\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"工资查询\",\"AppEn\":\"Wage\",\"Orders\":\"5\",\"IsDefault\":\"0\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"}]}";

    @Override
    protected void loggedIn() {
        // The parent sets up the session first; the user name set after it is what H5 links later
        // carry as the username parameter.
        super.loggedIn();
        UserInfoManager.getInstance().userName("zhangsan");
    }

    /**
     * The replies must be queued before start, since the screen asks for them while it is created.
     * Only Application and FocusPic are awaited. The AppVersion reply has code 336, the same as
     * the installed version the update test sees sent, so no update dialog gets in the way.
     */
    private NewIndexUI home() {
        loggedIn();
        server.reply("Application", APPS);
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[{\"mobilePic\":\"/upload/b1.png\"},{\"mobilePic\":\"/upload/b2.png\"}]}");
        server.reply("AppVersion", "{\"Status\":1,\"VersionCode\":336,\"VersionName\":\"3.3.6\",\"DownloadUrl\":\"\"}");
        NewIndexUI ui = start(NewIndexUI.class);
        request("Application");
        request("FocusPic");
        return ui;
    }

    private static void clickTile(NewIndexUI ui, String name) {
        GridView g = grid(ui);
        View v = tile(ui, name);
        // The position is found from the tile itself, and it is passed as both position and id, so
        // the grid's listener sees the same item a real tap would.
        int pos = g.getPositionForView(v);
        g.performItemClick(v, pos, pos);
    }

    private static void pullDown(View v) {
        // Builds one finger gesture at x 100 that goes down at y 10, moves through 300 to 900 over
        // 150 ms and lifts. The intermediate move gives the refresh layout a drag in progress, and
        // the tests expect this travel to trigger a reload.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 900, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    @Test
    public void homeGridShowsServerAppsWithBadgesAndBannerAndPullReloads() {
        // The request carries the session's user id 7 and key k7. Mail's badge 3 shows as a number
        // while News's 12 comes back as N. The count of 5 is the four IsDefault apps plus the add
        // tile. All five apps are still saved under the current request URL, and the two banner
        // paths are cached under maopBanner plus that URL.
        NewIndexUI ui = home();
        assertEquals("7", server.last("Application").param("UserId"));
        assertEquals("k7", server.last("Application").param("Key"));
        assertEquals("1", server.last("Application").param("typeVer"));
        String shown = texts(grid(ui));
        assertTrue(shown, shown.contains("内部邮箱 | 3 | "));
        assertTrue(shown, shown.contains("新闻 | N | "));
        assertTrue(shown, shown.contains("添加应用"));
        assertFalse(shown, shown.contains("工资查询"));
        assertEquals(5, grid(ui).getAdapter().getCount());
        assertEquals(5, MaopAppBeanManager.getInstance().query(MaopAppBean.APP_STATUS + "=?",
                new String[]{UserInfoManager.getInstance().requestUrl()}).size());
        AbSlidingPlayView banner = ui.findViewById(R.id.mAbSlidingPlayView);
        assertEquals(2, ((android.support.v4.view.ViewPager) banner.getChildAt(0)).getAdapter().getCount());
        assertTrue(KitSystem.getString("maopBanner" + UserInfoManager.getInstance().requestUrl(), "").contains("b2.png"));

        // A changed reply is queued and the request count recorded before the gesture, so the wait
        // only passes once a new request has gone out and the redrawn Mail badge reads 5.
        server.reply("Application", APPS.replace("\"Num\":\"3\"", "\"Num\":\"5\""));
        int before = server.requests().size();
        pullDown(ui.findViewById(R.id.refresh_root));
        waitFor(() -> server.requests().size() > before && texts(grid(ui)).contains("内部邮箱 | 5 | "));
    }

    @Test
    public void gridItemOpensItsScreenAndH5AppOpensWebUrlWithParameters() {
        NewIndexUI ui = home();
        clickTile(ui, "内部邮箱");
        assertEquals(EmailBoxActivity.class.getName(), nextStarted().getComponent().getClassName());

        clickTile(ui, "报销");
        Intent web = nextStarted();
        assertEquals(ContentActivity.class.getName(), web.getComponent().getClassName());
        // The WebUrl gets the session as query parameters: user name, an empty mobile, user id,
        // key, typeVer, appVer and enterprise code. From the grid, appVer is -1.
        String expected = server.url() + "h5/expense?username=zhangsan&mobile=&userid=7&Key=k7&typeVer=1&appVer=-1&EnteCode=E1";
        assertEquals(expected, web.getStringExtra("url"));
        // Starting the content screen with the same intent shows that its WebView loads exactly
        // the URL the grid built.
        ContentActivity page = start(ContentActivity.class, web);
        WebView wv = page.findViewById(R.id.webView);
        assertEquals(web.getStringExtra("url"), shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void appCentreAddsAnAppToTheHomePage() {
        NewIndexUI ui = home();
        clickTile(ui, "添加应用");
        // The centre is started for a result, which the home screen later uses to reload.
        Intent toCentre = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(AppCenterUI.class.getName(), toCentre.getComponent().getClassName());
        AppCenterUI centre = start(AppCenterUI.class, toCentre);
        ListView list = centre.findViewById(R.id.listview);
        // All five apps are listed. Only Wage, which is not yet on the home page, has an enabled
        // add button; the loop checks that every other row's button is disabled.
        assertEquals(5, list.getAdapter().getCount());
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = list.getAdapter().getView(i, null, list);
            if ("工资查询".equals(((TextView) r.findViewById(R.id.text_item)).getText().toString())) row = r;
            else assertFalse(r.findViewById(R.id.btn_open).isEnabled());
        }
        Button add = row.findViewById(R.id.btn_open);
        assertTrue(add.isEnabled());
        add.performClick();
        // Adding answers with result code 502, closes the centre and sets Wage's stored IsDefault
        // to 1 before the home screen hears of it.
        assertEquals(502, shadowOf(centre).getResultCode());
        assertTrue(centre.isFinishing());
        assertEquals("1", MaopAppBeanManager.getInstance().queryOne(MaopAppBean.APP_EN + "=?", new String[]{"Wage"}).IsDefault);

        // Handing the 502 result back makes the home screen ask for the app list again and rebuild
        // the grid, which now includes Wage.
        shadowOf(ui).receiveResult(toCentre, 502, null);
        request("Application");
        assertTrue(texts(grid(ui)).contains("工资查询"));
    }

    @Test
    public void longPressThenMinusRemovesAnAppFromTheHomePage() {
        NewIndexUI ui = home();
        GridView g = grid(ui);
        View mail = tile(ui, "内部邮箱");
        // A long press puts the grid into edit mode. The tile is looked up again afterwards
        // because the adapter rebinds its views.
        g.getOnItemLongClickListener().onItemLongClick(g, mail, 0, 0);
        mail = tile(ui, "内部邮箱");
        // The minus badge shows on real apps but not on the add tile. Tapping it drops Mail from
        // the grid and stores IsDefault 0.
        assertEquals(View.VISIBLE, mail.findViewById(R.id.jian).getVisibility());
        assertEquals(View.GONE, tile(ui, "添加应用").findViewById(R.id.jian).getVisibility());
        mail.findViewById(R.id.jian).performClick();
        assertNull(tile(ui, "内部邮箱"));
        assertEquals("0", MaopAppBeanManager.getInstance().queryOne(MaopAppBean.APP_EN + "=?", new String[]{"Mail"}).IsDefault);
        // the server's next list keeps the user's choice
        pullDown(ui.findViewById(R.id.refresh_root));
        int before = server.requests().size();
        waitFor(() -> server.requests().size() > before);
        // The fresh reply still marks Mail as default; settling lets it be applied before checking
        // that the stored choice wins.
        settle();
        assertNull(tile(ui, "内部邮箱"));
    }

    @Test
    public void scanFromTheGridOpensTheScannerAndReloadsOnItsResult() {
        NewIndexUI ui = home();
        clickTile(ui, "扫一扫");
        org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is started for a result with request code 1002.
        assertEquals(1002, scan.requestCode);
        int before = server.requests().size();
        // Handing back result code 1 with a scanned URL makes the home screen send a new request,
        // and the last one sent is Application.
        shadowOf(ui).receiveResult(scan.intent, 1, new Intent().putExtra("result", "http://x.example/?a=1&b=2"));
        waitFor(() -> server.requests().size() > before);
        assertEquals("Application", server.requests().get(server.requests().size() - 1).method);
    }

    @Test
    public void switchToAnotherSavedAccountAndDeleteOneByLongPress() {
        // Both saved accounts point at the stub, the server URL with its trailing slash removed.
        // The first matches the session (user 7, key k7, code E1) and has an empty group name. The
        // second sits under /b with user 8, key k8 and a group name.
        String site = server.url().substring(0, server.url().length() - 1);
        MaopAccountManager.getInstance().insertAccount(new AccountBean("甲公司", site, "E1", "7", "G1",
                "{\"SiteUrl\":\"" + site + "\",\"UserId\":\"7\",\"Key\":\"k7\",\"EnteCode\":\"E1\",\"GroupName\":\"\"}"));
        MaopAccountManager.getInstance().insertAccount(new AccountBean("乙公司", site + "/b", "E2", "8", "G2",
                "{\"SiteUrl\":\"" + site + "/b\",\"UserId\":\"8\",\"Key\":\"k8\",\"EnteCode\":\"E2\",\"GroupName\":\"销售部\",\"RealName\":\"李四\"}"));
        NewIndexUI ui = home();
        View homeBtn = ui.findViewById(R.id.home_btn);
        assertEquals(View.VISIBLE, homeBtn.getVisibility());
        homeBtn.performClick();
        RecyclerView rv = popupRecycler();
        // A row shows the company alone when the group name is empty, otherwise the group followed
        // by the company in brackets.
        assertEquals("甲公司 | 销售部(乙公司) | ", texts(rv));

        // Picking the current account only shows a toast saying it is already in use.
        rv.getChildAt(0).performClick();
        assertEquals("已是当前账户，无需切换", ShadowToast.getTextOfLatestToast());

        homeBtn.performClick();
        rv = popupRecycler();
        // Picking the other account restarts the main screen with extra:id reMain. It also
        // rewrites the stored user id, the network address (the site URL plus /api/APP2.0.aspx?)
        // and the signing key from that account's JSON.
        rv.getChildAt(1).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("reMain", main.getStringExtra("extra:id"));
        assertEquals("8", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("UserId", ""));
        assertEquals(site + "/b/api/APP2.0.aspx?", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("networkAddr", ""));
        assertEquals("k8", UserInfoManager.getInstance().signKey());

        homeBtn.performClick();
        rv = popupRecycler();
        // A long press asks for confirmation, and yes deletes only that account from the database.
        rv.getChildAt(0).performLongClick();
        SelfHintDialog ask = (SelfHintDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("你确定要删除此账号吗？"));
        ask.findViewById(R.id.self_hint_yes).performClick();
        List<AccountBean> left = MaopAccountManager.getInstance().queryAll();
        assertEquals(1, left.size());
        assertEquals("乙公司", left.get(0).getCompanyName());
    }

    private RecyclerView popupRecycler() {
        // The account list lives in the latest popup window the app has shown.
        android.widget.PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        RecyclerView rv = pop.getContentView().findViewById(R.id.user_rv);
        // A RecyclerView creates no child rows until it is measured and laid out, so it is given a
        // 1080-wide, at most 2000-high frame first. Without it getChildAt would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv;
    }

    @Test
    public void homeStartOffersANewVersionAndMyPageSaysWhenCurrent() {
        loggedIn();
        server.reply("Application", APPS);
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[]}");
        server.reply("AppVersion", "{\"Status\":1,\"VersionCode\":340,\"VersionName\":\"3.4.0\",\"DownloadUrl\":\"${server}/appdown/oa.apk\"}");
        NewIndexUI ui = start(NewIndexUI.class);
        // The check sends the installed version 336. The reply's 340 is higher, so a dialog offers
        // version 3.4.0.
        assertEquals("336", request("AppVersion").param("appVer"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains("3.4.0"));
        // Accepting the update opens the download URL with ACTION_VIEW instead of downloading
        // in-app.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent down = nextStarted();
        assertEquals(Intent.ACTION_VIEW, down.getAction());
        assertEquals(server.url() + "appdown/oa.apk", down.getDataString());

        // When the reply's version matches the installed one, the check started from the My page
        // row shows an already-latest toast.
        server.reply("AppVersion", "{\"Status\":1,\"VersionCode\":336,\"VersionName\":\"3.3.6\",\"DownloadUrl\":\"\"}");
        server.reply("paramset", "{\"Status\":1,\"data\":{}}");
        MyActivity my = start(MyActivity.class);
        my.findViewById(R.id.layout4).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushExtrasOpenTheNamedFunction() {
        loggedIn();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("appname", "Mail");
        Intent push = new Intent().putExtra("msg", new MobPushNotifyMessage("新邮件", "你有一封新邮件", extras));
        // The push message travels as the msg extra and names its target in appname. The main
        // screen is built and set up with it, so it is handled during start-up.
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                org.robolectric.Robolectric.buildActivity(MainActivity.class, push.setClass(app, MainActivity.class)).setup();
        Intent opened = null;
        // Every started intent is drained because start-up may launch more than one screen. The
        // test only requires that the mail box is among them.
        for (Intent i; (i = nextStarted()) != null; ) {
            if (EmailBoxActivity.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName())) opened = i;
        }
        assertNotNull(opened);

        main.newIntent(new Intent().putExtra("weburl", "oa.example/notice?id=3"));
        Intent web = nextStarted();
        assertEquals(ContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://oa.example/notice?id=3&username=zhangsan&mobile=&userid=7&Key=k7&typeVer=1&appVer=336&EnteCode=E1",
                web.getStringExtra("url"));
    }

    @Test
    public void notificationsOffAsksToOpenTheAppSettings() {
        loggedIn();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The post-notification app op is set to ignored for this app's uid and package, so the
        // main screen finds notifications blocked when it starts.
        shadowOf(ops).setMode(11 /* OP_POST_NOTIFICATION */, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_IGNORED);
        MainActivity main = start(MainActivity.class);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请开启通知权限?", shadowOf(d).getMessage().toString());
        // Accepting opens the system page for this app's details, addressed by a package: URI.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = null;
        for (Intent i; (i = nextStarted()) != null; ) {
            if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(i.getAction())) settings = i;
        }
        assertNotNull(settings);
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }

    @Test
    public void downloadAnAttachmentShowsProgressAndOpensIt() throws Exception {
        loggedIn();
        StringBuilder body = new StringBuilder();
        // 300 lines of mixed text give a download of several kilobytes. Its UTF-8 byte length is
        // the expected size, because each Chinese character takes more than one byte.
        for (int i = 0; i < 300; i++) body.append("第").append(i).append("行 会议纪要\n");
        server.page("/upload/files/minutes.txt", body.toString());
        // OpenFileInOtherApp 1 is what lets the open-with-another-app button appear.
        server.reply("ParamSet", "{\"Status\":\"1\",\"data\":{\"OpenFileInOtherApp\":\"1\"}}");
        // Storage permissions are granted up front so the screen writes the file without asking.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String url = server.url() + "upload/files/minutes.txt";
        DownloadFileActivity d = start(DownloadFileActivity.class, new Intent().putExtra("url", url));
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        request("ParamSet");
        File file = new File(FileUtil.setMkdir(d), "minutes.txt");
        assertTrue(file.exists());
        int size = body.toString().getBytes("UTF-8").length;
        assertEquals(size, file.length());
        ProgressBar pb = d.findViewById(R.id.pb);
        // Both the progress bar's maximum and its final value equal the byte count, which is why
        // the label reads 100%.
        assertEquals(size, pb.getMax());
        assertEquals(size, pb.getProgress());
        assertEquals("已下载：100%", ((TextView) d.findViewById(R.id.bt)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.open_layout).getVisibility());
        assertEquals("minutes.txt", ((TextView) d.findViewById(R.id.textfile)).getText().toString());

        d.findViewById(R.id.open).performClick();
        // Without the in-app reader, open fails with a toast saying the document service failed
        // and reveals the other-app button.
        assertEquals("腾讯文档解析服务异常，请用其它方式打开", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, d.findViewById(R.id.other_open).getVisibility());
        // the file leaves the app as a content Uri of the app's FileProvider (a file:// Uri would be refused)
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure().penaltyDeath().build());
        d.findViewById(R.id.other_open).performClick();
        // The strict policy is put back to LAX at once, so later steps are not killed by it.
        StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals("com.pelsano.activity.FileProvider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/maop/minutes.txt"));
        // The viewer gets read access to the content URI through the grant flag, and the type
        // comes from the txt extension.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("text/plain", view.getType());

        // where the X5 core has loaded, "open" hands the file to the in-app reader (the reader itself,
        // TbsReaderView, refuses to run without the core: "Current SDK not support TbsReaderView")
        com.pelsano.activity.activity.DataApplication.getInstance().isUseX5 = true;
        d.findViewById(R.id.open).performClick();
        Intent reader = nextStarted();
        assertEquals(com.pelsano.activity.activity.OnlineLookFileUI.class.getName(), reader.getComponent().getClassName());
        // The reader gets the downloaded file's absolute path, not a URI.
        assertEquals(file.getAbsolutePath(), reader.getStringExtra("path"));
    }

    @Test
    public void viewPicturesAndSaveTheShownOne() {
        loggedIn();
        // The camera folder is created first so the saved picture has a place to go and can be
        // counted.
        File camera = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        // urls is a comma-separated list of paths, and img image2 opens the viewer on the second
        // of the three, hence 2/3.
        ViewPagerActivity v = start(ViewPagerActivity.class, new Intent()
                .putExtra("urls", "/upload/p1.png,/upload/p2.png,/upload/p3.png").putExtra("img", "image2"));
        assertEquals("2/3", ((TextView) v.findViewById(R.id.number)).getText().toString());
        ((android.support.v4.view.ViewPager) v.findViewById(R.id.view_pager)).setCurrentItem(2);
        assertEquals("3/3", ((TextView) v.findViewById(R.id.number)).getText().toString());
        // Save downloads only the picture on show: the last request is for p3. It writes one
        // non-empty file into the camera folder and broadcasts a media scan for that file's path.
        v.findViewById(R.id.save).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("/upload/p3.png", server.requests().get(server.requests().size() - 1).path);
        assertEquals(1, camera.listFiles().length);
        assertTrue(camera.listFiles()[0].length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(camera.listFiles()[0].getPath(), scan.getData().getPath());
    }

    // when the server fails: the stored apps and the cached banner stay
    @Test
    public void homePageKeepsStoredAppsAndCachedBannerWhenTheServerFails() {
        home();
        // The first load cached the banner with the full image URL, the image base plus the
        // relative path.
        String cached = KitSystem.getString("maopBanner" + UserInfoManager.getInstance().requestUrl(), "");
        assertTrue(cached, cached.contains(UserInfoManager.getInstance().imageUrl() + "/upload/b1.png"));

        // Status 0 replies stand for a failed load of both the app list and the banner.
        server.reply("Application", "{\"Status\":0,\"Message\":\"服务忙\"}");
        server.reply("FocusPic", "{\"Status\":0,\"Message\":\"服务忙\"}");
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("SiteName", "甲公司").commit();
        NewIndexUI again = start(NewIndexUI.class);
        request("Application");
        request("FocusPic");
        // The title comes from the stored site name. The grid is rebuilt from the saved apps with
        // Mail's badge of 3, and the banner from the cache still has two pages.
        assertEquals("甲公司", ((TextView) again.findViewById(R.id.head_title)).getText().toString());
        assertTrue(texts(grid(again)).contains("内部邮箱 | 3 | "));
        AbSlidingPlayView banner = again.findViewById(R.id.mAbSlidingPlayView);
        assertEquals(2, ((android.support.v4.view.ViewPager) banner.getChildAt(0)).getAdapter().getCount());
    }

    // the start-up check stays quiet, the asked-for check reports
    @Test
    public void updateCheckIsQuietOnHomeStartButReportsWhenAsked() {
        loggedIn();
        server.reply("Application", APPS);
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[]}");
        // Status 0 with a message means there is nothing to install; at start-up this produces
        // neither a dialog nor a toast.
        server.reply("AppVersion", "{\"Status\":0,\"Message\":\"未配置新版本\"}");
        start(NewIndexUI.class);
        request("AppVersion");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getTextOfLatestToast());

        server.reply("paramset", "{\"Status\":1,\"data\":{}}");
        MyActivity my = start(MyActivity.class);
        // The same answer, when asked for from the My page row, shows the server's message as a
        // toast.
        my.findViewById(R.id.layout4).performClick();
        waitFor(() -> "未配置新版本".equals(ShadowToast.getTextOfLatestToast()));

        // Pointing the network address at port 1 on the loopback address, which the test expects
        // to be unreachable, turns the next check into a failed request and a check-failed toast.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("networkAddr", "http://127.0.0.1:1/api/APP2.0.aspx?").commit();
        my.findViewById(R.id.layout4).performClick();
        waitFor(() -> "检查更新失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    // a push naming no known function and carrying no link opens nothing
    @Test
    public void pushWithoutAKnownFunctionOrLinkOpensNothing() {
        loggedIn();
        HashMap<String, String> extras = new HashMap<>();
        extras.put("appname", "Unknown");
        // An appname the main screen does not know, with no weburl extra, leads to no screen being
        // started.
        start(MainActivity.class, new Intent().putExtra("msg", new MobPushNotifyMessage("t", "c", extras)));
        assertNull(nextStarted());
    }

    // a failed download leaves no file; a file already there is opened without downloading
    @Test
    public void failedDownloadLeavesNoFileAndAnExistingFileIsReused() throws Exception {
        loggedIn();
        // OpenFileInOtherApp 0 keeps the other-app button hidden in the second half.
        server.reply("ParamSet", "{\"Status\":\"1\",\"data\":{\"OpenFileInOtherApp\":\"0\"}}");
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same unreachable address makes the download fail. The screen shows a download error
        // toast, leaves no partial file behind and keeps the open buttons hidden.
        DownloadFileActivity d = start(DownloadFileActivity.class, new Intent().putExtra("url", "http://127.0.0.1:1/upload/gone.doc"));
        waitFor(() -> "下载出错".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(FileUtil.setMkdir(d), "gone.doc").exists());
        assertEquals(View.GONE, d.findViewById(R.id.open_layout).getVisibility());

        // A three-byte file already in the download folder under the URL's file name counts as
        // downloaded.
        File kept = new File(FileUtil.setMkdir(d), "kept.doc");
        java.nio.file.Files.write(kept.toPath(), "old".getBytes());
        DownloadFileActivity again = start(DownloadFileActivity.class, new Intent().putExtra("url", server.url() + "upload/kept.doc"));
        request("ParamSet");
        // The open buttons appear at once, the file keeps its three bytes, and the stub never
        // receives a request for it.
        assertEquals(View.VISIBLE, again.findViewById(R.id.open_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.other_open).getVisibility());
        assertEquals(3, kept.length());
        for (com.pelsano.server.OaServerStub.Request r : server.requests()) assertFalse(r.path.endsWith("kept.doc"));
    }
}
