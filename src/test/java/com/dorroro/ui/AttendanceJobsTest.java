/*
 * Drives the attendance and clock-in screens under Robolectric against a stubbed OA server. Each
 * test first sets canned JSON replies per method name, then starts a screen. It delivers location
 * fixes through onLocationChanged, camera shots through SydCameraUI and permission answers through
 * the RxPermissions fragment, then checks the requests the stub received and the texts the screens
 * show. SITE is the shared site: 200 m range at latitude 30.0, longitude 120.0, with one Wi-Fi
 * entry and two posts. Most fixes land 0.0004° north of it, about 44 m away and inside the range.
 * Clock-ins the server cannot take are stored locally through ClockBeanDbManger under the
 * signed-in account's key. Tests read those rows back and upload them from the clock page.
 */
package com.dorroro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dorroro.base.MpBaseUI;
import com.dorroro.bean.ClockBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.camera.CameraParaUtil;
import com.dorroro.db.ClockBeanDbManger;
import com.dorroro.UserInfoManager;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AMapActivity;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.activity.kqdk.SignListActivity;
import com.pelsano.activity.kqdk.TitleRightActivity;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Attendance and clock-in: AtteClockUI, ClockInUI, AtteNClockUI, AttendClockUI and their pages. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceJobsTest extends OaTestSupport {

    /**
     * Posts p1 and p2 belong to SignId 3. The shift page starts on p1, and the post wheel's index
     * 1 selects p2.
     */
    static final String SITE = "{\"SignId\":\"3\",\"Remark\":\"总部\",\"Address\":\"人民路1号\","
            + "\"Lat\":30.0,\"Lng\":120.0,\"EffeRange\":200,\"ForcePhoto\":\"0\","
            + "\"WiFiData\":[{\"WiFiName\":\"OA-NET\",\"WiFiMac\":\"aa:bb:cc:dd:ee:ff\"}],"
            + "\"PostData\":[{\"SignId\":\"3\",\"PostWageId\":\"p1\",\"PostName\":\"保安\"},{\"SignId\":\"3\",\"PostWageId\":\"p2\",\"PostName\":\"保洁\"}]}";
    static final String SITES = "{\"Status\":1,\"Data\":[" + SITE + "]}";

    @Before
    public void setUp() {
        loggedIn();
        // addrStr is a static field, so it is cleared to keep an address from an earlier test out
        // of this one.
        DataApplication.addrStr = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Default ParamSet reply with ForcePhoto "0", so ClockInUI asks for a photo only where a
        // test overrides this reply.
        server.reply("ParamSet", "{\"Status\":1,\"data\":{\"ForcePhoto\":\"0\"}}");
        debounceOff();
    }

    /** The intent the home grid sends for an AppEn. */
    static Intent fromGrid() {
        // DocClassId "12" reappears in the make-up form URL checked in
        // missedClockInOpensTheMakeUpForm.
        return gridIntent().putExtra("DocClassId", "12");
    }

    /** A position as the AMap location client hands it to MpBaseUI (the SDK cannot locate here). */
    public static void locate(MpBaseUI screen, double lat, double lng, String address) {
        // An error code of 0 marks the fix as successful, so the screen uses the coordinates and
        // address.
        AMapLocation loc = new AMapLocation("gps");
        loc.setLatitude(lat);
        loc.setLongitude(lng);
        loc.setAddress(address);
        loc.setErrorCode(0);
        screen.onLocationChanged(loc);
        settle();
    }

    /** The screen the activity started last (for a result), as the next screen gets it. */
    static Intent started(Activity a) {
        // Robolectric removes the intent it returns, so repeated calls walk the queue and give
        // null once it is empty.
        return shadowOf(a).getNextStartedActivity();
    }

    /** A JPEG as the camera hardware delivers it. */
    static byte[] jpeg() {
        // A solid 64×48 bitmap compressed at quality 90 gives real JPEG bytes that the screens can
        // decode.
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366aa);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static File jpegFile(String name) throws Exception {
        // The nanoTime suffix gives each call its own file in the temp directory.
        File f = new File(System.getProperty("java.io.tmpdir"), name + System.nanoTime() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(jpeg());
        }
        return f;
    }

    /** Taps the empty photo slot, takes a picture in SydCameraUI and hands it back, waiting for the stamped photo. */
    public static void takePhoto(Activity screen, int rvId) {
        RecyclerView rv = screen.findViewById(rvId);
        settle();
        // Position 0 holds the empty photo slot, and tapping it launches the camera screen for
        // request code 1501.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_icon));
        settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult camIntent = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SydCameraUI.class.getName(), camIntent.intent.getComponent().getClassName());
        assertEquals(1501, camIntent.requestCode);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers a back-facing camera so SydCameraUI has a camera to open in the test
        // environment.
        ShadowCamera.addCameraInfo(0, info);
        SydCameraUI cam = Robolectric.buildActivity(SydCameraUI.class, camIntent.intent).setup().get();
        cam.onPictureTaken(jpeg(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(cam).getResultCode());
        Intent result = shadowOf(cam).getResultIntent();
        assertTrue(new File(result.getStringExtra(CameraParaUtil.picturePath)).exists());
        shadowOf(screen).receiveResult(camIntent.intent, Activity.RESULT_OK, result);
        // The photo is stamped asynchronously. The adapter reaches 2 items, the photo plus a new
        // empty slot, only when stamping is done.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        settle();
    }

    /** The clock page with the day's list loaded and a position inside the site's range. */
    private AtteClockUI clockPage() {
        // One server row, with remark "早到", for the day's list.
        server.reply("attesignlist", "{\"Status\":1,\"Data\":[{\"SignTime\":\"2026-12-16 08:59\",\"Address\":\"人民路1号\",\"Remark\":\"早到\",\"PicPath\":\"\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"}]}");
        server.reply("SignAddressNew", SITES);
        AtteClockUI ui = start(AtteClockUI.class, fromGrid());
        // The day's list is requested when the page starts, and the site lookup is checked only
        // after the fix below.
        request("attesignlist");
        // 0.0004° of latitude is about 111 km × 0.0004 ≈ 44 m, well inside the site's 200 m range.
        locate(ui, 30.0004, 120.0, "人民路3号");
        request("SignAddressNew");
        return ui;
    }

    private List<ClockBean> offlineRows() {
        // Filtering by the sign key leaves out rows stored for other accounts, such as the one
        // inserted in the offline upload test.
        return ClockBeanDbManger.getInstance().query(ClockBean.USER_KEY + "=?", new String[]{UserInfoManager.getInstance().getSignKey()});
    }

    private static ListView list(Activity a) {
        return a.findViewById(R.id.listview);
    }

    @Test
    public void clockPageShowsServerAndOfflineClockInsAndTheRangeHint() {
        // The offline row is inserted before the page opens. attesign is made to refuse, so the
        // row stays stored and is listed beside the server's row.
        ClockInUIHelper.offline("离线一次", "");
        server.reply("attesign", "{\"Status\":0,\"Message\":\"不能补传\"}");
        AtteClockUI ui = clockPage();
        OaServerStub.Request site = server.last("SignAddressNew");
        // Key "k7" and userid "7" are the signed-in session set up by loggedIn.
        assertEquals("k7", site.param("Key"));
        assertEquals("7", server.last("attesignlist").param("userid"));
        assertEquals("√ 已进入考勤范围", text(ui, R.id.address_hint));
        // 4\d accepts 40 to 49 metres, which covers the ≈44 m distance worked out for the fix in
        // clockPage.
        assertTrue(text(ui, R.id.addr), text(ui, R.id.addr).matches("总部\\(4\\d米\\)"));
        assertEquals(2, list(ui).getAdapter().getCount());
        String rows = texts(list(ui).getAdapter().getView(0, null, list(ui))) + texts(list(ui).getAdapter().getView(1, null, list(ui)));
        assertTrue(rows, rows.contains("早到") && rows.contains("离线一次"));
        // With a site known, the button offers the normal sign-in rather than offline clock-in.
        assertEquals("立即签到", text(ui, R.id.attclock_btn));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.attclock_btn).getVisibility());
    }

    @Test
    public void rangeHintByWifiOutOfRangeAndServerFailure() {
        // The site's Wi-Fi (name and MAC) counts even far from the site.
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // Both the SSID and the BSSID match the site's WiFiData entry, so the Wi-Fi counts as on
        // site.
        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("OA-NET");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        server.reply("attesignlist", "{\"Status\":1,\"Data\":[]}");
        server.reply("SignAddressNew", SITES);
        AtteClockUI ui = start(AtteClockUI.class, fromGrid());
        // 31.0, 121.0 is about a degree away in each direction, over 100 km from the site, so only
        // the Wi-Fi can put this fix in range.
        locate(ui, 31.0, 121.0, "别处");
        request("SignAddressNew");
        assertEquals("√ 已进入WiFi考勤范围", text(ui, R.id.address_hint));
        // On a Wi-Fi match the address line shows the connected network in place of the located
        // address.
        assertEquals("当前连接：OA-NET", text(ui, R.id.addr));

        // Same name, other MAC, far away: out of range.
        shadowOf(info).setBSSID("11:22:33:44:55:66");
        AtteClockUI far = start(AtteClockUI.class, fromGrid());
        // Earlier requests are cleared so that the lookup checked next is this screen's own.
        server.requests().clear();
        locate(far, 31.0, 121.0, "别处");
        request("SignAddressNew");
        assertEquals("x 未进入考勤范围", text(far, R.id.address_hint));
        assertEquals("别处", text(far, R.id.addr));

        // The server fails: offline clock-in is offered.
        server.reply("SignAddressNew", "{\"Status\":1001,\"Message\":\"服务器异常\"}");
        AtteClockUI broken = start(AtteClockUI.class, fromGrid());
        server.requests().clear();
        locate(broken, 30.0, 120.0, "人民路1号");
        request("SignAddressNew");
        assertEquals("离线打卡", text(broken, R.id.attclock_btn));
        assertEquals("x 未设置考勤地点，请联系管理员，仍然可正常签到", text(broken, R.id.address_hint));
    }

    /** The user's answer to the runtime permission request that RxPermissions made. */
    private static void answerPermissions(Activity a, int result, String... asked) {
        // Looks up RxPermissions' fragment by its tag and passes it one result, repeated for every
        // permission asked.
        com.dorroro.permissions.RxPermissions.RequestFragment f =
                (com.dorroro.permissions.RxPermissions.RequestFragment) a.getFragmentManager().findFragmentByTag("RxPermissions");
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, result);
        f.onRequestPermissionsResult(42, asked, results);
        settle();
    }

    @Test
    public void deniedLocationOrCameraPermissionIsExplained() {
        // Denied permissions make the screens ask at runtime, and answerPermissions supplies the
        // refusal.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        server.reply("attesignlist", "{\"Status\":1,\"Data\":[]}");
        AtteClockUI page = start(AtteClockUI.class, fromGrid());
        answerPermissions(page, android.content.pm.PackageManager.PERMISSION_DENIED, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // After the location refusal the address line names the missing permission, a dialog
        // explains it, and no site lookup is sent.
        assertEquals("无定位权限，无法获取到位置", text(page, R.id.addr));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("定位权限"));
        assertNull(server.last("SignAddressNew"));

        ClockInUI ui = start(ClockInUI.class, new Intent());
        answerPermissions(ui, android.content.pm.PackageManager.PERMISSION_DENIED, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        RecyclerView rv = ui.findViewById(R.id.clock_sign_rv);
        // Tapping the photo slot asks for the camera. Refusing it brings up the explaining dialog
        // instead of the camera screen.
        click(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_icon));
        answerPermissions(ui, android.content.pm.PackageManager.PERMISSION_DENIED, Manifest.permission.CAMERA);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("拍照|文件存储"));
        // Drains every started intent. Each must have no component, meaning only system permission
        // requests were started and not the camera screen.
        for (Intent n = started(ui); n != null; n = started(ui)) {
            assertNull(n.getComponent()); // only the system's permission requests, no camera
        }
    }

    /** From the clock page: the button opens ClockInUI with the matched site. */
    private ClockInUI clockIn(AtteClockUI page) {
        // The clock page starts ClockInUI for request code 1 and passes the matched site in the
        // intent.
        click(page.findViewById(R.id.attclock_btn));
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, next.requestCode);
        ClockInUI ui = start(ClockInUI.class, next.intent);
        // ClockInUI fetches ParamSet on start and needs its own fix, since it does not share the
        // page's location.
        request("ParamSet");
        locate(ui, 30.0004, 120.0, "人民路3号");
        return ui;
    }

    @Test
    public void clockInWithAStampedPhoto() {
        AtteClockUI page = clockPage();
        ClockInUI ui = clockIn(page);
        // The address line starts with the site's remark, followed by the distance in brackets.
        assertTrue(text(ui, R.id.addr).startsWith("总部("));
        takePhoto(ui, R.id.clock_sign_rv);
        ((EditText) ui.findViewById(R.id.Remark)).setText("准时");
        server.reply("attesign", "{\"Status\":1,\"Message\":\"签到成功\"}");
        click(ui.findViewById(R.id.btn_ok));
        OaServerStub.Request sent = request("attesign");
        assertEquals("POST", sent.httpMethod);
        assertEquals("E1", sent.param("EnteCode"));
        // "0" marks a live clock-in. Offline uploads send "1", as in the upload test below.
        assertEquals("0", sent.param("offline"));
        assertEquals("准时", sent.param("Remark"));
        // The sent coordinates are 120.0 and 30.0, not the fix's latitude of 30.0004.
        assertEquals("120.0", sent.param("Longitude"));
        assertEquals("30.0", sent.param("latitude"));
        assertEquals(text(ui, R.id.addr), sent.param("SignAddr"));
        // Meters must be over 40, matching the ≈44 m between the fix and the site.
        assertTrue(sent.param("Meters"), Double.parseDouble(sent.param("Meters")) > 40);
        assertTrue(sent.files.get("Pic1") > 0);
        // Result code 1 tells the calling page that a clock-in happened, and the screen closes. No
        // offline row is left.
        assertEquals(1, shadowOf(ui).getResultCode());
        assertTrue(ui.isFinishing());
        assertEquals(0, offlineRows().size());
    }

    @Test
    public void checksAndOfflineSaveAtMostOnceInTenMinutes() {
        ClockInUI ui = start(ClockInUI.class, new Intent());
        request("ParamSet");
        // No fix has arrived yet, so the button only shows a toast asking for the current address.
        click(ui.findViewById(R.id.btn_ok));
        assertEquals("未获取到当前地址", toast());

        // The site asks for a photo.
        server.reply("ParamSet", "{\"Status\":1,\"data\":{\"ForcePhoto\":\"1\"}}");
        ClockInUI forced = start(ClockInUI.class, new Intent());
        request("ParamSet");
        locate(forced, 30.0, 120.0, "人民路1号");
        click(forced.findViewById(R.id.btn_ok));
        assertEquals("请上传打卡照片", toast());
        assertNull(server.last("attesign"));

        // A refusal (Status 0) only shows the message.
        server.reply("ParamSet", "{\"Status\":1,\"data\":{\"ForcePhoto\":\"0\"}}");
        // A Status 0 refusal only shows the server's message and stores nothing offline.
        server.reply("attesign", "{\"Status\":0,\"Message\":\"不在考勤时间\"}");
        ClockInUI refused = start(ClockInUI.class, new Intent());
        locate(refused, 30.0, 120.0, "人民路1号");
        click(refused.findViewById(R.id.btn_ok));
        request("attesign");
        assertEquals("不在考勤时间", toast());
        assertEquals(0, offlineRows().size());

        // A server fault keeps the clock-in offline, once in ten minutes.
        server.reply("attesign", "{\"Status\":1001,\"Message\":\"服务器异常\"}");
        ClockInUI first = start(ClockInUI.class, new Intent());
        locate(first, 30.0, 120.0, "人民路1号");
        ((EditText) first.findViewById(R.id.Remark)).setText("断网");
        server.requests().clear();
        click(first.findViewById(R.id.btn_ok));
        request("attesign");
        assertEquals("已将打卡信息离线保存在本机", toast());
        assertEquals(1, shadowOf(first).getResultCode());
        List<ClockBean> rows = offlineRows();
        assertEquals(1, rows.size());
        assertEquals("断网", rows.get(0).getRemark());
        assertEquals("人民路1号", rows.get(0).getSignAddr());
        // FailReason holds "E1", the account's enterprise code, and UpResult "0" marks a row not
        // yet uploaded.
        assertEquals("E1", rows.get(0).getFailReason());
        assertEquals("0", rows.get(0).getUpResult());

        // A second fault within ten minutes of the stored row is rejected with a toast. The row
        // count stays at 1 and the screen stays open.
        ClockInUI second = start(ClockInUI.class, new Intent());
        locate(second, 30.0, 120.0, "人民路1号");
        server.requests().clear();
        click(second.findViewById(R.id.btn_ok));
        request("attesign");
        assertEquals("两次打卡间隔10分钟以上", toast());
        assertEquals(1, offlineRows().size());
        assertFalse(second.isFinishing());
    }

    @Test
    public void aRefusedThenRetriedClockInIsStoredOfflineWithItsPhotoOnce() {
        ClockInUI ui = start(ClockInUI.class, new Intent());
        request("ParamSet");
        locate(ui, 30.0, 120.0, "人民路1号");
        takePhoto(ui, R.id.clock_sign_rv);
        server.reply("attesign", "{\"Status\":0,\"Message\":\"不在考勤时间\"}");
        click(ui.findViewById(R.id.btn_ok));
        request("attesign");
        server.requests().clear();
        server.reply("attesign", "{\"Status\":1001,\"Message\":\"服务器异常\"}");
        // The same screen retries after a refusal, with the same photo still attached.
        click(ui.findViewById(R.id.btn_ok));
        request("attesign");
        assertEquals("已将打卡信息离线保存在本机", toast());
        List<ClockBean> rows = offlineRows();
        assertEquals(1, rows.size());
        // Paths are comma-terminated. One stored photo, "p.jpg,", splits into 1 element. A photo
        // added once per attempt would give "p.jpg,p.jpg," and 2 elements.
        assertEquals(1, rows.get(0).getPath().split(",").length);
    }

    /** Stores offline clock-ins the way ClockInUI does. */
    static class ClockInUIHelper {
        /**
         * Stores a row in the shape ClockInUI saves, with enterprise code "E9" as the last
         * constructor argument and the row's photo paths in path.
         */
        static ClockBean offline(String remark, String path) {
            ClockBean bean = new ClockBean(remark, "120.0", "30.0", "人民路1号", "", path, "E9");
            ClockBeanDbManger.getInstance().insertClocknBean(bean);
            return bean;
        }
    }

    @Test
    public void offlineClockInsAreUploadedAndAFailedOneCanBeDeleted() throws Exception {
        File pic = jpegFile("offline");
        // The trailing comma matches the comma-terminated path format shown in the retry test.
        ClockInUIHelper.offline("离线A", pic.getPath() + ",");
        ClockBean otherAccount = new ClockBean("别的账号", "120.0", "30.0", "人民路1号", "", "", "E2");
        // A user key from another server with the same user id: offlineRows excludes this row and
        // the upload must never send it.
        otherAccount.setUserKey("http://other.example/api/APP2.0.aspx?7");
        ClockBeanDbManger.getInstance().insertClocknBean(otherAccount);
        server.reply("attesign", "{\"Status\":1,\"Message\":\"成功\"}");
        AtteClockUI ui = clockPage();
        // Opening the clock page starts uploading stored rows in the background, so the test waits
        // for the attesign request to appear.
        waitFor(() -> server.requests().stream().anyMatch(r -> "attesign".equals(r.method)));
        settle();
        OaServerStub.Request up = server.last("attesign");
        // The upload sends offline "1", the row's own enterprise code "E9", its remark and its
        // stored photo as Pic1.
        assertEquals("1", up.param("offline"));
        assertEquals("E9", up.param("EnteCode"));
        assertEquals("离线A", up.param("Remark"));
        assertTrue(up.files.get("Pic1") > 0);
        assertEquals("上传离线考勤数据，成功1条，失败0条", text(ui, R.id.not_network_hint));
        assertTrue(server.requests().stream().noneMatch(r -> "别的账号".equals(r.param("Remark"))));
        // UpResult "2" marks the row as uploaded. It stays in the table until the list is built
        // again.
        assertEquals("2", offlineRows().get(0).getUpResult());
        // The list loads again on the same screen (as on a return from clocking in) with one new
        // offline row: only that row is sent, and the count is of this batch.
        Thread.sleep(5);
        ClockInUIHelper.offline("离线C", "");
        // Reloads on the same screen, as a return from ClockInUI does.
        ui.attesignlist();
        // A total of exactly 2 attesign requests means only the new row was sent and the row
        // already uploaded was not sent again. The hint counts only this batch.
        waitFor(() -> countOf("attesign") == 2);
        settle();
        assertEquals("离线C", server.last("attesign").param("Remark"));
        assertEquals(2, countOf("attesign"));
        assertEquals("上传离线考勤数据，成功1条，失败0条", text(ui, R.id.not_network_hint));
        // Uploaded rows are purged the next time the list is built.
        start(AtteClockUI.class, fromGrid());
        assertEquals(0, offlineRows().size());

        // A failed upload stays; a long press deletes it.
        Thread.sleep(5);
        ClockInUIHelper.offline("离线B", "");
        server.reply("attesign", "{\"Status\":0,\"Message\":\"上传失败\"}");
        server.requests().clear();
        AtteClockUI again = start(AtteClockUI.class, fromGrid());
        request("attesignlist");
        request("attesign");
        // A failed upload is counted as a failure, and the hint adds that failed rows can be
        // deleted with a long press.
        assertEquals("上传离线考勤数据，成功0条，失败1条,失败数据可长按删除", text(again, R.id.not_network_hint));
        ListView lv = list(again);
        View row = lv.getAdapter().getView(0, null, lv);
        assertTrue(texts(row).contains("离线B"));
        // A long press on the row opens a confirm dialog. Confirming deletes the row from the
        // table and from the list, leaving the server's single row.
        row.findViewById(R.id.layout).performLongClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d.getWindow().getDecorView()).contains("你确定要删除这次打卡记录吗？"));
        click(d.findViewById(R.id.self_hint_yes));
        assertEquals(0, offlineRows().size());
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** The scheduled attendance page (AppEn "Attend") with its rows. */
    private AtteNClockUI attendPage() {
        // Three rows: done on time, missed (CheckSign "0", state 缺卡) and pending (CheckSign "1").
        // A header occupies adapter position 0, so these rows are positions 1 to 3.
        server.reply("attendlist", "{\"Status\":1,\"RealName\":\"张三\",\"AttendName\":\"行政组\",\"Data\":["
                + "{\"AttendTime\":\"上班 09:00\",\"AttendState\":\"正常\",\"CheckSign\":\"0\",\"SignTime\":\"08:55\",\"Remark\":\"早\",\"Address\":\"总部\",\"SignMode\":\"1\",\"ImgData\":\"\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"},"
                + "{\"AttendTime\":\"下班 18:00\",\"AttendState\":\"缺卡\",\"CheckSign\":\"0\",\"SignTime\":\"\",\"Remark\":\"\",\"Address\":\"\",\"SignMode\":\"2\",\"ImgData\":\"\"},"
                + "{\"AttendTime\":\"加班 20:00\",\"AttendState\":\"\",\"CheckSign\":\"1\",\"SignTime\":\"\",\"Remark\":\"\",\"Address\":\"\",\"SignMode\":\"1\",\"ImgData\":\"\"}]}");
        server.reply("SignAddressNew", SITES);
        AtteNClockUI ui = start(AtteNClockUI.class, fromGrid());
        request("attendlist");
        locate(ui, 30.0004, 120.0, "人民路3号");
        request("SignAddressNew");
        return ui;
    }

    private static View row(Activity a, int position) {
        RecyclerView rv = a.findViewById(R.id.refresh_rv);
        // Lays out the RecyclerView at 480×4000 so that every row is bound.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void scheduledAttendancePageShowsEachRowsStateAndClocksIn() {
        AtteNClockUI ui = attendPage();
        String head = texts(row(ui, 0));
        assertTrue(head, head.contains("张三") && head.contains("行政组") && head.contains("√ 已进入考勤范围"));
        String done = texts(row(ui, 1));
        assertTrue(done, done.contains("上班 09:00") && done.contains("正常") && done.contains("08:55") && done.contains("总部"));
        assertTrue(texts(row(ui, 2)).contains("缺卡"));
        // Only the pending row, position 3, shows the clock button.
        View pending = row(ui, 3).findViewById(R.id.clock_btn);
        assertEquals(View.VISIBLE, pending.getVisibility());
        assertTrue(((TextView) pending).getText().toString().startsWith("签到打卡"));
        pending.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(ClockInUI.class.getName(), next.intent.getComponent().getClassName());
        // The site goes to ClockInUI as the Serializable extra "aMapModel".
        assertEquals("总部", ((com.dorroro.bean.SignAddressBean.DataBean) next.intent.getSerializableExtra("aMapModel")).Remark);
        server.requests().clear();
        // Result code 1 from ClockInUI makes the page load attendlist again.
        shadowOf(ui).receiveResult(next.intent, 1, null);
        request("attendlist");
    }

    @Test
    public void missedClockInOpensTheMakeUpForm() {
        AtteNClockUI ui = attendPage();
        TextView apply = row(ui, 2).findViewById(R.id.apply_btn);
        assertEquals("申请补卡 >", apply.getText().toString());
        apply.performClick();
        Intent form = started(ui);
        assertEquals(ContentActivity.class.getName(), form.getComponent().getClassName());
        String today = android.text.format.DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        // The URL is built from Key, userid, DocClassId 12 from fromGrid, and today's date joined
        // to the missed row's time 18:00.
        assertEquals("/api/html/document/ApiDocAdd.aspx?Key=k7&userid=7&DocClassId=12&time=" + today + " 18:00", form.getStringExtra("url"));
        assertEquals("申请补卡", form.getStringExtra("title"));
    }

    /**
     * PostWageId p1 selects the first post. The morning half has a time, and the empty PMTime
     * leaves the evening half open.
     */
    static final String BRANCH = "{\"Status\":1,\"PostWageId\":\"p1\",\"AddressData\":[" + SITE + "],"
            + "\"Data\":[{\"AMTime\":\"08:58\",\"AMRemark\":\"早班\",\"AMSignAddr\":\"总部(30米)\",\"AMPicPath\":\"\",\"PMTime\":\"\"}]}";

    private AttendClockUI shiftPage() {
        server.reply("attebranlist", BRANCH);
        AttendClockUI ui = start(AttendClockUI.class, fromGrid());
        locate(ui, 30.0004, 120.0, "人民路3号");
        request("attebranlist");
        return ui;
    }

    @Test
    public void shiftPageShowsTheBranchPostAndBothHalves() {
        AttendClockUI ui = shiftPage();
        // The page starts on shift type 正班. The clock_work_d switch reloads with 代班.
        assertEquals("正班", server.last("attebranlist").param("WorkType"));
        assertEquals("打卡网点：总部", text(ui, R.id.clock_wifi));
        assertEquals("岗位名称：保安", text(ui, R.id.clock_job));
        assertEquals("08:58", text(ui, R.id.go_work_time));
        assertEquals("总部(30米)", text(ui, R.id.go_work_address));
        // An empty PMTime is shown as 未打卡.
        assertEquals("未打卡", text(ui, R.id.after_work_time));
        assertEquals("√ 已进入考勤范围", text(ui, R.id.clock_scope_hint));
        assertTrue(ui.findViewById(R.id.go_work_btn).isEnabled());
        server.requests().clear();
        click(ui.findViewById(R.id.clock_work_d));
        assertEquals("代班", request("attebranlist").param("WorkType"));
    }

    @Test
    public void shiftChecks() {
        // No branch for this user.
        server.reply("attebranlist", "{\"Status\":1,\"PostWageId\":\"\",\"AddressData\":[],\"Data\":[]}");
        AttendClockUI none = start(AttendClockUI.class, fromGrid());
        locate(none, 31.0, 121.0, "别处");
        request("attebranlist");
        click(none.findViewById(R.id.go_work_btn));
        assertEquals("请切换打卡网点", toast());

        // A branch without posts.
        server.reply("attebranlist", "{\"Status\":1,\"PostWageId\":\"\",\"AddressData\":[{\"SignId\":\"4\",\"Remark\":\"二号网点\",\"Lat\":30.0,\"Lng\":120.0,\"EffeRange\":200}],\"Data\":[]}");
        server.requests().clear();
        AttendClockUI bare = start(AttendClockUI.class, fromGrid());
        locate(bare, 30.0, 120.0, "人民路1号");
        request("attebranlist");
        click(bare.findViewById(R.id.clock_job_check));
        assertEquals("没有设置岗位", toast());
        click(bare.findViewById(R.id.after_work_btn));
        assertEquals("打卡网点下无岗位", toast());
        assertNull(shadowOf(bare).getNextStartedActivity());

        // A shift switch before the first fix, with a reply that names no post: the page is filled.
        server.reply("attebranlist", "{\"Status\":1,\"AddressData\":[" + SITE + "],\"Data\":[]}");
        AttendClockUI early = start(AttendClockUI.class, fromGrid());
        click(early.findViewById(R.id.clock_work_d));
        // Requests were last cleared before the bare page, whose lookup counts as one, so 3 means
        // the early page made both its start lookup and its switch lookup. The page is then filled
        // from AddressData.
        waitFor(() -> countOf("attebranlist") == 3);
        settle();
        assertEquals("打卡网点：总部", text(early, R.id.clock_wifi));
        assertTrue(early.findViewById(R.id.go_work_btn).isEnabled());
    }

    @Test
    public void chooseABranchThenAPost() {
        AttendClockUI ui = shiftPage();
        click(ui.findViewById(R.id.clock_wifi_check));
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(ui).getNextStartedActivityForResult();
        // Request code 3001 opens the branch picker, which loads every site through
        // signalladdress.
        assertEquals(3001, next.requestCode);
        server.reply("signalladdress", "{\"Status\":1,\"Data\":[" + SITE + ",{\"SignId\":\"4\",\"Remark\":\"二号网点\",\"Address\":\"新华路8号\",\"Lat\":30.0,\"Lng\":120.0,\"EffeRange\":300,"
                + "\"PostData\":[{\"SignId\":\"4\",\"PostWageId\":\"p9\",\"PostName\":\"门卫\"}]}]}");
        WifiAddressUI picker = start(WifiAddressUI.class, next.intent);
        request("signalladdress");
        RecyclerView rv = picker.findViewById(R.id.wifi_list_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.searchText)).setText("新华");
        // The search filter runs after a delay, so idling the main looper for 900 ms lets it
        // narrow the list to the one matching site.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(900));
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View item = rv.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(item).contains("二号网点"));
        click(item.findViewById(R.id.item_layout));
        // Result 200 carries the chosen site back. The page takes that branch and its only post,
        // p9.
        assertEquals(200, shadowOf(picker).getResultCode());
        shadowOf(ui).receiveResult(next.intent, 200, shadowOf(picker).getResultIntent());
        assertEquals("打卡网点：二号网点", text(ui, R.id.clock_wifi));
        assertEquals("岗位名称：门卫", text(ui, R.id.clock_job));
        // The wheel offers the new branch's posts.
        click(ui.findViewById(R.id.clock_job_check));
        // Confirming the wheel without moving it keeps the one post on offer.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("岗位名称：门卫", text(ui, R.id.clock_job));

        // Back to the first branch, then pick its second post on the wheel.
        shadowOf(ui).receiveResult(next.intent, 200, new Intent().putExtra("extra:item",
                new com.google.gson.Gson().fromJson(SITE, com.dorroro.bean.SignAddressBean.DataBean.class)));
        click(ui.findViewById(R.id.clock_job_check));
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        com.zyyoona7.wheel.WheelView<?> wheel = window.getContentView().findViewById(R.id.wheelView);
        wheel.setValue(1);
        window.getContentView().findViewById(R.id.confirm).performClick();
        assertEquals("岗位名称：保洁", text(ui, R.id.clock_job));
        click(ui.findViewById(R.id.go_work_btn));
        Intent clock = shadowOf(ui).getNextStartedActivity();
        // The chosen post goes to ClockInUI inside the "aMapModel" site.
        assertEquals("p2", ((com.dorroro.bean.SignAddressBean.DataBean) clock.getSerializableExtra("aMapModel")).PostWageId);
    }

    @Test
    public void morningAndEveningShiftClockIn() {
        AttendClockUI page = shiftPage();
        click(page.findViewById(R.id.after_work_btn));
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
        // The evening button uses request code 3 and sends SignClass PM. AtteAddressId "3" is the
        // site's SignId.
        assertEquals(3, next.requestCode);
        ClockInUI ui = start(ClockInUI.class, next.intent);
        locate(ui, 30.0004, 120.0, "人民路3号");
        ((EditText) ui.findViewById(R.id.Remark)).setText("下班");
        server.reply("attebransign", "{\"Status\":1,\"Message\":\"成功\"}");
        click(ui.findViewById(R.id.btn_ok));
        OaServerStub.Request sent = request("attebransign");
        assertEquals("PM", sent.param("SignClass"));
        assertEquals("3", sent.param("AtteAddressId"));
        assertEquals("p1", sent.param("PostWageId"));
        assertEquals("正班", sent.param("WorkType"));
        assertEquals("下班", sent.param("Remark"));
        assertEquals(1, shadowOf(ui).getResultCode());
        server.requests().clear();
        // Result 1 makes the shift page reload attebranlist.
        shadowOf(page).receiveResult(next.intent, 1, null);
        request("attebranlist");

        // A refusal keeps the screen, with no offline save.
        server.reply("attebransign", "{\"Status\":0,\"Message\":\"已打过卡\"}");
        click(page.findViewById(R.id.go_work_btn));
        Intent am = shadowOf(page).getNextStartedActivity();
        // The morning button passes extra:id 2, and ClockInUI then sends SignClass AM.
        assertEquals(2, am.getIntExtra("extra:id", 0));
        ClockInUI morning = start(ClockInUI.class, am);
        locate(morning, 30.0004, 120.0, "人民路3号");
        click(morning.findViewById(R.id.btn_ok));
        assertEquals("AM", request("attebransign").param("SignClass"));
        // A refusal only shows the message: the screen stays open and nothing is saved offline.
        assertEquals("已打过卡", toast());
        assertFalse(morning.isFinishing());
        assertEquals(0, offlineRows().size());
    }

    @Test
    public void signInListByDayAndForAnotherPerson() {
        AtteClockUI page = clockPage();
        click(page.findViewById(R.id.more));
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The more menu's re_chatroom entry opens the sign-in list.
        pop.getContentView().findViewById(R.id.re_chatroom).performClick();
        Intent next = started(page);
        assertEquals(SignListActivity.class.getName(), next.getComponent().getClassName());
        server.reply("attesignlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"CurrDay\":\"2026-12-16\",\"Data\":[{\"SignTime\":\"08:59\",\"Address\":\"人民路1号\",\"Remark\":\"早到\",\"Pic\":\"\",\"PicPath\":\"\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"}]}");
        server.requests().clear();
        SignListActivity ui = start(SignListActivity.class, next);
        // CurrDay is a day offset: "0" for today, "-1" after one step back, and stepping back
        // enables the forward button.
        assertEquals("0", request("attesignlist").param("CurrDay"));
        assertTrue(text(ui, R.id.number), text(ui, R.id.number).startsWith("2026-12-16"));
        ListView lv = list(ui);
        String rows = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (v != null) rows += texts(v);
        }
        assertTrue(rows, rows.contains("早到"));
        server.requests().clear();
        click(ui.findViewById(R.id.up_day));
        assertEquals("-1", request("attesignlist").param("CurrDay"));
        assertTrue(ui.findViewById(R.id.down_day).isEnabled());

        // Another person's list, picked in the phone book.
        click(ui.findViewById(R.id.more));
        org.robolectric.shadows.ShadowActivity.IntentForResult right = shadowOf(ui).getNextStartedActivityForResult();
        // The more button goes through TitleRightActivity to the phone book. The picked person
        // comes back in "phoneCallback" with result 200, and TitleRightActivity closes with result
        // 1.
        TitleRightActivity title = start(TitleRightActivity.class, right.intent);
        click(title.findViewById(R.id.other_user));
        org.robolectric.shadows.ShadowActivity.IntentForResult book = shadowOf(title).getNextStartedActivityForResult();
        assertEquals(PhoneBookUI.class.getName(), book.intent.getComponent().getClassName());
        PhoneBookBean.DataBean person = new PhoneBookBean.DataBean();
        person.RealName = "李四";
        person.UserId = "8";
        shadowOf(title).receiveResult(book.intent, 200, new Intent().putExtra("phoneCallback", person));
        assertEquals(1, shadowOf(title).getResultCode());
        server.requests().clear();
        shadowOf(ui).receiveResult(right.intent, 1, null);
        // The reload asks for the picked user's list by CurrUserId and shows that person's name as
        // the title.
        assertEquals("8", request("attesignlist").param("CurrUserId"));
        assertEquals("李四", text(ui, R.id.head_title));
    }

    @Test
    public void reportAndSettingsPages() {
        AtteClockUI page = clockPage();
        click(page.findViewById(R.id.more));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_addfriends).performClick();
        Intent report = started(page);
        assertEquals(ContentActivity.class.getName(), report.getComponent().getClassName());
        // Both report URLs are relative paths carrying the session's Key and userid.
        assertEquals("/api/html/attend/AttendCount.aspx?Key=k7&userid=7", report.getStringExtra("url"));
        click(page.findViewById(R.id.more));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.re_scanner).performClick();
        Intent settings = started(page);
        assertEquals("/api/html/Attend/AtteSetIndex.aspx?Key=k7&userid=7", settings.getStringExtra("url"));
        assertEquals("考勤设置", settings.getStringExtra("title"));

        // The shift page's menu has the branch report only.
        AttendClockUI shift = shiftPage();
        click(shift.findViewById(R.id.more));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The shift page's menu hides the settings entry. Its report entry opens the branch
        // report.
        assertEquals(View.GONE, menu.findViewById(R.id.re_scanner).getVisibility());
        click(menu.findViewById(R.id.re_addfriends));
        assertEquals("/api/Html/Attend/AttendBranList.aspx?Key=k7&userid=7", started(shift).getStringExtra("url"));
    }

    @Test
    public void clockInPlaceOnAMap() {
        AtteClockUI page = clockPage();
        // Tapping the address line shows the site on AMapActivity with its address and its 200 m
        // range.
        click(page.findViewById(R.id.addr));
        Intent map = started(page);
        assertEquals(AMapActivity.class.getName(), map.getComponent().getClassName());
        AMapActivity shown = start(AMapActivity.class, map);
        String t = texts(shown.getWindow().getDecorView());
        assertTrue(t, t.contains("人民路1号") && t.contains("200"));

        ListView lv = list(page);
        // Tapping a row's address opens a navigation URL in ContentActivity, with the destination
        // as longitude,latitude followed by the URL-encoded address.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.Address).performClick();
        Intent navi = started(page);
        assertEquals(ContentActivity.class.getName(), navi.getComponent().getClassName());
        assertTrue(navi.getStringExtra("url"), navi.getStringExtra("url").startsWith("http://m.amap.com/navi/?dest=120.0,30.0&destName=%E4%BA%BA%E6%B0%91%E8%B7%AF1%E5%8F%B7&"));
    }

    // Older clock-in screens that nothing starts, started the way their code expects.

    @Test
    public void oldClockPageShowsTheDaysListAndTheSite() {
        // The older screen reads Status and every site value as strings and looks the site up
        // through signaddress.
        server.reply("attesignlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[{\"SignTime\":\"08:59\",\"Address\":\"人民路1号\",\"Remark\":\"早到\",\"Pic\":\"\",\"PicPath\":\"\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"}]}");
        server.reply("signaddress", "{\"Status\":\"1\",\"Lat\":\"30.0\",\"Lng\":\"120.0\",\"Address\":\"人民路1号\",\"EffeRange\":\"200\",\"Remark\":\"总部\"}");
        com.pelsano.activity.kqdk.AtteClockActivity1 ui = start(com.pelsano.activity.kqdk.AtteClockActivity1.class);
        assertEquals("k7", request("attesignlist").param("Key"));
        ListView lv = list(ui);
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("早到"));
        locate(ui, 30.0004, 120.0, "人民路3号");
        request("signaddress");
        assertEquals("√ 已进入考勤范围", text(ui, R.id.address_hint));
        assertTrue(text(ui, R.id.addr), text(ui, R.id.addr).startsWith("总部("));
        click(ui.findViewById(R.id.addr));
        Intent map = started(ui);
        assertEquals(AMapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(texts(start(AMapActivity.class, map).getWindow().getDecorView()).contains("人民路1号"));
    }

    @Test
    public void oldClockPageMapLinkKeepsTheWholeAddress() {
        server.reply("attesignlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[{\"SignTime\":\"08:59\",\"Address\":\"人民路1号 3#楼\",\"Remark\":\"\",\"Pic\":\"\",\"PicPath\":\"\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"}]}");
        com.pelsano.activity.kqdk.AtteClockActivity1 ui = start(com.pelsano.activity.kqdk.AtteClockActivity1.class);
        request("attesignlist");
        ListView lv = list(ui);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.Address).performClick();
        // The address has a space and a '#'. Reading back the destName parameter proves it was
        // encoded, since an unencoded '#' would cut the query short.
        assertEquals("人民路1号 3#楼", android.net.Uri.parse(started(ui).getStringExtra("url")).getQueryParameter("destName"));
    }

    @Test
    public void oldClockPageMatchesTheSitesWifiTurnedOnAfterTheLookup() {
        WifiManager wifi = (WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE);
        // Wi-Fi is off when the site is looked up, so the first far fix is out of range.
        wifi.setWifiEnabled(false);
        server.reply("attesignlist", "{\"Status\":\"1\",\"CountNum\":\"0\",\"Data\":[]}");
        server.reply("signaddress", "{\"Status\":\"1\",\"Lat\":\"30.0\",\"Lng\":\"120.0\",\"Address\":\"人民路1号\",\"EffeRange\":\"200\",\"Remark\":\"总部\","
                + "\"WiFiData\":[{\"WiFiName\":\"OA-NET\",\"WiFiMac\":\"aa:bb:cc:dd:ee:ff\"}]}");
        com.pelsano.activity.kqdk.AtteClockActivity1 ui = start(com.pelsano.activity.kqdk.AtteClockActivity1.class);
        locate(ui, 31.0, 121.0, "别处");
        request("signaddress");
        assertEquals("x 未进入考勤范围", text(ui, R.id.address_hint));

        wifi.setWifiEnabled(true);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setSSID("OA-NET");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(info);
        // Once the site's Wi-Fi is connected, a new fix alone, with no second lookup, turns the
        // hint to the Wi-Fi range.
        locate(ui, 31.0, 121.0, "别处");
        assertEquals("√ 已进入WiFi考勤范围", text(ui, R.id.address_hint));
    }

    @Test
    public void oldClockInSendsTheSitesPosition() {
        // The site is passed as an AMapModel with lat, lan, range, remark and isUser set.
        com.pelsano.activity.entity.AMapModel site = new com.pelsano.activity.entity.AMapModel();
        site.lat = 30.0;
        site.lan = 120.0;
        site.range = 200;
        site.remark = "总部";
        site.isUser = true;
        com.pelsano.activity.kqdk.ClockInActivity ui = start(com.pelsano.activity.kqdk.ClockInActivity.class, new Intent().putExtra("aMapModel", site));
        // Before any fix the older screen also refuses with the missing-address toast.
        click(ui.findViewById(R.id.btn_ok));
        assertEquals("未获取到当前地址", toast());
        locate(ui, 30.0004, 120.0, "人民路3号");
        assertTrue(text(ui, R.id.addr), text(ui, R.id.addr).startsWith("总部("));
        ((EditText) ui.findViewById(R.id.Remark)).setText("老页面");
        server.reply("attesign", "{\"Status\":\"1\",\"Message\":\"签到成功\"}");
        click(ui.findViewById(R.id.btn_ok));
        OaServerStub.Request sent = request("attesign");
        assertEquals("POST", sent.httpMethod);
        assertEquals("7", sent.param("userid"));
        assertEquals("老页面", sent.param("Remark"));
        assertEquals("120.0", sent.param("Longitude"));
        assertEquals(text(ui, R.id.addr), sent.param("SignAddr"));
        assertEquals("签到成功", toast());
        assertEquals(1, shadowOf(ui).getResultCode());
    }

    @Test
    public void monthlyAttendanceStatisticsForMeAndAnotherPerson() {
        server.reply("getattelist", "{\"Status\":\"1\",\"Data\":[{\"Day\":\"16\",\"WeekDay\":\"周三\",\"AmSignTime\":\"08:59\",\"PmSignTime\":\"18:01\","
                + "\"AMFontColor\":\"\",\"AMbgColor\":\"\",\"PMFontColor\":\"#cc0000\",\"PMbgColor\":\"\",\"AmTime\":\"09:00\",\"PmTime\":\"18:00\",\"isLate\":\"0\",\"isEarly\":\"0\","
                + "\"LateRemark\":\"\",\"EarlyRemark\":\"\",\"AM_Address\":\"总部\",\"PM_Address\":\"总部\"}]}");
        server.reply("attecount", "{\"Status\":\"1\",\"Data\":{\"Late\":\"1\",\"Early\":\"2\",\"Leave\":\"3\",\"Travel\":\"4\",\"OverTime\":\"5\",\"GoOut\":\"6\",\"Absent\":\"7\"}}");
        com.pelsano.activity.kqdk.AtteClockListActivity ui = start(com.pelsano.activity.kqdk.AtteClockListActivity.class);
        // The month view starts at offset "0" and loads the day rows and the totals in two
        // requests.
        assertEquals("0", request("getattelist").param("CurrDay"));
        request("attecount");
        // text1 to text7 show the totals from Late to Absent, which the reply sets to "1" to "7".
        assertEquals("1", text(ui, R.id.text1));
        assertEquals("7", text(ui, R.id.text7));
        ListView lv = list(ui);
        String row = texts(lv.getAdapter().getView(0, null, lv));
        assertTrue(row, row.contains("周三") && row.contains("18:01"));
        server.requests().clear();
        click(ui.findViewById(R.id.up_day));
        assertEquals("-1", request("getattelist").param("CurrDay"));
        // The person to view is read from the userinfo preferences when the result arrives, so it
        // is committed before the result is delivered.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("AuditUser", "李四").putString("AuditUserId", "8").commit();
        click(ui.findViewById(R.id.more));
        org.robolectric.shadows.ShadowActivity.IntentForResult other = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(TitleRightActivity.class.getName(), other.intent.getComponent().getClassName());
        server.requests().clear();
        shadowOf(ui).receiveResult(other.intent, 1, null);
        // Result 1 reloads the month for AtteUserId 8 and puts that person's name in the title.
        assertEquals("8", request("getattelist").param("AtteUserId"));
        assertTrue(text(ui, R.id.head_title).startsWith("李四"));
    }

    @Test
    public void cameraPreviewStampsThePhotoAndHandsItBack() throws Exception {
        File photo = jpegFile("preview");
        // The stamp's address comes from the stored "address" string, in the ≈44 m form seen on
        // the clock page.
        com.abs.kit.KitSystem.putString("address", "总部(44米)");
        CameraPreviewUI ui = start(CameraPreviewUI.class, new Intent().putExtra(CameraParaUtil.picturePath, photo.getPath()));
        String stamp = texts(ui.getWindow().getDecorView());
        // The stamp shows the user's name, the stored address and today's day of week.
        assertTrue(stamp, stamp.contains("张三") && stamp.contains("总部(44米)") && stamp.contains(com.pelsano.activity.utils.TimeUtils.getDayOfWeek()));
        click(ui.findViewById(R.id.sure));
        assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
        // The sure button returns RESULT_OK with the same file path it was given.
        assertEquals(photo.getPath(), shadowOf(ui).getResultIntent().getStringExtra(CameraParaUtil.picturePath));
    }
}
