/*
 * Drives the work-log screens under Robolectric against a stubbed server and checks both the
 * requests each screen sends and the views it draws. Each test registers a canned reply for an
 * action name before the click or start that triggers it, then reads the recorded request by that
 * name. The fixtures build on one another: log() makes one report record, LOGS puts a pending
 * record and an approved record on one page, and CLASSES lists the report categories. The helpers
 * chain the same way: openLogs opens the category screen, and newReport picks a category from its
 * grid and starts the new-report screen that the click asked for.
 */
package com.pelsano.activity.gzrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.wcdj.ViewPagerActivity;
import com.pelsano.server.OaServerStub.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Work logs (AppEn "Report"): writing, listing, reading and auditing reports. */
@RunWith(RobolectricTestRunner.class)
public class WorkLogJobsTest extends OaTestSupport {

    /**
     * Two categories at grid positions 0 and 1, with RepoClassNo "0" and "1". newReport(1) picks
     * the second one, so the new report's prefilled content and approver come from its Remarks and
     * AuditUser fields. Its inform fields are empty strings.
     */
    private static final String CLASSES = "{\"Status\":\"1\",\"Data\":["
            + "{\"RepoClassName\":\"日报\",\"RepoClassNo\":\"0\",\"Remarks\":\"今日工作：\",\"AuditUserName\":\"李四\","
            + "\"AuditUserId\":\"9\",\"InformUserName\":\"王五\",\"InformUserId\":\"11\"},"
            + "{\"RepoClassName\":\"周报\",\"RepoClassNo\":\"1\",\"Remarks\":\"本周工作：\",\"AuditUserName\":\"李四\","
            + "\"AuditUserId\":\"9\",\"InformUserName\":\"\",\"InformUserId\":\"\"}]}";

    /**
     * The id is the only part of the record that varies, apart from audit state and pictures. It
     * is appended to JobContent, so a row or detail screen can be matched by its text. Audit state
     * "0" is pending, "1" approved and "-1" rejected, as the tests below use them. filesNo is a
     * comma-joined list of picture paths: two paths make image2 visible and leave image3 gone.
     */
    private static String log(String id, String auditState, String filesNo) {
        return "{\"RepoId\":\"" + id + "\",\"RepoClassNo\":\"1\",\"RepoClassName\":\"周报\",\"EditUserName\":\"张三\","
                + "\"Time\":\"2024-05-06\",\"StartDate\":\"2024-05-06\",\"EndDate\":\"2024-05-12\",\"JobContent\":\"写了周报"
                + id + "\",\"AuditUserName\":\"李四\",\"AuditUserId\":\"9\",\"AuditMsg\":\"\",\"InformUserName\":\"王五\","
                + "\"InformUserId\":\"11\",\"FilesNo\":\"" + filesNo + "\",\"Pic\":\"/head/3.png\",\"AuditState\":\""
                + auditState + "\"}";
    }

    /**
     * CountNum "2" equals the number of records on this page, so scrolling to the end finds no
     * further page to ask for. The first row (id 31) is pending with no pictures. The second (id
     * 32) is approved and has two pictures.
     */
    private static final String LOGS = "{\"Status\":\"1\",\"CountNum\":\"2\",\"Data\":[" + log("31", "0", "")
            + "," + log("32", "1", "/up/1.jpg,/up/2.jpg") + "]}";

