/*
 * Robolectric tests that drive the "my" tab and the settings, share, log-out, about and feedback
 * screens it opens, plus a few screens started directly. Each test logs in through the inherited
 * support class and seeds the "userinfo" preferences. It queues a canned JSON reply on the server
 * stub under an endpoint name, then starts activities and clicks views by id. Afterwards it checks
 * the next started intent, the request the stub recorded, the latest toast or dialog, and the
 * stored preferences. A reply must be queued before the click that sends its request, and
 * request(name) then fetches what was sent. The helper my() fills the field main, which only the
 * tests that call my() may read.
 */
package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.abs.kit.KitSystem;
import com.dorroro.bean.AccountBean;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.ui.AmendPwdUI;
import com.dorroro.ui.PushSetUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.plan.PlanActivity;
import com.pelsano.activity.share.ShareActivity;
import com.pelsano.activity.share.WBShareActivity;
import com.pelsano.activity.share.WXEntryActivity;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** The "my" tab and the settings screens, share, log out, more/about/feedback and the unreached screens. */
@RunWith(RobolectricTestRunner.class)
public class MyJobsTest extends OaTestSupport {

    /** FileProvider keeps the roots it found in a static map, while each test gets fresh directories. */
    @Before
    public void freshFileProviderRoots() throws Exception {
        // The static map is private, so it is reached by reflection and read with a null receiver;
        // once it is cleared, the next provider lookup builds its roots again from the current
        // test's directories.
        java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Set only by my(); tests that assert main.isFinishing() must call my() first, or this is
     * still null.
     */
    private MainActivity main;

    /**
     * The same private preferences file the screens read the user's stored fields from, as the
     * Mobile and Email assertions show.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    private String site() {
        return server.url().substring(0, server.url().length() - 1);
    }

    /**
     * Only for explicit intents: an intent without a component, or a null intent, throws here
     * instead of failing an assertion.
     */
    private static String component(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The logged-in main screen and its "my" tab, started from the tab's intent; waits for paramset. */
    private MyActivity my(String paramsetData) {
        // Login comes first; the values written after it are the ones the "my" page, the share
        // board title and the login intent extras are checked against.
        loggedIn();
        prefs().edit().putString("Duty", "科员").putString("DeptName", "办公室").putString("SiteName", "测试单位")
                .putString("userName", "zhangsan").putString("passWord", "pw1").commit();
        // Queued before the tab starts, since starting it sends the paramset request; the caller's
        // JSON object becomes the reply's "data" field.
        server.reply("paramset", "{\"Status\":1,\"data\":" + paramsetData + "}");
        main = start(MainActivity.class);
        // The TAB4 spec's content intent is taken from the tab host and started by hand, so
        // MyActivity gets the same intent the tab would give it.
        Intent tab = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("TAB4")).getContentAsIntent();
        MyActivity my = start(MyActivity.class, tab);
        // Waits for the paramset call so that later clicks see the urls it returned, which the
        // page-opening tests rely on.
        request("paramset");
        return my;
    }

    /**
     * Pops the next started intent, checks its target class and starts that class with the same
     * intent, so its extras reach the new screen; if nothing was started, component() throws.
     */
    private <T extends Activity> T open(Class<T> cls) {
        Intent next = nextStarted();
        assertEquals(cls.getName(), component(next));
        return start(cls, next);
    }

    /** The file behind a uri the app hands to another app: a file uri, or one of its FileProvider. */
    private java.io.File fileOf(Uri uri) {
        // A file uri maps straight to its path.
        if ("file".equals(uri.getScheme())) return new java.io.File(uri.getPath());
        // Any other uri is taken to belong to a FileProvider: the provider's private static path
        // strategy for the uri's authority is fetched, and its getFileForUri maps the uri back to
        // a file under the configured roots.
        Object paths = org.robolectric.util.ReflectionHelpers.callStaticMethod(FileProvider.class, "getPathStrategy",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.Context.class, app),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, uri.getAuthority()));
        return org.robolectric.util.ReflectionHelpers.callInstanceMethod(paths, "getFileForUri",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(Uri.class, uri));
    }

    /**
     * performClick runs the view's click listener at once on the test thread; an id missing from
     * the layout throws a NullPointerException.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * setText replaces whatever the field held, so each call sets the full value.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    // ---- the "my" page

    @Test
    public void myPageShowsTheStoredUserAndAsksForItsParameters() {
        // An empty data object means the server configures no page urls.
        MyActivity my = my("{}");
        // This name is not among the values my() writes, so it comes from what loggedIn() stored.
        assertEquals("张三", text(my, R.id.RoleName));
        assertEquals("科员", text(my, R.id.Duty));
        assertEquals("办公室", text(my, R.id.DeptName));
        OaServerStub.Request sent = server.last("paramset");
        // The assertions expect user id "7" and key "k7" from the login, plus typeVer "2" on this
        // request.
        assertEquals("7", sent.param("UserId"));
        assertEquals("k7", sent.param("Key"));
        assertEquals("2", sent.param("typeVer"));
    }

    @Test
    public void personalInformationOpensTheServerPageOrThePersonalScreen() {
        // With SetUserInfoUrl set, the app appends the key and user id, e.g. ".../user.html"
        // becomes ".../user.html?Key=k7&userid=7", and opens it in ContentActivity with type 2.
        MyActivity my = my("{\"SetUserInfoUrl\":\"" + site() + "/api/html/user.html\"}");
        click(my, R.id.layout1);
        Intent page = nextStarted();
        assertEquals(ContentActivity.class.getName(), component(page));
        assertEquals(site() + "/api/html/user.html?Key=k7&userid=7", page.getStringExtra("url"));
        assertEquals("个人信息", page.getStringExtra("title"));
        assertEquals(2, page.getIntExtra("type", 0));

        // A second my() builds a fresh page, and main is replaced; without the url the same row
        // opens the native personal screen instead.
        MyActivity plain = my("{}");
        click(plain, R.id.layout1);
        assertEquals(PersonalSetActivity.class.getName(), component(nextStarted()));
    }

    @Test
    public void signatureSettingOpensItsPage() {
        // Same url building as the personal page, here for SetSignUrl and the signature row.
        MyActivity my = my("{\"SetSignUrl\":\"" + site() + "/api/html/sign.html\"}");
        click(my, R.id.layout_qm);
        Intent page = nextStarted();
        assertEquals(site() + "/api/html/sign.html?Key=k7&userid=7", page.getStringExtra("url"));
        assertEquals("签名设置", page.getStringExtra("title"));
    }

    @Test
    public void faceSettingOpensItsPageOrSaysNotOpened() {
        // The reply sets only the face url, so the signature row below has no url.
        MyActivity my = my("{\"SetFaceUrl\":\"" + site() + "/api/html/face.html\"}");
        click(my, R.id.layout_face);
        Intent page = nextStarted();
        assertEquals(site() + "/api/html/face.html?Key=k7&userid=7", page.getStringExtra("url"));
        assertEquals("智能考勤", page.getStringExtra("title"));
        // the signature page is not set up on this server
        click(my, R.id.layout_qm);
        // With no url for a row, a toast is shown and no screen is started.
        assertEquals("未开通", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    // ---- personal screen

    @Test
    public void changeTheAvatarWithCameraAndCropThenUpload() throws Exception {
        // Granted up front so that choosing camera or gallery starts the picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The reply's "heatSrc" path is what the app is expected to store after a successful
        // upload.
        server.reply("HeadPic", "{\"Status\":\"1\",\"Message\":\"上传成功\",\"heatSrc\":\"/upload/head7.png\"}");
        MyActivity my = my("{}");
        click(my, R.id.HeatSrc);
        PersonalSetActivity personal = open(PersonalSetActivity.class);

        click(personal, R.id.layout1);
        // The picker is shown as a dialog whose list holds the sources, camera at position 0 and
        // gallery at 1.
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView names = choose.findViewById(R.id.select_dialog_list);
        names.performItemClick(null, 0, 0); // 打开照相机
        ShadowActivity.IntentForResult camera = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data intent; the photo is expected at the EXTRA_OUTPUT uri
        // given to the camera.
        shadowOf(personal).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop's output uri is turned into a file through fileOf, which is why the provider
        // cache is cleared before each test.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream f = new FileOutputStream(fileOf(out))) { // what the cropper writes
            // A real 300 by 300 PNG is written so that the upload has a non-empty file, which the
            // size assertion below needs.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        shadowOf(personal).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // The upload is a POST whose file part "HeadPicData" must have a positive size.
        OaServerStub.Request sent = request("HeadPic");
        assertEquals("POST", sent.httpMethod);
        assertEquals("7", sent.param("userid"));
        assertEquals("k7", sent.param("key"));
        assertTrue(sent.files.get("HeadPicData") > 0);
        assertEquals("/upload/head7.png", prefs().getString("HeatSrc", ""));
    }

    @Test
    public void aPictureFromTheGalleryGoesToTheCropThroughTheFileProvider() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // Started directly, without the "my" page, since only the picker flow is tested.
        loggedIn();
        PersonalSetActivity personal = start(PersonalSetActivity.class);
        click(personal, R.id.layout1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list)).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(personal).getNextStartedActivityForResult();
        // Position 1 of the source list is the gallery, which opens the document picker.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        java.io.File picked = new java.io.File(app.getExternalFilesDir(null), "picked.jpg");
        try (FileOutputStream f = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        // The picked image comes back as a plain file uri in the result's data.
        shadowOf(personal).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(personal).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop receives a content uri from the app's own provider authority instead of the
        // file uri, and its path still ends with the picked file's name.
        assertEquals("content", crop.getData().getScheme());
        assertEquals("com.pelsano.activity.FileProvider", crop.getData().getAuthority());
        assertTrue(crop.getData().getPath().endsWith("/picked.jpg"));
    }

    @Test
    public void theCameraPhotoIsCroppedEvenIfTheScreenWasRecreatedMeanwhile() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        loggedIn();
        // A controller is kept so the same screen can be recreated; setup() takes it through
        // create, start and resume.
        org.robolectric.android.controller.ActivityController<PersonalSetActivity> c =
                org.robolectric.Robolectric.buildActivity(PersonalSetActivity.class).setup();
        click(c.get(), R.id.layout1);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.select_dialog_list)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
        // Where the camera was told to write the photo, compared with the crop's input below.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        c.recreate(); // the system dropped the screen while the camera was open
        // The result is delivered to the new instance with the original request code; the crop
        // must still point at the earlier photo uri, so the new instance has to know where the
        // photo was written.
        shadowOf(c.get()).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        Intent crop = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
    }

    @Test
    public void editTheMobileNumber() {
        loggedIn();
        // The stored mobile number is what both the personal screen and the edit screen prefill.
        prefs().edit().putString("Mobile", "13900000000").commit();
        server.reply("PersonalInfo", "{\"Status\":\"1\",\"Message\":\"修改成功\"}");
        PersonalSetActivity personal = start(PersonalSetActivity.class);
        assertEquals("13900000000", text(personal, R.id.Mobile));
        click(personal, R.id.layout2);
        UpdateActivity edit = open(UpdateActivity.class);
        assertEquals("修改手机", text(edit, R.id.head_title));
        assertEquals("13900000000", text(edit, R.id.edit_text));

        type(edit, R.id.edit_text, "13800138000");
        // On success the new value is sent as "Mobile", written to the preferences, toasted from
        // the reply's Message, and the editor closes.
        click(edit, R.id.btn_register);
        OaServerStub.Request sent = request("PersonalInfo");
        assertEquals("13800138000", sent.param("Mobile"));
        assertEquals("7", sent.param("userid"));
        assertEquals("13800138000", prefs().getString("Mobile", ""));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
    }

    @Test
    public void checksTheInputAndKeepsTheOldValueWhenTheServerRefuses() {
        loggedIn();
        prefs().edit().putString("Email", "old@example.com").commit();
        // The "type" extra picks what is edited: "1" mobile, "2" desk phone, "3" email; "name" is
        // the current value.
        UpdateActivity mobile = start(UpdateActivity.class, new Intent().putExtra("type", "1").putExtra("name", ""));
        click(mobile, R.id.btn_register);
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        type(mobile, R.id.edit_text, "1380013");
        click(mobile, R.id.btn_register);
        // A 7-digit number is rejected locally as a wrong mobile number.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        UpdateActivity desk = start(UpdateActivity.class, new Intent().putExtra("type", "2").putExtra("name", ""));
        // Whitespace only counts as missing for the desk phone.
        type(desk, R.id.edit_text, "  ");
        click(desk, R.id.btn_register);
        assertEquals("请输入座机号码", ShadowToast.getTextOfLatestToast());
        // Pending work is run first so the check that no PersonalInfo request went out is not just
        // early.
        settle();
        assertNull(server.last("PersonalInfo"));

        server.reply("PersonalInfo", "{\"Status\":\"0\",\"Message\":\"邮箱格式不正确\"}");
        UpdateActivity email = start(UpdateActivity.class, new Intent().putExtra("type", "3").putExtra("name", "old@example.com"));
        assertEquals("修改邮箱", text(email, R.id.head_title));
        // A value without "@" still goes to the server, so email format is judged by the server's
        // reply.
        type(email, R.id.edit_text, "new-mail");
        click(email, R.id.btn_register);
        assertEquals("new-mail", request("PersonalInfo").param("Email"));
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        // On a refused reply the old email stays stored, the screen stays open and the submit
        // button is enabled.
        assertEquals("old@example.com", prefs().getString("Email", ""));
        assertFalse(email.isFinishing());
        assertTrue(email.findViewById(R.id.btn_register).isEnabled());
    }

    // ---- password

    private static void passwords(Activity a, String old, String pw, String again) {
        // Fills all three fields and submits, so each call overwrites the previous input.
        type(a, R.id.old_password, old);
        type(a, R.id.password, pw);
        type(a, R.id.confirm_password, again);
        click(a, R.id.btn_register);
    }

    @Test
    public void changeThePasswordThenLogInAgain() {
        MyActivity my = my("{}");
        server.reply("PersonalPwd", "{\"Status\":\"1\",\"Message\":\"密码修改成功\"}");
        click(my, R.id.layout2);
        UpdatePwdActivity pwd = open(UpdatePwdActivity.class);
        passwords(pwd, "pw1", "newpw123", "newpw123");

        OaServerStub.Request sent = request("PersonalPwd");
        assertEquals("POST", sent.httpMethod); // the passwords go in the body, not the URL
        assertEquals("pw1", sent.param("PassOld"));
        assertEquals("newpw123", sent.param("PassNew1"));
        assertEquals("newpw123", sent.param("PassNew2"));
        assertEquals("7", sent.param("UserId"));
        // This request sends typeVer "1", unlike the "2" sent with paramset.
        assertEquals("1", sent.param("typeVer"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // A successful change forces a new login: the login screen starts, both this screen and
        // the main screen finish, and the stored key and credentials are emptied.
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        assertTrue(pwd.isFinishing());
        assertTrue(main.isFinishing());
        // The "x" default tells an emptied value apart from a removed one: "" means the key is
        // still stored, with empty text.
        assertEquals("", prefs().getString("userkey", "x"));
        assertEquals("", prefs().getString("userName", "x"));
        assertEquals("", prefs().getString("passWord", "x"));
    }

    @Test
    public void makesEveryCheckAndStaysWhenTheServerRefuses() {
        loggedIn();
        UpdatePwdActivity pwd = start(UpdatePwdActivity.class);
        passwords(pwd, "", "", "");
        // The checks run in this order, each stopping the submit: old password empty, old password
        // length, new password empty, new password outside 6 to 20 characters (5 and 21 both
        // fail), confirmation empty, confirmation different.
        assertEquals("原密码不能为空!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "1", "", "");
        assertEquals("原密码6-20位!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "pw1", "", "");
        assertEquals("密码不能为空!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "pw1", "12345", "");
        assertEquals("密码6-20位!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "pw1", "123456789012345678901", "");
        assertEquals("密码6-20位!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "pw1", "newpw123", "");
        assertEquals("确认密码不能为空!", ShadowToast.getTextOfLatestToast());
        passwords(pwd, "pw1", "newpw123", "newpw124");
        assertEquals("密码和确认密码必须一致!", ShadowToast.getTextOfLatestToast());
        settle();
        // No check above let a request through.
        assertNull(server.last("PersonalPwd"));

        server.reply("PersonalPwd", "{\"Status\":\"0\",\"Message\":\"原密码错误\"}");
        passwords(pwd, "bad", "newpw123", "newpw123");
        request("PersonalPwd");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
        // After a refusal the stored key keeps the value loggedIn() left, and the screen stays
        // open.
        assertEquals("1", prefs().getString("userkey", ""));
    }

    // ---- push and notice settings

    @Test
    public void pushSettingsReRegisterAndShowTheHelpPage() {
        MyActivity my = my("{}");
        // Status is a number here, not the quoted string the personal endpoints use.
        server.reply("GeTui", "{\"Status\":1,\"Message\":\"ok\"}");
        click(my, R.id.layout8);
        PushSetUI push = open(PushSetUI.class);
        click(push, R.id.push_re_set);
        OaServerStub.Request sent = request("GeTui");
        // The client id sent is the push id held by KitSystem, and it must not be empty.
        assertEquals(KitSystem.getString("MobPushId"), sent.param("clientID"));
        assertFalse(sent.param("clientID").isEmpty());
        assertEquals("7", sent.param("userid"));
        assertEquals("k7", sent.param("Key"));
        assertEquals("推送信息更新成功", ShadowToast.getTextOfLatestToast());

        Spanned hint = (Spanned) ((TextView) push.findViewById(R.id.push_hint)).getText();
        // Spans react to touch through the text's movement method, not to performClick, so the
        // first clickable span's onClick is called directly with the hint view.
        hint.getSpans(0, hint.length(), ClickableSpan.class)[0].onClick(push.findViewById(R.id.push_hint));
        Intent help = nextStarted();
        assertEquals(ContentActivity.class.getName(), component(help));
        assertEquals("https://docs.example/webSite/help/help/html-1768/8094.html", help.getStringExtra("url"));
    }

    @Test
    public void reRegisterFailureIsShown() {
        loggedIn();
        // Status 0 gives the fixed failure toast; the server's own Message is not shown.
        server.reply("GeTui", "{\"Status\":0,\"Message\":\"登录已失效\"}");
        PushSetUI push = start(PushSetUI.class);
        click(push, R.id.push_re_set);
        request("GeTui");
        assertEquals("推送信息更新失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeSettingsPage() {
        MyActivity my = my("{}");
        click(my, R.id.layout3);
        MsgSetActivity notices = open(MsgSetActivity.class);
        assertEquals("消息通知", text(notices, R.id.head_title));
    }

    // ---- share

    @Test
    public void shareTheAppThroughTheShareBoard() {
        MyActivity my = my("{}");
        click(my, R.id.layout5);
        // The board's title is the SiteName that my() stored, and it lists five platforms with
        // WEIXIN first.
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("测试单位", shadowOf(board).getTitle().toString());
        assertEquals(5, board.getListView().getAdapter().getCount());
        assertEquals("WEIXIN", board.getListView().getAdapter().getItem(0).toString());
        shadowOf(board).clickOnItem(0);
        // the share stand-in reaches no share service, so the platform reports a failure
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    // ---- log out

    private void savedAccounts() {
        // One account belongs to the test server's site, with user 7 and key k7; the other belongs
        // to a different site, so the tests can check that log-out removes only the current one.
        String mine = "{\"SiteUrl\":\"" + site() + "\",\"UserId\":\"7\",\"Key\":\"k7\",\"EnteCode\":\"E1\",\"GroupId\":\"G1\"}";
        String other = "{\"SiteUrl\":\"http://oa.example.com\",\"UserId\":\"3\",\"Key\":\"k3\",\"EnteCode\":\"E2\"}";
        MaopAccountManager.getInstance().insertAccount(new AccountBean("测试单位", site(), "E1", "7", "G1", mine));
        MaopAccountManager.getInstance().insertAccount(new AccountBean("乙公司", "http://oa.example.com", "E2", "3", "", other));
    }

    private static boolean savedAccountOf(String site) {
        // Matches on the account's url, which is the site passed to the AccountBean constructor.
        return MaopAccountManager.getInstance().queryAll().stream().anyMatch(a -> site.equals(a.getUrl()));
    }

    /**
     * The exit button opens a confirm dialog; its checkbox decides whether the saved account
     * survives, and its OK button starts the log-out.
     */
    private void logOut(MyActivity my, boolean keep) {
        server.reply("LoginOut", "{\"Status\":\"1\",\"Message\":\"已退出\"}");
        click(my, R.id.exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.login_out_keep)).setChecked(keep);
        dialog.findViewById(R.id.login_out_ok).performClick();
    }

    @Test
    public void logOutForgettingTheSavedAccount() {
        MyActivity my = my("{}");
        savedAccounts();
        logOut(my, false);

        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), component(login));
        // The login screen is prefilled with the stored user name and password that my() wrote.
        assertEquals("zhangsan", login.getStringExtra("username"));
        assertEquals("pw1", login.getStringExtra("password"));
        assertEquals("", prefs().getString("userkey", "x"));
        assertTrue(my.isFinishing());
        assertTrue(main.isFinishing());
        // Without "keep", only the current site's saved account is deleted; the other site's
        // account stays.
        assertFalse(savedAccountOf(site()));
        assertTrue(savedAccountOf("http://oa.example.com"));
        OaServerStub.Request sent = request("LoginOut");
        assertEquals("7", sent.param("userid"));
        assertEquals("k7", sent.param("Key"));
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutKeepingTheSavedAccount() {
        MyActivity my = my("{}");
        savedAccounts();
        logOut(my, true);
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        assertTrue(savedAccountOf(site()));
        // The log-out request is still sent when the account is kept.
        request("LoginOut");
    }

    // ---- more settings, about, feedback

    @Test
    public void moreSettingsOpenPasswordWebSiteAboutAndTheServicePhone() {
        MyActivity my = my("{}");
        click(my, R.id.layout6);
        MoreActivity more = open(MoreActivity.class);
        assertEquals("更多", text(more, R.id.head_title));
        click(more, R.id.updateUserName);
        assertEquals(UpdatePwdActivity.class.getName(), component(nextStarted()));
        click(more, R.id.setaddr);
        // The website row opens the fixed vendor address passed as the "url" extra.
        assertEquals("http://www.oa-vendor.example/", nextStarted().getStringExtra("url"));
        click(more, R.id.about_us);
        assertEquals(AboutActivity.class.getName(), component(nextStarted()));
        // With CALL_PHONE granted, the feedback row places the call directly to the fixed service
        // number.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(more, R.id.feedback);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void moreSettingsCheckForANewVersion() {
        loggedIn();
        // A version code of 99999 is meant to be above the installed one, so the app offers the
        // update in a dialog naming "9.9".
        server.reply("AppVersion", "{\"Status\":\"1\",\"VersionCode\":99999,\"VersionName\":\"9.9\",\"DownloadUrl\":\"" + site() + "/app.apk\"}");
        MoreActivity more = start(MoreActivity.class);
        click(more, R.id.update);
        assertNotNull(request("AppVersion").param("appVer"));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("9.9"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the positive button, pending work runs before the check; the next started intent
        // carries the download url as its data.
        settle();
        assertEquals(site() + "/app.apk", nextStarted().getDataString());
    }

    @Test
    public void moreSettingsLogOut() {
        loggedIn();
        server.reply("LoginOut", "{\"Status\":\"1\",\"Message\":\"已退出\"}");
        MoreActivity more = start(MoreActivity.class);
        // Here exit logs out at once, with no confirm dialog.
        click(more, R.id.exit);
        assertEquals("7", request("LoginOut").param("userid"));
        assertEquals("已退出", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs().getString("userkey", "x"));
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        assertTrue(more.isFinishing());
    }

    @Test
    public void moreSettingsLogOutAlsoWhenTheReplyHasNoMessage() {
        loggedIn();
        // A reply without Message still completes the log-out.
        server.reply("LoginOut", "{\"Status\":\"1\"}");
        MoreActivity more = start(MoreActivity.class);
        click(more, R.id.exit);
        request("LoginOut");
        assertEquals("", prefs().getString("userkey", "x"));
        assertEquals(LoginActivity.class.getName(), component(nextStarted()));
        assertTrue(more.isFinishing());
    }

    @Test
    public void aboutShowsTheServersAboutText() {
        loggedIn();
        server.reply("About", "{\"Status\":\"1\",\"Content\":\"<p>示例单位协同办公平台</p>\"}");
        AboutActivity about = start(AboutActivity.class);
        assertEquals("7", request("About").param("userid"));
        // The server's HTML content is shown as text with its tags removed; trim() drops any
        // whitespace the HTML conversion leaves around it.
        assertEquals("示例单位协同办公平台", text(about, R.id.about_us).trim());
    }

    @Test
    public void aboutPagesShowWelcomeAgreementAndPrivacy() {
        loggedIn();
        AboutMyActivity about = start(AboutMyActivity.class);
        click(about, R.id.layout3);
        // The agreement and privacy rows pass a site-relative path as the "content" extra.
        assertEquals("/api/Html/About/agreement.html", nextStarted().getStringExtra("content"));
        click(about, R.id.layout4);
        assertEquals("/api/Html/About/privacy.html", nextStarted().getStringExtra("content"));
        click(about, R.id.layout2);
        assertEquals(AboutActivity.class.getName(), component(nextStarted()));
        click(about, R.id.layout1);
        NotificationActivity welcome = open(NotificationActivity.class);
        assertEquals("欢迎页", text(welcome, R.id.head_title));
        WebView page = welcome.findViewById(R.id.content);
        // The welcome page loads the same kind of relative path, prefixed with the site.
        assertEquals(site() + "/api/Html/About/welcome.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void feedbackScreenShowsItsTitle() {
        // Shown without logging in, since only its title is checked.
        FeedbackActivity feedback = start(FeedbackActivity.class);
        assertEquals("意见反馈", text(feedback, R.id.head_title));
    }

    // ---- screens nothing reaches

    @Test
    public void personalCenterSavesTheEditedProfileAndReloadsTheOnlineCount() {
        loggedIn();
        // OnlineMod is shown with a suffix, so "3" reads "3人在线".
        prefs().edit().putString("Mobile", "13900000000").putString("OnlineMod", "3").commit();
        server.reply("PersonalInfo", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        server.reply("GetPersonalInfo", "{\"Status\":\"1\",\"OnlineMod\":\"12\",\"HeatSrc\":\"/upload/h.png\"}");
        PersonalCenterActivity center = start(PersonalCenterActivity.class);
        assertEquals("3人在线", text(center, R.id.OnlineMod));
        // The edit button toggles: the first click makes the fields editable, and the second sends
        // them.
        click(center, R.id.edit_btn);
        assertTrue(center.findViewById(R.id.Mobile).isEnabled());
        type(center, R.id.Mobile, "13800138000");
        type(center, R.id.Profiles, "负责行政");
        click(center, R.id.edit_btn);

        OaServerStub.Request sent = request("PersonalInfo");
        assertEquals("13800138000", sent.param("Mobile"));
        assertEquals("负责行政", sent.param("Profiles"));
        // After the save, the app reloads the profile with GetPersonalInfo; the new count, the new
        // mobile and the avatar path are shown or stored, and the fields are locked again.
        assertEquals("7", request("GetPersonalInfo").param("userid"));
        assertEquals("12人在线", text(center, R.id.OnlineMod));
        assertEquals("13800138000", prefs().getString("Mobile", ""));
        assertEquals("/upload/h.png", prefs().getString("HeatSrc", ""));
        assertFalse(center.findViewById(R.id.Mobile).isEnabled());
    }

    @Test
    public void amendPasswordDialogChecksAndSends() {
        loggedIn();
        AmendPwdUI amend = start(AmendPwdUI.class);
        click(amend, R.id.btn_submit);
        assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
        type(amend, R.id.et_old_pwd, "pw1");
        click(amend, R.id.btn_submit);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        type(amend, R.id.et_new_pwd, "newpw123");
        type(amend, R.id.et_re_pwd, "newpw124");
        click(amend, R.id.btn_submit);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        settle();
        // This screen uses the lower-case endpoint "personalpwd", so the stub is checked under
        // that exact name.
        assertNull(server.last("personalpwd"));

        server.reply("personalpwd", "{\"Status\":1,\"Message\":\"修改成功\"}");
        // Only the confirmation is retyped; the other two fields keep the text entered above.
        type(amend, R.id.et_re_pwd, "newpw123");
        click(amend, R.id.btn_submit);
        OaServerStub.Request sent = request("personalpwd");
        assertEquals("POST", sent.httpMethod);
        assertEquals("pw1", sent.param("PassOld"));
        assertEquals("newpw123", sent.param("PassNew2"));
        assertEquals("k7", sent.param("Key"));
        // This request carries the key "k7" and only PassNew2 of the new-password pair is checked;
        // success toasts the reply's Message and closes the screen.
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(amend.isFinishing());
    }

    @Test
    public void planScreenShowsItsTitle() {
        PlanActivity plan = start(PlanActivity.class);
        assertEquals("计划管理", text(plan, R.id.head_title));
    }

    @Test
    public void shareScreenSharesToOnePlatformOrOpensTheBoard() {
        ShareActivity share = start(ShareActivity.class);
        // A single-platform button shares right away, and the toast reports the result for that
        // platform.
        click(share, R.id.app_share_wx);
        assertEquals("WEIXIN 分享失败啦", ShadowToast.getTextOfLatestToast());
        click(share, R.id.app_open_share);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        // Item 1 of the board is QQ.
        shadowOf(board).clickOnItem(1);
        assertEquals("QQ 分享失败啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareCallbacksFromWeiboAndWeChatCloseAtOnce() {
        // Both callback screens are already finishing as soon as they are started.
        assertTrue(start(WBShareActivity.class).isFinishing());
        assertTrue(start(WXEntryActivity.class).isFinishing());
    }
}
