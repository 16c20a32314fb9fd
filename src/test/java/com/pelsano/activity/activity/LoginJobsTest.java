/*
 * Robolectric tests for getting into the app. They cover the splash screen choosing between a
 * session check and the login screen, the login form and its checks, the server-address setting,
 * QR-code login through a scanned camera frame, and the main screen's tabs. State is shared
 * through the "userinfo" SharedPreferences, the UserInfoManager singleton and MaopAccountManager's
 * account list. Tests seed these, queue server replies, act on views, and then check the requests
 * sent, the values stored and the next activity started. The login replies name user 9 with key
 * "k9", so a fresh login can be told apart from the session set up by loggedIn (user 7, key "k7").
 */
package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorroro.UserInfoManager;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.ui.NewIndexUI;
import com.dorroro.ui.PhoneBookUI;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.obsessive.CaptureActivity;
import com.pelsano.server.OaServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Splash, log in, server address, QR-code login and the main screen's tabs. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends OaTestSupport {

    /** A login / checkUser reply for user 9 of the server stand-in. */
    private static String loginReply(String status, String message) {
        // status is inserted without quotes, so "1" becomes the number 1; other tests pass Status
        // as a string. SiteUrl uses ${server}, so the stored addresses point back at this server.
        return "{\"Status\":" + status + ",\"Message\":\"" + message + "\",\"SiteUrl\":\"${server}\",\"Key\":\"k9\","
                + "\"UserId\":\"9\",\"SiteName\":\"测试单位\",\"EnteCode\":\"E9\",\"UserName\":\"lisi\",\"RealName\":\"李四\","
                + "\"GroupId\":\"G1\",\"GroupName\":\"一组\",\"DeptName\":\"办公室\",\"Duty\":\"主任\",\"Mobile\":\"13900000000\"}";
    }

    /**
     * The same preference file the app writes its session and addresses to.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    /**
     * server.url() ends with a slash; dropping that slash gives the site form that the app stores.
     */
    private String site() {
        return server.url().substring(0, server.url().length() - 1);
    }

    /**
     * A one-element array lets the lambda keep the intent it found, since a lambda cannot assign a
     * local variable. The lambda polls nextStarted until it returns one.
     */
    private Intent waitForNextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * Also ticks the agreement box; without it login stops at the agreement warning.
     */
    private void logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    // ---- splash

    @Test
    public void splashWithSavedSessionChecksUserStoresReplyAndOpensMain() {
        // Gives a session with user 7 and key "k7", which the check below must send.
        loggedIn();
        // The saved name and password are also sent with the session check.
        prefs().edit().putString("userName", "zhangsan").putString("passWord", "pw1").commit();
        server.reply("checkUser", loginReply("1", "ok"));
        server.reply("GeTui", "{\"Status\":1}");
        start(WelcomeActivity.class);

        Intent next = waitForNextStarted();
        assertEquals(MainActivity.class.getName(), component(next));
        OaServerStub.Request check = server.last("checkUser");
        // POST keeps the saved password in the body rather than in the URL.
        assertEquals("POST", check.httpMethod); // the saved password goes in the body, not the URL
        assertEquals("7", check.param("UserId"));
        assertEquals("k7", check.param("Key"));
        assertEquals("zhangsan", check.param("username"));
        assertEquals("pw1", check.param("pwd"));
        // After the check, the reply's user data replaces the stored session.
        assertEquals("李四", prefs().getString("RealName", ""));
        assertEquals("k9", UserInfoManager.getInstance().signKey());
        // networkAddr is built from SiteUrl plus "/api/APP2.0.aspx?".
        assertEquals(site() + "/api/APP2.0.aspx?", prefs().getString("networkAddr", ""));
        // The site is also recorded in the account list.
        assertTrue(MaopAccountManager.getInstance().queryAll().stream().anyMatch(a -> site().equals(a.getUrl())));
    }

    @Test
    public void splashWithoutSessionOpensLoginWithTheSavedAccount() {
        // Saved credentials without a session lead to the login screen, with the credentials
        // carried as extras and no checkUser request.
        prefs().edit().putString("userName", "zhangsan").putString("passWord", "pw1").commit();
        start(WelcomeActivity.class);

        Intent next = waitForNextStarted();
        assertEquals(LoginActivity.class.getName(), component(next));
        assertEquals("zhangsan", next.getStringExtra("username"));
        assertEquals("pw1", next.getStringExtra("password"));
        assertNull(server.last("checkUser"));
    }

    @Test
    public void splashSendsToLoginWhenTheServerRejectsAndNoSessionKeysAreKept() {
        // Session keys are written here by hand instead of through loggedIn.
        prefs().edit().putString("userkey", "1").putString("UserId", "7").putString("Key", "old").commit();
        server.reply("checkUser", "{\"Status\":0,\"Message\":\"登录已失效\"}");
        start(WelcomeActivity.class);

        Intent next = waitForNextStarted();
        assertEquals(LoginActivity.class.getName(), component(next));
        assertNotNull(server.last("checkUser"));
    }

    // ---- log in

    @Test
    public void loginStoresTheSessionAndOpensMainWithItsTabs() {
        // The device's ANDROID_ID is what the IMEI parameter must carry.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        server.reply("login", loginReply("1", "登录成功"));
        server.reply("GeTui", "{\"Status\":1}");
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "lisi", "pw123");

        OaServerStub.Request sent = request("login");
        assertEquals("POST", sent.httpMethod);
        assertEquals("lisi", sent.param("username"));
        assertEquals("pw123", sent.param("pwd"));
        assertEquals("a1b2c3", sent.param("IMEI"));
        Intent next = waitForNextStarted();
        assertEquals(MainActivity.class.getName(), component(next));
        // A successful login closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("k9", prefs().getString("Key", ""));
        assertEquals("9", prefs().getString("UserId", ""));
        assertEquals("1", prefs().getString("userkey", ""));
        assertEquals("pw123", prefs().getString("passWord", ""));
        assertEquals("k9", UserInfoManager.getInstance().signKey());
        assertFalse(UserInfoManager.getInstance().readAgreement());
        // The push registration uses the new user id 9 from the reply.
        assertEquals("9", request("GeTui").param("userid"));

        // Starts the main screen with the same intent that login produced.
        MainActivity main = start(MainActivity.class, next);
        ShadowTabHost tabs = shadowOf(main.getTabHost());
        // TAB1 is the tab shown first, with NewIndexUI as its content.
        assertEquals("TAB1", main.getTabHost().getCurrentTabTag());
        assertEquals(NewIndexUI.class.getName(), component(shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent()));
    }

    @Test
    public void loginChecksTheFieldsAndTheAgreementBeforeAsking() {
        server.reply("login", loginReply("1", "登录成功"));
        LoginActivity login = start(LoginActivity.class);
        EditText user = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        CheckBox agreed = login.findViewById(R.id.checkbox);

        // The checks run in this order: user name, then password, then agreement. Each stops the
        // request until its field is fixed.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户名不能为空!", ShadowToast.getTextOfLatestToast());
        user.setText("lisi");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        password.setText("pw123");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请先阅读并同意服务协议和隐私政策", ShadowToast.getTextOfLatestToast());
        // The forgotten-password link only shows a message.
        login.findViewById(R.id.forget_pwd).performClick();
        assertEquals("请联系管理员重置密码", ShadowToast.getTextOfLatestToast());
        // Lets any pending work run, so a late login request would show up before the null check.
        settle();
        assertNull(server.last("login"));

        // explain2 opens the agreement page as a site-relative path.
        login.findViewById(R.id.explain2).performClick();
        Intent agreement = nextStarted();
        assertEquals(ContentActivity.class.getName(), component(agreement));
        assertEquals("/api/Html/About/agreement.html", agreement.getStringExtra("url"));
        settle();
        // explain1 ticks the box, which was never ticked before this point, and login then goes
        // ahead.
        login.findViewById(R.id.explain1).performClick();
        assertTrue(agreed.isChecked());
        login.findViewById(R.id.btn_login).performClick();
        assertNotNull(request("login"));
    }

    @Test
    public void rejectedLoginShowsTheServerMessageAndStays() {
        // The server's message is shown; the login screen stays open and no session is stored.
        server.reply("login", "{\"Status\":\"0\",\"Message\":\"用户名或密码错误\"}");
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "lisi", "wrong");

        request("login");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertFalse(login.isFinishing());
        assertEquals("", prefs().getString("userkey", ""));
    }

    @Test
    public void loginBeforeAnyServerAddressAsksForTheNetworkSetting() {
        // Clearing the preferences removes any server address. The label then asks for one, and
        // login is refused before any request.
        prefs().edit().clear().commit();
        LoginActivity login = start(LoginActivity.class);
        assertEquals("请设置网络地址", text(login, R.id.set));
        logIn(login, "lisi", "pw123");

        assertEquals("网络设置不能为空!", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("login"));
        assertNull(nextStarted());
    }

    // ---- server address

    @Test
    public void networkSettingsStoreTheAddressThatLoginThenUses() {
        // Removes only the address keys, leaving the rest of the preferences in place.
        prefs().edit().remove("networkAddr").remove("networkUrl").remove("imageServerUrl").commit();
        server.reply("login", loginReply("1", "登录成功"));
        LoginActivity login = start(LoginActivity.class);
        assertEquals("请设置网络地址", ((TextView) login.findViewById(R.id.set)).getText().toString());
        ((EditText) login.findViewById(R.id.username)).setText("lisi");
        login.findViewById(R.id.network_settings).performClick();
        Intent toSettings = nextStarted();
        assertEquals(NetWorkSetActivity.class.getName(), component(toSettings));

        NetWorkSetActivity settings = start(NetWorkSetActivity.class, toSettings);
        EditText address = settings.findViewById(R.id.set);
        assertEquals("http://", address.getText().toString());
        // typed with a space, a full-width full stop and colon, as a Chinese keyboard gives them
        address.setText(site().replaceFirst("\\.", "。").replaceFirst(":(\\d+)$", "：$1") + " ");
        settings.findViewById(R.id.btn_ok).performClick();

        // The stored address is the cleaned site plus "/api/APP2.0.aspx?", as after a login.
        assertEquals(site() + "/api/APP2.0.aspx?", prefs().getString("networkAddr", ""));
        // imageServerUrl holds the bare site.
        assertEquals(site(), prefs().getString("imageServerUrl", ""));
        // Saving closes the old login screen and starts a fresh one.
        assertTrue(login.isFinishing());
        Intent back = nextStarted();
        assertEquals(LoginActivity.class.getName(), component(back));
        assertEquals("lisi", back.getStringExtra("username"));

        LoginActivity again = start(LoginActivity.class, back);
        // The new login screen's label shows the saved site.
        assertEquals(site(), ((TextView) again.findViewById(R.id.set)).getText().toString());
        logIn(again, "lisi", "pw123");
        assertEquals("lisi", request("login").param("username"));
    }

    @Test
    public void networkSettingsRefuseAnEmptyOrIncompleteAddress() {
        prefs().edit().remove("networkAddr").remove("imageServerUrl").commit();
        NetWorkSetActivity settings = start(NetWorkSetActivity.class);
        EditText address = settings.findViewById(R.id.set);
        address.setText("");
        settings.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入网络地址", ShadowToast.getTextOfLatestToast());
        address.setText("http://");
        settings.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的网络地址", ShadowToast.getTextOfLatestToast());
        address.setText("oa.example.com");
        settings.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的网络地址", ShadowToast.getTextOfLatestToast());
        // Nothing is stored and the settings screen stays open.
        assertEquals("", prefs().getString("networkAddr", ""));
        assertFalse(settings.isFinishing());
    }

    // ---- QR-code login

    /** A camera preview frame (NV21) that shows the QR code of the text. */
    private static byte[] frameOf(String text, int size) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // An NV21 frame holds size·size luma bytes followed by half as many interleaved chroma
        // bytes. For size 240 that is 57600 + 28800 = 86400 bytes.
        byte[] nv21 = new byte[size * size * 3 / 2];
        // 128 is neutral chroma, so the frame has no colour; the luma bytes are overwritten below.
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // Black modules become luma 0 and white ones 255. BitMatrix.get takes (column,
                // row).
                nv21[y * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        return nv21;
    }

    @Test
    public void qrCodeLoginUsesTheScannedUrlAndOpensMain() throws Exception {
        server.reply("loginAPPScan", loginReply("1", "扫码登录成功"));
        server.reply("GeTui", "{\"Status\":1}");
        LoginActivity login = start(LoginActivity.class);
        // Opens the QR login screen, which is then started from the intent that login sent.
        login.findViewById(R.id.qrCodeLogin).performClick();
        QrCodeLoginActivity qr = start(QrCodeLoginActivity.class, nextStarted());
        qr.findViewById(R.id.qr_code).performClick();
        // The scan button starts CaptureActivity for a result.
        ShadowActivity.IntentForResult scan = shadowOf(qr).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), component(scan.intent));

        // the scanner reads the code from a camera frame and hands its text back
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CaptureActivity capture = start(CaptureActivity.class, scan.intent);
        // The scanned text is a full server URL carrying the method and the one-time code.
        String code = server.url() + "api/APP2.0.aspx?method=loginAPPScan&code=qr1";
        Camera camera = Camera.open();
        Camera.Parameters p = camera.getParameters();
        // The preview size matches the frame built below, so the 240×240 frame is read with the
        // right width and height.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);
        // Passes the frame straight to the preview callback, as the camera would.
        capture.onPreviewFrame(frameOf(code, 240), camera);
        waitFor(capture::isFinishing);
        // The scanner returns result code 1, with the decoded text in the "result" extra.
        assertEquals(1, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(code, result.getStringExtra("result"));

        // Hands the scanner's result back to the QR screen, as Android would on return.
        shadowOf(qr).receiveResult(scan.intent, 1, result);
        OaServerStub.Request sent = request("loginAPPScan");
        // The code is taken from the scanned URL's query and sent with typeVer "1".
        assertEquals("qr1", sent.param("code"));
        assertEquals("1", sent.param("typeVer"));
        assertEquals(MainActivity.class.getName(), component(waitForNextStarted()));
        assertEquals("扫码登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals("lisi", prefs().getString("userName", ""));
        // A scan login has no password, so passWord is left empty while userName comes from the
        // reply.
        assertEquals("", prefs().getString("passWord", ""));
        assertEquals("k9", UserInfoManager.getInstance().signKey());
        // Both the login screen and the QR screen close.
        assertTrue(login.isFinishing());
        assertTrue(qr.isFinishing());
    }

    @Test
    public void rejectedQrCodeLoginShowsTheServerMessage() {
        server.reply("loginAPPScan", "{\"Status\":0,\"Message\":\"二维码已过期\"}");
        start(LoginActivity.class);
        // The QR screen is started directly instead of from the login screen's button.
        QrCodeLoginActivity qr = start(QrCodeLoginActivity.class);
        qr.findViewById(R.id.qr_code).performClick();
        assertEquals(CaptureActivity.class.getName(), component(nextStarted()));
        // A hand-made result with an expired code stands in for a scan.
        shadowOf(qr).receiveResult(shadowOf(qr).getNextStartedActivityForResult().intent, 1,
                new Intent().putExtra("result", server.url() + "api/APP2.0.aspx?method=loginAPPScan&code=old"));
        request("loginAPPScan");
        assertEquals("二维码已过期", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        // After the rejection nothing new starts and the QR screen stays open.
        assertFalse(qr.isFinishing());
    }

    // ---- the main screen's tabs

    @Test
    public void mainScreenTabsEachOpenTheirScreen() {
        // The tab screens ask the server for data, so a session is needed.
        loggedIn();
        MainActivity main = start(MainActivity.class);
        TabHost host = main.getTabHost();
        ShadowTabHost tabs = shadowOf(host);
        // The three arrays pair up by index: each layout, the tag it selects and the screen class
        // that tab shows.
        int[] layouts = {R.id.tab_layout1, R.id.tab_layout3, R.id.tab_layout4, R.id.tab_layout5};
        String[] tags = {"TAB1", "TAB3", "TAB4", "TAB5"};
        Class<?>[] screens = {NewIndexUI.class, PhoneBookUI.class, MyActivity.class, FindListActivity.class};
        for (int i = 0; i < layouts.length; i++) {
            main.findViewById(layouts[i]).performClick();
            assertEquals(tags[i], host.getCurrentTabTag());
            Intent content = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
            assertEquals(screens[i].getName(), component(content));
        }
        // The phone book tab's intent carries flag 0; -1 would mean the extra is missing.
        assertEquals(0, shadowOf(tabs.getSpecByTag("TAB3")).getContentAsIntent().getIntExtra("flag", -1));

        // each tab's screen starts from its intent and asks the server for its first page
        server.reply("Application", "{\"Status\":1,\"Data\":[]}");
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[]}");
        server.reply("AppVersion", "{\"Status\":\"1\",\"VersionCode\":0}");
        server.reply("PhoneBook", "{\"Status\":1,\"Data\":[]}");
        server.reply("paramset", "{\"Status\":1,\"data\":{}}");
        server.reply("newstap", "{\"Status\":\"1\",\"Data\":[]}");
        // Pairs by index with tags: the request each tab's screen must send when it starts.
        String[] firstAsks = {"Application", "PhoneBook", "paramset", "newstap"};
        for (int i = 0; i < tags.length; i++) {
            Intent content = shadowOf(tabs.getSpecByTag(tags[i])).getContentAsIntent();
            // asSubclass is needed because screens holds Class<?> entries.
            android.app.Activity screen = start(screens[i].asSubclass(android.app.Activity.class), content);
            assertNotNull(request(firstAsks[i]));
            assertFalse(screen.isFinishing());
        }
        // No tab screen started another activity while it loaded.
        assertNull(nextStarted());
    }
}
