/*
 * Robolectric tests walk the out-of-office register flow: the hub with its badge counts, applying
 * for or editing an outing, listing and deleting one's own outings, signing in on site with a
 * location and a photo, the approval list and approval screen, and the per-day list. Each test
 * queues a canned JSON reply on the stub server before the start or click that triggers the call,
 * then reads the recorded request's parameters and what the screen shows. Each next screen is
 * started with the intent the previous screen produced. Results are fed back with receiveResult so
 * the reloads they cause can be checked.
 */
package com.pelsano.activity.wcdj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.AttendanceJobsTest;
import com.dorroro.ui.PhoneBookUI;
import com.dorroro.ui.SingInUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DataApplication;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowAlertDialog;

/** Out-of-office register: the hub, applying, my outings, signing in on site, approving, by day. */
@RunWith(RobolectricTestRunner.class)
public class OutRegisterJobsTest extends OaTestSupport {

    /**
     * One outing record as the server returns it, with id 31 and Days 3. Tests splice it into Data
     * arrays and derive variants with String.replace, so the quoted id, the remark, the empty
     * OutAddr and the AuditState pair must stay exactly as written for those replacements to
     * match.
     */
    static final String OUTING = "{\"AtteOutId\":\"31\",\"Days\":\"3\",\"Remark\":\"拜访客户\",\"OutAddr\":\"\",\"AuditUser\":\"王五\",\"AuditState\":\"0\","
            + "\"StarDate\":\"2026-12-16 09:00\",\"EndDate\":\"2026-12-16 12:00\",\"FilesNo\":\"\",\"Pic\":\"\",\"EditUserName\":\"张三\",\"Longitude\":\"120.0\",\"latitude\":\"30.0\"}";

    /**
     * Robolectric's ImageDecoder (legacy graphics) decodes bytes and streams but not the file
     * descriptor form that SDK 35's ImageDecoder.createSource(File) uses, which the gallery insert
     * (MediaStore.Images.Media.insertImage) goes through; this reads the descriptor and decodes the bytes.
     */
    @Implements(android.graphics.ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static android.graphics.ImageDecoder nCreate(java.io.FileDescriptor fd, long length, boolean preferAnimation,
                android.graphics.ImageDecoder.Source src) throws java.io.IOException {
            byte[] bytes = new java.io.FileInputStream(fd).readAllBytes();
            // Offset 0 and the full array length pass the whole file as one image.
            return ShadowImageDecoder.nCreate(bytes, 0, bytes.length, preferAnimation, src);
        }
    }