    @Before
    public void setUp() {
        // After this login the tests expect user id "7" in every request's user parameter.
        loggedIn();
        // Granting storage and camera up front lets the picture picker and uploads pass the
        // screens' permission checks without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /** WorkLogActivity as the home grid starts it (NewIndexUI.toPushActivity, AppEn "Report"). */
    private WorkLogActivity openLogs(String newNum) {
        // Both startup replies are registered before the start, because the screen sends both
        // requests while it opens. newNum feeds the pending-audit badge.
        server.reply("RepoClassList", CLASSES);
        server.reply("repoauditnum", "{\"Status\":\"1\",\"NewNum\":\"" + newNum + "\"}");
        Intent grid = gridIntent();
        WorkLogActivity logs = start(WorkLogActivity.class, grid);
        // Both startup requests are consumed here, so callers begin with only their own requests
        // left to check.
        request("RepoClassList");
        request("repoauditnum");
        return logs;
    }

    /**
     * A list with header or footer views wraps its adapter. Unwrapping it means positions and
     * getCount() refer to data rows only, and footers are not counted.
     */
    private static ListAdapter rowsOf(ListView lv) {
        ListAdapter a = lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Passing a null convertView builds a fresh row from the adapter's current data, independent
     * of what is laid out on screen.
     */
    private static View row(Activity a, int position) {
        ListView lv = (ListView) a.findViewById(R.id.listview);
        return rowsOf(lv).getView(position, null, lv);
    }

    private static void idle() {
        // Runs tasks posted to the main looper, such as work queued by a dialog button or by a
        // picture result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The grid is clicked at classPosition, which selects the category at the same index in
     * CLASSES. The started intent is checked before it is used to start the report screen.
     */
    private WorkNewReportActivity newReport(int classPosition) {
        WorkLogActivity logs = openLogs("0");
        GridView grid = (GridView) logs.findViewById(R.id.gridView);
        grid.performItemClick(grid.getAdapter().getView(classPosition, null, grid), classPosition, classPosition);
        Intent toNew = nextStarted();
        assertEquals(WorkNewReportActivity.class.getName(), toNew.getComponent().getClassName());
        return start(WorkNewReportActivity.class, toNew);
    }

    private File picture(String name) throws Exception {
        // A small opaque bitmap saved as PNG gives the picker result a real, non-empty file behind
        // its file Uri.
        Bitmap bm = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff33aa55);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Only UserId and RealName are set, and these are the two fields the report screen reads back
     * into its approver and copy-to labels.
     */
    private static PhoneBookBean.DataBean person(String id, String name) {
        PhoneBookBean.DataBean p = new PhoneBookBean.DataBean();
        p.UserId = id;
        p.RealName = name;
        return p;
    }

    @Test
    public void categoriesAndThePendingAuditBadge() {
        // A badge count below ten is shown as the plain number.
        WorkLogActivity logs = openLogs("3");
        assertEquals("工作日志", text(logs, R.id.head_title));
        assertEquals("7", server.last("RepoClassList").param("userid"));
        assertEquals("1", server.last("RepoClassList").param("typeVer"));
        assertEquals("7", server.last("repoauditnum").param("UserId"));
        // The grid text includes the second category's name, which comes from CLASSES.
        assertTrue(texts(logs.findViewById(R.id.gridView)).contains("周报"));
        TextView badge = (TextView) logs.findViewById(R.id.NewNum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // The "my submissions" and "my received" buttons each open their list screen.
        logs.findViewById(R.id.my_submit).performClick();
        assertEquals(WorkMySubmitActivity.class.getName(), nextStarted().getComponent().getClassName());
        logs.findViewById(R.id.my_receive).performClick();
        assertEquals(WorkMyReceiveActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theBadgeShowsNForTenOrMoreAndHidesAtZero() {
        // Any count of ten or more is shown as "N", and zero hides the badge entirely.
        assertEquals("N", ((TextView) openLogs("12").findViewById(R.id.NewNum)).getText().toString());
        assertEquals(View.GONE, openLogs("0").findViewById(R.id.NewNum).getVisibility());
    }

    @Test
    public void writeAWeeklyReportWithApproverCopyToAndAPicture() throws Exception {
        // The title, the content and the approver label are prefilled from the weekly category in
        // CLASSES.
        WorkNewReportActivity report = newReport(1);
        assertEquals("新建周报", text(report, R.id.head_title));
        assertEquals("本周工作：", text(report, R.id.content));
        assertEquals("李四", text(report, R.id.spr_text));

        report.findViewById(R.id.lyaout_spr).performClick();
        Intent picker = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(PhoneBookUI.class.getName(), picker.getComponent().getClassName());
        // The phone-book picker answers with result code 200. For the approver it returns a single
        // bean under "phoneCallback", and the bean replaces the prefilled approver.
        shadowOf(report).receiveResult(picker, 200, new Intent().putExtra("phoneCallback", person("15", "赵六")));
        assertEquals("赵六", text(report, R.id.spr_text));

        report.findViewById(R.id.email_add).performClick();
        picker = shadowOf(report).getNextStartedActivityForResult().intent;
        ArrayList<PhoneBookBean.DataBean> cc = new ArrayList<>();
        cc.add(person("21", "钱七"));
        cc.add(person("22", "孙八"));
        // For copy-to, the picker returns a list under the same key. The names are shown joined
        // with a full-width comma.
        shadowOf(report).receiveResult(picker, 200, new Intent().putParcelableArrayListExtra("phoneCallback", cc));
        assertEquals("钱七，孙八", text(report, R.id.text));

        RecyclerView pics = (RecyclerView) report.findViewById(R.id.noRecyclerView);
        // A RecyclerView creates no view holders until it is measured and laid out. Without these
        // two steps, position 0 would have no view holder to click.
        pics.measure(0, 0);
        pics.layout(0, 0, 1000, 300);
        pics.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_icon).performClick();
        idle();
        Intent system = shadowOf(report).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        // The picture comes back through the system content picker as a file Uri. Loading it is
        // asynchronous, so the test then waits for the adapter to grow from one item to two.
        shadowOf(report).receiveResult(system, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("w1.png"))));
        waitFor(() -> pics.getAdapter().getItemCount() == 2);

        ((TextView) report.findViewById(R.id.content)).setText("本周完成了接口联调");
        // After the content is overwritten, the submit must carry the typed text and the chosen
        // people, not the category defaults.
        server.reply("Repoadd", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        report.findViewById(R.id.ok_btn).performClick();
        Request r = request("Repoadd");
        assertEquals("POST", r.httpMethod);
        assertEquals("7", r.param("userid"));
        // An empty RepoId marks a new report. The edit test below sends the existing id instead.
        assertEquals("", r.param("RepoId"));
        assertEquals("1", r.param("RepoClassNo"));
        assertEquals("本周完成了接口联调", r.param("JobContent"));
        assertEquals("15", r.param("AuditUserId"));
        assertEquals("赵六", r.param("AuditUserName"));
        // Copy-to ids are joined with the same full-width comma as the names, e.g. "21" and "22"
        // become "21，22".
        assertEquals("21，22", r.param("InformUserId"));
        assertEquals(text(report, R.id.begin_time), r.param("StartDate"));
        // The picked picture is uploaded as file part "Pic0" and must have a non-zero size.
        assertTrue(r.files.get("Pic0") > 0);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(report.isFinishing());
        // The chosen approver's id is also saved in the "userinfo" preferences.
        assertEquals("15", app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("AuditUserId", ""));
    }

    /**
     * Content is validated before the approver. An empty report therefore reports missing content
     * first, and only after text is entered does it complain about the approver. No Repoadd
     * request is ever sent.
     */
    @Test
    public void aReportNeedsContentAndAnApprover() {
        // a category with no set text and no set approver, as WorkLogActivity's grid sends it
        Intent noApprover = new Intent().putExtra("RepoId", "").putExtra("RepoClassNo", 0).putExtra("Remarks", "")
                .putExtra("AuditUserName", "").putExtra("AuditUserId", "").putExtra("InformUserName", "")
                .putExtra("InformUserId", "");
        WorkNewReportActivity report = start(WorkNewReportActivity.class, noApprover);
        assertEquals("新建日报", text(report, R.id.head_title));
        report.findViewById(R.id.ok_btn).performClick();
        assertEquals("请输入总结内容", ShadowToast.getTextOfLatestToast());
        ((TextView) report.findViewById(R.id.content)).setText("x");
        report.findViewById(R.id.ok_btn).performClick();
        assertEquals("请选择审批人", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.last("Repoadd"));
    }

    @Test
    public void theReportPeriodFollowsThePickedDayAndTheKind() {
        WorkNewReportActivity weekly = newReport(1);
        // DatePicker months are zero-based, so 1 here is February. A weekly report runs Monday to
        // Sunday, so a Sunday maps back six days to the Monday that began its week.
        pickDay(weekly, 2024, 1, 18); // a Sunday belongs to the week that began on Monday the 12th
        assertEquals("2024-02-12", text(weekly, R.id.begin_time));
        assertEquals("2024-02-18", text(weekly, R.id.end_time));

        // Category 2 covers a whole month. A leap-year February therefore ends on its 29th.
        Intent monthly = new Intent().putExtra("RepoId", "").putExtra("RepoClassNo", 2);
        WorkNewReportActivity month = start(WorkNewReportActivity.class, monthly);
        pickDay(month, 2024, 1, 14);
        assertEquals("2024-02-01", text(month, R.id.begin_time));
        assertEquals("2024-02-29", text(month, R.id.end_time));

        // Category 3 covers a quarter. Month index 7 is August, which expands to the
        // July–September quarter.
        WorkNewReportActivity quarter = start(WorkNewReportActivity.class,
                new Intent().putExtra("RepoId", "").putExtra("RepoClassNo", 3));
        pickDay(quarter, 2024, 7, 20);
        assertEquals("2024-07-01", text(quarter, R.id.begin_time));
        assertEquals("2024-09-30", text(quarter, R.id.end_time));
    }

    /**
     * The begin-time row opens the date dialog. Its period fields are filled only after the
     * positive button is clicked and the posted work has been run by idle().
     */
    private static void pickDay(Activity report, int year, int month, int day) {
        report.findViewById(R.id.layout_begin_time).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        d.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    // reading a report, and editing it
    @Test
    public void mySubmittedLogsEditAndDelete() {
        server.reply("Repolist", LOGS);
        WorkMySubmitActivity mine = start(WorkMySubmitActivity.class);
        Request list = request("Repolist");
        assertEquals("0", list.param("Type"));
        assertEquals("1", list.param("Page"));
        View first = row(mine, 0);
        assertTrue(texts(first).contains("写了周报31"));
        // A pending report can be edited and deleted. An approved one hides both buttons. Its two
        // picture paths show image2 but not image3.
        assertEquals(View.VISIBLE, first.findViewById(R.id.btn_update).getVisibility());
        View audited = row(mine, 1);
        assertEquals(View.GONE, audited.findViewById(R.id.btn_update).getVisibility());
        assertEquals(View.GONE, audited.findViewById(R.id.delete).getVisibility());
        assertEquals(View.VISIBLE, audited.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, audited.findViewById(R.id.image3).getVisibility());

        // Editing opens the report screen for a result, passing the record's fields so that
        // content and period are prefilled.
        first.findViewById(R.id.btn_update).performClick();
        Intent toEdit = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals("31", toEdit.getStringExtra("RepoId"));
        WorkNewReportActivity edit = start(WorkNewReportActivity.class, toEdit);
        assertEquals("写了周报31", text(edit, R.id.content));
        assertEquals("2024-05-06", text(edit, R.id.begin_time));
        server.reply("Repoadd", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        edit.findViewById(R.id.ok_btn).performClick();
        Request r = request("Repoadd");
        // Resubmitting sends the existing RepoId, and the copy-to id is carried over from the
        // record.
        assertEquals("31", r.param("RepoId"));
        assertEquals("11", r.param("InformUserId"));
        // The edit screen finishes with result code 1. Handing that result back to the list makes
        // the list reload, which is seen as a second Repolist request.
        assertEquals(1, shadowOf(edit).getResultCode());
        shadowOf(mine).receiveResult(toEdit, 1, shadowOf(edit).getResultIntent());
        waitFor(() -> countOf("Repolist") == 2);
        settle();

        server.reply("RepoDelete", "{\"Status\":\"1\",\"Message\":\"删除成功\"}");
        row(mine, 0).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation first. Only the positive button sends RepoDelete with the
        // record id. On success the row is removed locally, leaving one row.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要删除吗?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("31", request("RepoDelete").param("id"));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowsOf((ListView) mine.findViewById(R.id.listview)).getCount());

        // The remaining row is record 32, and tapping it opens its detail with that id.
        row(mine, 0).performClick();
        Intent detail = nextStarted();
        assertEquals(WorkDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("32", detail.getStringExtra("RepoId"));
    }

    @Test
    public void aDragBeforeTheReloadAfterAnEditDoesNotCrash() {
        server.reply("Repolist", LOGS);
        WorkMySubmitActivity mine = start(WorkMySubmitActivity.class);
        request("Repolist");
        scrollToEnd(mine);
        row(mine, 0).findViewById(R.id.btn_update).performClick();
        shadowOf(mine).receiveResult(shadowOf(mine).getNextStartedActivityForResult().intent, 1, new Intent());
        ListView lv = (ListView) mine.findViewById(R.id.listview); // dragged while the reload is on its way
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 300, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 500, 100, 0));
        waitFor(() -> countOf("Repolist") == 2);
        settle();
        assertEquals(2, rowsOf(lv).getCount());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        // Each list screen is checked in turn. Request counts are taken relative to before,
        // because the server log keeps earlier screens' requests.
        for (Class<? extends Activity> screen : Arrays.asList(WorkMySubmitActivity.class, WorkMyReceiveActivity.class)) {
            int before = countOf("Repolist");
            // CountNum 11 with one record on the page means more pages exist, so scrolling to the
            // end asks for page 2.
            server.reply("Repolist", "{\"Status\":\"1\",\"CountNum\":\"11\",\"Data\":[" + log("40", "1", "") + "]}");
            Activity list = start(screen);
            request("Repolist");
            // Page 2 gets an HTML error body instead of JSON. The count then reaches before+2:
            // first load plus failed page. Scrolling again must ask for page 2 once more
            // (before+3), not skip to page 3.
            server.reply("Repolist", "<html>502 Bad Gateway</html>");
            scrollToEnd(list);
            waitFor(() -> countOf("Repolist") == before + 2);
            settle();
            scrollToEnd(list);
            waitFor(() -> countOf("Repolist") == before + 3);
            assertEquals("2", server.last("Repolist").param("Page"));
        }
    }

    @Test
    public void anApprovedLogDrawnWhereARejectedOneWasShowsTheApprovedMark() {
        for (Class<? extends Activity> screen : Arrays.asList(WorkMySubmitActivity.class, WorkMyReceiveActivity.class)) {
            int before = countOf("Repolist");
            server.reply("Repolist", "{\"Status\":\"1\",\"CountNum\":\"2\",\"Data\":[" + log("33", "-1", "") + "," + log("34", "1", "") + "]}");
            Activity a = start(screen);
            waitFor(() -> countOf("Repolist") == before + 1);
            settle();
            ListView lv = (ListView) a.findViewById(R.id.listview);
            // Row views are recycled. The row built for the rejected record at position 0 is
            // reused for the approved record at position 1, and its mark must switch to the
            // approved drawable. Drawables are compared by constant state, since each getDrawable
            // call returns a new instance.
            View reused = rowsOf(lv).getView(0, null, lv);
            rowsOf(lv).getView(1, reused, lv);
            ImageView mark = reused.findViewById(R.id.against);
            assertEquals(a.getDrawable(R.drawable.agreed_ico).getConstantState(), mark.getDrawable().getConstantState());
        }
    }

    @Test
    public void theLogsIReceivedOnEachTab() {
        server.reply("Repolist", LOGS);
        WorkMyReceiveActivity received = start(WorkMyReceiveActivity.class);
        // Type "1" lists the reports sent to me. On the receiving side a pending row's button
        // leads to auditing.
        assertEquals("1", request("Repolist").param("Type"));
        assertEquals(View.VISIBLE, row(received, 0).findViewById(R.id.btn_update).getVisibility());

        // CountNum equals the two records shown, so the scroll sends no second request.
        scrollToEnd(received); // all 2 logs are shown: no next page
        settle();
        assertEquals(1, countOf("Repolist"));

        server.reply("Repolist", "{\"Status\":\"1\",\"CountNum\":\"11\",\"Data\":[" + log("40", "1", "") + "]}");
        // The second tab sends Type "2". Its one approved row hides the audit button. CountNum 11
        // means scrolling fetches page 2 of the same tab, and those rows are appended, giving two
        // rows.
        received.findViewById(R.id.btn_dct2).performClick();
        waitFor(() -> "2".equals(server.last("Repolist").param("Type")));
        settle();
        assertEquals(1, rowsOf((ListView) received.findViewById(R.id.listview)).getCount());
        assertTrue(texts(row(received, 0)).contains("写了周报40"));
        assertEquals(View.GONE, row(received, 0).findViewById(R.id.btn_update).getVisibility());
        scrollToEnd(received); // 11 logs on the server: the next page of the same tab
        waitFor(() -> "2".equals(server.last("Repolist").param("Page")));
        settle();
        assertEquals("2", server.last("Repolist").param("Type"));
        assertEquals(2, rowsOf((ListView) received.findViewById(R.id.listview)).getCount());

        // An empty page on the third tab (Type "3") shows the empty-list image.
        server.reply("Repolist", "{\"Status\":\"1\",\"CountNum\":\"0\",\"Data\":[]}");
        received.findViewById(R.id.btn_dct3).performClick();
        waitFor(() -> "3".equals(server.last("Repolist").param("Type")));
        settle();
        assertEquals(View.VISIBLE, received.findViewById(R.id.tips_image).getVisibility());
    }

    @Test
    public void aLogsDetailWithItsPicturesAndFiles() {
        // The replace() adds a FileData array just before the record's closing brace, which is the
        // only brace in a log() record.
        server.reply("RepoView", "{\"Status\":\"1\",\"Data\":[" + log("32", "-1", "/up/1.jpg,/up/2.jpg")
                .replace("}", ",\"FileData\":[{\"FileType\":\"/ico/doc.png\",\"FilesName\":\"计划.doc\","
                        + "\"FilesPath\":\"/up/plan.doc\"}]}") + "]}");
        WorkDetailActivity detail = start(WorkDetailActivity.class, new Intent().putExtra("RepoId", "32"));
        assertEquals("32", request("RepoView").param("RepoId"));
        assertEquals("写了周报32", text(detail, R.id.JobContent));
        // The period is shown as start and end joined by " - ". A rejected record shows the
        // against mark.
        assertEquals("2024-05-06 - 2024-05-12", text(detail, R.id.Time));
        assertEquals("王五", text(detail, R.id.InformUserName));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.against).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.image2).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.image3).getVisibility());

        // Tapping a picture passes the whole comma-joined FilesNo plus the tapped view's name, so
        // the pager can open at that picture.
        detail.findViewById(R.id.image2).performClick();
        Intent pictures = nextStarted();
        assertEquals(ViewPagerActivity.class.getName(), pictures.getComponent().getClassName());
        assertEquals("/up/1.jpg,/up/2.jpg", pictures.getStringExtra("urls"));
        assertEquals("image2", pictures.getStringExtra("img"));

        ListView files = (ListView) detail.findViewById(R.id.fileListview);
        // Tapping an attachment row opens its FilesPath in ContentActivity.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        Intent file = nextStarted();
        assertEquals(ContentActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("/up/plan.doc", file.getStringExtra("url"));
    }

    @Test
    public void auditALogAgreeOrDisagree() {
        server.reply("Repolist", LOGS);
        WorkMyReceiveActivity received = start(WorkMyReceiveActivity.class);
        request("Repolist");
        // On the received list, the pending row's button opens the audit screen for a result.
        row(received, 0).findViewById(R.id.btn_update).performClick();
        Intent toAudit = shadowOf(received).getNextStartedActivityForResult().intent;
        assertEquals(WorkAuditActivity.class.getName(), toAudit.getComponent().getClassName());

        server.reply("RepoAudit", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        WorkAuditActivity audit = start(WorkAuditActivity.class, toAudit);
        assertEquals("写了周报31", text(audit, R.id.Remark));
        // With empty FilesNo the audit screen hides its picture view.
        assertEquals(View.GONE, audit.findViewById(R.id.image1).getVisibility());
        // Agree sends AuditState "1" with a fixed approval message. After success it sets result
        // code 1 and finishes.
        audit.findViewById(R.id.agreed_btn).performClick();
        Request r = request("RepoAudit");
        assertEquals("31", r.param("id"));
        assertEquals("1", r.param("AuditState"));
        assertEquals("同意", r.param("AuditMsg"));
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(audit).getResultCode());
        assertTrue(audit.isFinishing());

        // A second audit screen is started from the same intent. Disagree sends AuditState "-1"
        // with the typed opinion, and the against button is disabled while the request is in
        // flight.
        WorkAuditActivity again = start(WorkAuditActivity.class, toAudit);
        ((TextView) again.findViewById(R.id.edit_yj)).setText("请补充数据");
        again.findViewById(R.id.against_btn).performClick();
        assertFalse(again.findViewById(R.id.against_btn).isEnabled());
        waitFor(() -> "-1".equals(server.last("RepoAudit").param("AuditState")));
        assertEquals("请补充数据", server.last("RepoAudit").param("AuditMsg"));
    }

    @Test
    public void aFailedAuditCanBeSentAgain() {
        // An HTML body makes the audit fail. Both buttons stay locked until the failure comes
        // back. The failure shows a toast and re-enables agree, so the verdict can be sent again.
        server.reply("RepoAudit", "<html>502 Bad Gateway</html>");
        WorkAuditActivity audit = start(WorkAuditActivity.class,
                new Intent().putExtra("RepoId", "31").putExtra("RepoClassNo", "1").putExtra("FilesNo", ""));
        audit.findViewById(R.id.agreed_btn).performClick();
        assertFalse(audit.findViewById(R.id.against_btn).isEnabled()); // no opposite verdict while one is on its way
        request("RepoAudit");
        assertEquals("审批失败", toast());
        assertTrue(audit.findViewById(R.id.agreed_btn).isEnabled());
    }
}