    /**
     * Runs before every test, so each one starts logged in, with debouncing turned off and with no
     * cached address.
     */
    @Before
    public void setUp() {
        loggedIn();
        // addrStr is static, so it outlives a single test; nulling it keeps one test's located
        // address from reaching the next one.
        DataApplication.addrStr = null;
        debounceOff();
        // Location, camera and storage are granted up front, so the location and photo screens do
        // not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The hub as the home grid opens it for AppEn "AtteOut". */
    private OutRegisterActivity hub() {
        // The badge reply is queued before start because the hub asks for NewNum as it opens.
        // request then confirms the call went out before any test reads the badges.
        server.reply("NewNum", "{\"Status\":\"1\",\"NoSignNum\":\"2\",\"NoAuditNum\":\"12\"}");
        OutRegisterActivity hub = start(OutRegisterActivity.class, gridIntent());
        request("NewNum");
        return hub;
    }

    /**
     * Clicks a hub tile and checks which screen it launched, by class name. The returned intent
     * carries whatever extras the hub added, and tests start the target with it, so the target
     * gets the same input as in the app.
     */
    private Intent open(OutRegisterActivity hub, int layoutId, Class<?> expected) {
        click(hub.findViewById(layoutId));
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * The index counts data rows only. Header views are added on top, so with one header, index 0
     * becomes adapter position 1. getView gets no recycled view, so it builds a fresh row from the
     * adapter's current data.
     */
    private static View row(ListView lv, int index) {
        int pos = lv.getHeaderViewsCount() + index;
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * On the first open, NoSignNum 2 shows as is and NoAuditNum 12 shows as N. On the second open,
     * with 0 and 1 queued, the zero badge is hidden and 1 shows as is.
     */
    @Test
    public void hubShowsTheBadges() {
        OutRegisterActivity hub = hub();
        assertEquals("k7", server.last("NewNum").param("Key"));
        assertEquals("2", text(hub, R.id.NoSignNum));
        assertEquals("N", text(hub, R.id.NoAuditNum));
        server.reply("NewNum", "{\"Status\":\"1\",\"NoSignNum\":\"0\",\"NoAuditNum\":\"1\"}");
        // Clearing the recorded requests leaves only the second open's NewNum call on record.
        server.requests().clear();
        OutRegisterActivity again = start(OutRegisterActivity.class);
        request("NewNum");
        assertEquals(View.GONE, again.findViewById(R.id.NoSignNum).getVisibility());
        assertEquals("1", text(again, R.id.NoAuditNum));
    }

    /**
     * The loading reply prefills the approver. Hours start at 4, and one subtract tap makes 3.
     * Picking someone in the phone book replaces the approver. The submitted form then carries the
     * new name and id, 3 in Days, an empty id and the same begin and end text that the screen
     * shows.
     */
    @Test
    public void applyForAnOutingWithTheApproverFromThePhoneBook() {
        server.reply("AtteOutLoading", "{\"Status\":\"1\",\"Data\":[{\"AuditUser\":\"王五\",\"AuditUserId\":\"5\"}]}");
        Intent apply = open(hub(), R.id.layout1, AtteOutActivity.class);
        AtteOutActivity ui = start(AtteOutActivity.class, apply);
        request("AtteOutLoading");
        assertEquals("王五", text(ui, R.id.spr_text));
        assertEquals("4小时", text(ui, R.id.time));
        click(ui.findViewById(R.id.subtract_image));
        assertEquals("3小时", text(ui, R.id.time));

        click(ui.findViewById(R.id.lyaout_spr));
        org.robolectric.shadows.ShadowActivity.IntentForResult book = shadowOf(ui).getNextStartedActivityForResult();
        assertEquals(PhoneBookUI.class.getName(), book.intent.getComponent().getClassName());
        PhoneBookBean.DataBean person = new PhoneBookBean.DataBean();
        person.RealName = "赵六";
        person.UserId = "6";
        // Result code 200 with a DataBean under phoneCallback is what the apply screen reads back.
        // The bean's RealName and UserId become the AuditUser and AuditUserId that are sent.
        shadowOf(ui).receiveResult(book.intent, 200, new Intent().putExtra("phoneCallback", person));
        assertEquals("赵六", text(ui, R.id.spr_text));

        ((EditText) ui.findViewById(R.id.content)).setText("拜访客户");
        server.reply("atteoutadd", "{\"Status\":\"1\",\"Message\":\"提交成功\"}");
        click(ui.findViewById(R.id.ok_btn));
        OaServerStub.Request sent = request("atteoutadd");
        assertEquals("拜访客户", sent.param("Remark"));
        assertEquals("3", sent.param("Days"));
        assertEquals("赵六", sent.param("AuditUser"));
        assertEquals("6", sent.param("AuditUserId"));
        assertEquals("张三", sent.param("EditUserName"));
        // An empty id marks a new record; the editing test expects 31 here.
        assertEquals("", sent.param("id"));
        // The dates are compared with the screen's own text rather than with fixed values, so this
        // check does not depend on the current clock.
        assertEquals(text(ui, R.id.begin_time), sent.param("StarDate"));
        assertEquals(text(ui, R.id.end_time), sent.param("EndDate"));
        assertEquals("提交成功", toast());
        assertTrue(ui.isFinishing());
    }

    /**
     * The order of the checks is under test. Subtracting stops at 1 hour with a toast and no
     * change. Submit then complains about the empty reason first and the missing approver second,
     * and atteoutadd is never sent while either is missing.
     */
    @Test
    public void checksAndEditingAnOuting() {
        server.reply("AtteOutLoading", "{\"Status\":\"1\",\"Data\":[{\"AuditUser\":\"\",\"AuditUserId\":\"\"}]}");
        AtteOutActivity ui = start(AtteOutActivity.class, new Intent().putExtra("flag", "0"));
        request("AtteOutLoading");
        // Three taps take 4 down to 1 without any toast. A fourth would make 0, so it is refused
        // and the time stays at 1.
        for (int i = 0; i < 3; i++) click(ui.findViewById(R.id.subtract_image));
        assertEquals("1小时", text(ui, R.id.time));
        assertNull(toast());
        click(ui.findViewById(R.id.subtract_image));
        assertEquals("时间不能小于1小时", toast());
        assertEquals("1小时", text(ui, R.id.time));
        click(ui.findViewById(R.id.ok_btn));
        assertEquals("请输入你的外出事由", toast());
        ((EditText) ui.findViewById(R.id.content)).setText("办事");
        click(ui.findViewById(R.id.ok_btn));
        assertEquals("请选择审批人", toast());
        assertNull(server.last("atteoutadd"));

        // Editing from my outings: the record's values, sent back under its id, result 1 reloads the list.
        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        OutRegisterListActivity list = start(OutRegisterListActivity.class);
        request("atteoutlist");
        click(row(list.findViewById(R.id.listview), 0).findViewById(R.id.btn_update));
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(list).getNextStartedActivityForResult();
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("AuditUser", "王五").putString("AuditUserId", "5").commit();
        // The editor is started with the exact intent the list launched, so it shows the record's
        // reason, start time and hours.
        AtteOutActivity editor = start(AtteOutActivity.class, edit.intent);
        assertEquals("拜访客户", ((EditText) editor.findViewById(R.id.content)).getText().toString());
        assertEquals("2026-12-16 09:00", text(editor, R.id.begin_time));
        assertEquals("3小时", text(editor, R.id.time));
        server.reply("atteoutadd", "{\"Status\":\"1\",\"Message\":\"修改成功\"}");
        click(editor.findViewById(R.id.ok_btn));
        OaServerStub.Request sent = request("atteoutadd");
        // The record's own id is sent back, so the server updates record 31 instead of adding a
        // new one.
        assertEquals("31", sent.param("id"));
        assertEquals("3", sent.param("Days")); // the record's own hours, not the new-record default 4
        assertEquals("2026-12-16 12:00", sent.param("EndDate"));
        assertEquals(1, shadowOf(editor).getResultCode());
        server.requests().clear();
        // Feeding result code 1 back to the list makes it ask for atteoutlist again.
        shadowOf(list).receiveResult(edit.intent, 1, null);
        request("atteoutlist");
    }

    /**
     * With two records loaded, the list asks for page 1 with CurrDay my. A row shows the reason,
     * the not-yet-signed-in text and the start and end joined by a dash. Confirming the delete
     * sends id 31 and leaves the other record in row 0.
     */
    @Test
    public void myOutingsAndDeleteOne() {
        // The second record swaps the id to 32, changes the reason and fills in OutAddr, so the
        // two rows can be told apart.
        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"2\",\"Data\":[" + OUTING + ","
                + OUTING.replace("\"31\"", "\"32\"").replace("拜访客户", "送材料").replace("\"OutAddr\":\"\"", "\"OutAddr\":\"新华路8号\"") + "]}");
        Intent mine = open(hub(), R.id.layout2, OutRegisterListActivity.class);
        OutRegisterListActivity ui = start(OutRegisterListActivity.class, mine);
        OaServerStub.Request sent = request("atteoutlist");
        assertEquals("my", sent.param("CurrDay"));
        assertEquals("1", sent.param("Page"));
        ListView lv = ui.findViewById(R.id.listview);
        String first = texts(row(lv, 0));
        assertTrue(first, first.contains("拜访客户") && first.contains("还未签到") && first.contains("2026-12-16 09:00-2026-12-16 12:00"));
        assertTrue(texts(row(lv, 1)).contains("新华路8号"));

        click(row(lv, 0).findViewById(R.id.delete));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("您确定要删除吗?", shadowOf(dialog).getMessage().toString());
        server.reply("atteoutdel", "{\"Status\":\"1\",\"Message\":\"删除成功\"}");
        // The delete call goes out only after the positive button is pressed. That is why its
        // reply is queued after the dialog appears and before the confirm.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("31", request("atteoutdel").param("id"));
        assertEquals("删除成功", toast());
        // Row 0 is built fresh from the adapter, so it shows the list as it stands after the
        // removal: the former second record.
        String left = texts(row(lv, 0));
        assertTrue(left, left.contains("送材料"));
    }

    /**
     * Needs FileImageDecoder because saving the stamped photo to the gallery decodes a file. The
     * sign-in screen gets the record's reason, and the shared helpers supply the location and the
     * photo. Result code 2 goes back to the list, which then reloads.
     */
    @Test
    @Config(shadows = FileImageDecoder.class)
    public void signInAtTheOutingsPlaceWithAPhoto() {
        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        OutRegisterListActivity list = start(OutRegisterListActivity.class);
        request("atteoutlist");
        click(row(list.findViewById(R.id.listview), 0).findViewById(R.id.btn_signin));
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(SingInUI.class.getName(), next.intent.getComponent().getClassName());
        SingInUI ui = start(SingInUI.class, next.intent);
        assertEquals("拜访客户", ((EditText) ui.findViewById(R.id.Remark)).getText().toString());
        AttendanceJobsTest.locate(ui, 30.2, 120.1, "新华路8号");
        assertEquals("新华路8号", text(ui, R.id.addr));
        // The phone's camera folder, where the stamped photo is saved for the gallery.
        new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").mkdirs();
        AttendanceJobsTest.takePhoto(ui, R.id.out_sign_rv);
        assertEquals("图片保存图库成功", toast());
        server.reply("atteoutsign", "{\"Status\":1,\"Message\":\"签到成功\"}");
        click(ui.findViewById(R.id.btn_ok));
        OaServerStub.Request sent = request("atteoutsign");
        assertEquals("POST", sent.httpMethod);
        assertEquals("31", sent.param("Id"));
        assertEquals("新华路8号", sent.param("OutAddr"));
        // The located coordinates, 120.1 and 30.2, are sent rather than the record's 120.0 and
        // 30.0.
        assertEquals("120.1", sent.param("Longitude"));
        assertEquals("30.2", sent.param("latitude"));
        assertEquals("k7", sent.param("key"));
        // The photo goes in the part named Pic1, and its recorded value must be above zero.
        assertTrue(sent.files.get("Pic1") > 0);
        assertEquals("签到成功", toast());
        assertEquals(2, shadowOf(ui).getResultCode());
        server.requests().clear();
        shadowOf(list).receiveResult(next.intent, 2, null);
        request("atteoutlist");
    }

    /**
     * The address is checked before the reason: with no location, the address toast shows even
     * though the reason is empty too. A numeric Status of 0 shows the server's message, and the
     * screen stays open.
     */
    @Test
    public void signInChecks() {
        SingInUI ui = start(SingInUI.class, new Intent().putExtra("Remark", "").putExtra("AtteOutId", "31"));
        click(ui.findViewById(R.id.btn_ok));
        assertEquals("未获取到当前地址", toast());
        AttendanceJobsTest.locate(ui, 30.2, 120.1, "新华路8号");
        click(ui.findViewById(R.id.btn_ok));
        assertEquals("外出事由不能为空", toast());
        assertNull(server.last("atteoutsign"));
        // A refusal keeps the screen for another try.
        ((EditText) ui.findViewById(R.id.Remark)).setText("送材料");
        server.reply("atteoutsign", "{\"Status\":0,\"Message\":\"已签到\"}");
        click(ui.findViewById(R.id.btn_ok));
        request("atteoutsign");
        assertEquals("已签到", toast());
        assertFalse(ui.isFinishing());
    }

    /**
     * The list opens on AuditState 0 with CurrDay my, and the text2 tab asks for AuditState 1.
     * Each tab shows the rows of its own reply.
     */
    @Test
    public void outingsToApprovePendingAndDone() {
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        Intent audits = open(hub(), R.id.layout3, AuditListActivity.class);
        AuditListActivity ui = start(AuditListActivity.class, audits);
        OaServerStub.Request pending = request("waitoralready");
        assertEquals("0", pending.param("AuditState"));
        assertEquals("my", pending.param("CurrDay"));
        ListView lv = ui.findViewById(R.id.listview);
        String r = texts(row(lv, 0));
        // Days 3 shows as a total of 3 hours in the row, the same figure the editor shows.
        assertTrue(r, r.contains("拜访客户") && r.contains("共3小时"));
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING.replace("\"AuditState\":\"0\"", "\"AuditState\":\"1\"").replace("拜访客户", "已批的") + "]}");
        server.requests().clear();
        click(ui.findViewById(R.id.text2));
        assertEquals("1", request("waitoralready").param("AuditState"));
        assertTrue(texts(row(lv, 0)).contains("已批的"));
        // A done one does not open the approval screen.
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    @Test
    public void tappingTheLoadingRowOfALongListOpensNothing() {
        // CountNum 11 against one returned row means more pages remain, so the loading footer is
        // kept as the adapter's last position.
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"11\",\"Data\":[" + OUTING + "]}");
        AuditListActivity ui = start(AuditListActivity.class);
        request("waitoralready");
        ListView lv = ui.findViewById(R.id.listview);
        int footer = lv.getAdapter().getCount() - 1; // more pages on the server: the loading row stays
        // The footer position comes straight from the adapter count, so no header offset is added.
        lv.performItemClick(lv.getAdapter().getView(footer, null, lv), footer, 0);
        assertNull(shadowOf(ui).getNextStartedActivity());
    }

    /**
     * Tapping a pending row opens the approval screen with the record's hours, reason and time
     * span. Agree sends AuditState 1 with a default message, and refuse sends -1 with the typed
     * opinion. Both are started from the same intent.
     */
    @Test
    public void approveOrRefuseAnOuting() {
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        AuditListActivity list = start(AuditListActivity.class);
        request("waitoralready");
        ListView lv = list.findViewById(R.id.listview);
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(AuditActivity.class.getName(), next.intent.getComponent().getClassName());
        AuditActivity ui = start(AuditActivity.class, next.intent);
        String shown = texts(ui.getWindow().getDecorView());
        assertTrue(shown, shown.contains("共3小时") && shown.contains("拜访客户") && shown.contains("2026-12-16 09:00-2026-12-16 12:00"));
        server.reply("AtteOutAudit", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        click(ui.findViewById(R.id.agreed_btn));
        OaServerStub.Request sent = request("AtteOutAudit");
        assertEquals("31", sent.param("id"));
        assertEquals("1", sent.param("AuditState"));
        assertEquals("同意", sent.param("AuditMsg"));
        // The server answered ok, yet the toast is the screen's own success text, so the reply's
        // Message is not what shows after an approval.
        assertEquals("审批成功", toast());
        assertEquals(1, shadowOf(ui).getResultCode());
        server.requests().clear();
        shadowOf(list).receiveResult(next.intent, 1, null);
        // After result 1, the reload stays on the pending tab.
        assertEquals("0", request("waitoralready").param("AuditState"));

        AuditActivity refuse = start(AuditActivity.class, next.intent);
        ((EditText) refuse.findViewById(R.id.edit_yj)).setText("理由不足");
        // Only the sent parameters are checked for the refusal, not its outcome.
        click(refuse.findViewById(R.id.against_btn));
        sent = request("AtteOutAudit");
        assertEquals("-1", sent.param("AuditState"));
        assertEquals("理由不足", sent.param("AuditMsg"));
    }

    /**
     * The list starts at day offset 0, and the header joins ThisTime with the head count. Going
     * back a day asks for -1. An empty day shows tips_image.
     */
    @Test
    public void outingsByDay() {
        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"ThisTime\":\"2026-12-16\",\"Data\":[" + OUTING + "]}");
        Intent day = open(hub(), R.id.layout4, OutRegisterDynamicListActivity.class);
        OutRegisterDynamicListActivity ui = start(OutRegisterDynamicListActivity.class, day);
        assertEquals("0", request("atteoutlist").param("CurrDay"));
        assertTrue(text(ui, R.id.number), text(ui, R.id.number).startsWith("2026-12-16外出人员共1人"));
        ListView lv = ui.findViewById(R.id.listview);
        String r = texts(row(lv, 0));
        assertTrue(r, r.contains("张三") && r.contains("拜访客户"));
        // Next day is disabled at offset 0 and enabled again once the list is one day back.
        assertFalse(ui.findViewById(R.id.down_day).isEnabled());
        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"0\",\"ThisTime\":\"2026-12-15\",\"Data\":[]}");
        server.requests().clear();
        click(ui.findViewById(R.id.up_day));
        assertEquals("-1", request("atteoutlist").param("CurrDay"));
        assertTrue(text(ui, R.id.number).startsWith("2026-12-15外出人员共0人"));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tips_image).getVisibility());
        assertTrue(ui.findViewById(R.id.down_day).isEnabled());
    }

    /** The older sign-in screen that nothing starts, started as my outings starts SingInUI. */
    @Test
    public void oldSignInAtTheOutingsPlace() {
        // The extras are the Remark and AtteOutId that my outings puts on its sign-in intent. This
        // screen sends the Remark, takes no photo and gets a string Status. It sets result code 2
        // like the newer screen.
        SignInActivity ui = start(SignInActivity.class, new Intent().putExtra("Remark", "拜访客户").putExtra("AtteOutId", "31"));
        click(ui.findViewById(R.id.btn_ok));
        assertEquals("未获取到当前地址", toast());
        AttendanceJobsTest.locate(ui, 30.2, 120.1, "新华路8号");
        server.reply("atteoutsign", "{\"Status\":\"1\",\"Message\":\"签到成功\"}");
        click(ui.findViewById(R.id.btn_ok));
        OaServerStub.Request sent = request("atteoutsign");
        assertEquals("31", sent.param("Id"));
        assertEquals("新华路8号", sent.param("OutAddr"));
        assertEquals("拜访客户", sent.param("Remark"));
        assertEquals("k7", sent.param("key"));
        assertEquals("签到成功", toast());
        assertEquals(2, shadowOf(ui).getResultCode());
    }

    /** A reply without Status gives the approver the buttons back. */
    @Test
    public void anUnreadableAuditReplyLetsTheApproverTryAgain() {
        // FilesNo is given empty, and only the id is needed for the call. With no Status in the
        // reply, the approval counts as failed: the failure toast shows and both buttons are
        // enabled again.
        AuditActivity audit = start(AuditActivity.class, new Intent().putExtra("AtteOutId", "31").putExtra("FilesNo", ""));
        server.reply("AtteOutAudit", "{\"Message\":\"ok\"}");
        click(audit.findViewById(R.id.agreed_btn));
        request("AtteOutAudit");
        assertEquals("审批失败", toast());
        assertTrue(audit.findViewById(R.id.agreed_btn).isEnabled() && audit.findViewById(R.id.against_btn).isEnabled());
    }

    /** Both lists reload after a result; the user scrolls before the new page arrives. */
    @Test
    public void listsReloadingAfterAResultCanBeScrolled() {
        // Each list gets a result that triggers a reload, and then a drag is sent. There are no
        // assertions after the drags: the test passes as long as neither list's touch handling
        // throws while it refills.
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        AuditListActivity audits = start(AuditListActivity.class);
        request("waitoralready");
        ListView lv = audits.findViewById(R.id.listview);
        lv.performItemClick(row(lv, 0), lv.getHeaderViewsCount(), 0);
        shadowOf(audits).receiveResult(shadowOf(audits).getNextStartedActivityForResult().intent, 1, null);
        drag(lv);

        server.reply("atteoutlist", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[" + OUTING + "]}");
        OutRegisterListActivity mine = start(OutRegisterListActivity.class);
        request("atteoutlist");
        click(row(mine.findViewById(R.id.listview), 0).findViewById(R.id.btn_update));
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 1, null);
        drag(mine.findViewById(R.id.listview));
    }

    /** A finger moved down the list. */
    private static void drag(ListView lv) {
        // Down at (50,50), then a move to (50,150) 10 ms later: a 100-pixel downward drag. Both
        // events go straight to onTouchEvent, without touch dispatch.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        lv.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
    }

    /** A next page that fails is asked for again on the next scroll to the end, not skipped. */
    @Test
    public void aFailedNextPageIsAskedForAgain() {
        // Page 1 reports 11 records in total but returns one, so scrolling to the end asks for
        // page 2. After that page fails, the next scroll must ask for page 2 again, which shows
        // the page counter did not move on the failure.
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"11\",\"Data\":[" + OUTING + "]}");
        AuditListActivity ui = start(AuditListActivity.class);
        request("waitoralready");
        // A body that is not JSON makes the page-2 request fail.
        server.reply("waitoralready", "x");
        scrollToEnd(ui);
        assertEquals("2", request("waitoralready").param("Page"));
        server.reply("waitoralready", "{\"Status\":\"1\",\"CountNum\":\"11\",\"Data\":[" + OUTING + "]}");
        server.requests().clear();
        scrollToEnd(ui);
        assertEquals("2", request("waitoralready").param("Page"));
    }
}
