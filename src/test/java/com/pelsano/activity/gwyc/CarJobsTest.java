/*
 * Robolectric tests drive the official-car screens end to end against a stubbed server. Each test
 * queues a canned JSON reply per server method with server.reply, builds or starts an activity,
 * then checks the parameters of the recorded request and the views or toasts the reply produced.
 * The helpers follow the app's own path: login, home tile, dashboard, then one of its four tiles
 * leading to the apply form, my requests, approvals or daily car use. A reply must be queued
 * before the screen that asks for it is built, because the request goes out during setup.
 */
package com.pelsano.activity.gwyc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.server.OaServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Official car booking (公务用车) from the home grid's "UsedCar" tile, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest extends OaTestSupport {

    @After
    public void forgetApprovalReloadFlag() {
        CarListSpActivity.check = 0; // static: an approval made in one test must not reload another test's list
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in, lets the home grid load the car tile from the server and taps it; the dashboard then asks for its badge. */
    private ActivityController<CarManageActivity> openDashboard(String carWaitNum) {
        loggedIn();
        Intent intent = tapHomeTile("UsedCar", "公务用车", CarManageActivity.class);
        // Queued before the activity is built because the dashboard asks for its badge count
        // during setup; CarWaitNum is the number the badge shows.
        server.reply("NewNum", "{\"Status\":\"1\",\"CarWaitNum\":\"" + carWaitNum + "\"}");
        ActivityController<CarManageActivity> c = Robolectric.buildActivity(CarManageActivity.class, intent).setup();
        // The inherited request(String) is used throughout to get the recorded call for a server
        // method; it is a different method from the static request(int, String) JSON builder
        // below.
        request("NewNum");
        return c;
    }

    /** Taps a dashboard tile and returns the Intent it sent. */
    private Intent tile(CarManageActivity dashboard, int id, Class<?> expected) {
        click(dashboard, id);
        return expectStarted(expected);
    }

    private static void setText(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static int rows(ListView list) {
        // Counts data rows only. For example, two data rows plus one header and no footer give an
        // adapter count of 3 and a result of 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The data row at index i of a list with one header row. */
    private static View row(ListView list, int i) {
        // The header takes adapter position 0, so data index 0 is built from position 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static void tapRow(ListView list, int i) {
        // Passes the shifted adapter position, so tapRow(list, 1) clicks position 2, the second
        // data row, with an id of 0.
        list.performItemClick(row(list, i), i + 1, 0);
    }

    /**
     * Builds the phone-book pick that the form receives as the phoneCallback extra; the tests
     * check only UserId and RealName, through AuditPath and the duplicate-approver check.
     */
    private static PhoneBookBean.DataBean person(String id, String name) {
        PhoneBookBean.DataBean b = new PhoneBookBean.DataBean();
        b.UserId = id;
        b.RealName = name;
        b.bgColor = "#3399ff";
        b.Pic = "";
        return b;
    }

    /**
     * Two use types. The form shows the first by default; picking dialog item 1 selects the
     * second, whose AuditNo "2" is what gets submitted.
     */
    private static final String TYPES = "{\"Status\":\"1\",\"Data\":[{\"AuditNo\":\"1\",\"AuditName\":\"公务\"},"
            + "{\"AuditNo\":\"2\",\"AuditName\":\"接待\"}]}";
    /**
     * One default approver with UserId 5, so every AuditPath built from this reply starts with 5.
     */
    private static final String APPROVER = "{\"Status\":\"1\",\"Data\":[{\"RealName\":\"王主任\",\"bgColor\":\"#ff9900\",\"UserId\":\"5\"}]}";

    /**
     * Both replies are queued before setup; the form asks for the use types first and then the
     * default approval path.
     */
    private ActivityController<ApplyForCarActivity> applyForm(Intent intent, String approvers) {
        server.reply("paramlist", TYPES);
        server.reply("usecaroldpath", approvers);
        ActivityController<ApplyForCarActivity> c = Robolectric.buildActivity(ApplyForCarActivity.class, intent).setup();
        request("paramlist");
        request("usecaroldpath");
        return c;
    }

    /**
     * Builds one list row. The id is appended to the plate and the destination so rows can be told
     * apart: id 1 gives the plate 京A12341 and the destination 机场1.
     */
    private static String request(int id, String state) {
        return "{\"AutoFeeId\":\"" + id + "\",\"AutoNo\":\"京A1234" + id + "\",\"ApplyTime\":\"2026-12-1" + id + " 09:00\","
                + "\"CurrState\":\"" + state + "\",\"UserName\":\"张三\",\"AddrStar\":\"总部\",\"AddrEnd\":\"机场" + id + "\","
                + "\"Reason\":\"接客户\",\"Pic\":\"/pic/zs.png\"}";
    }

    /**
     * CountNum is the server's total, which may exceed the rows in this page; page(0) yields an
     * empty Data array.
     */
    private static String page(int count, String... rows) {
        return "{\"Status\":\"1\",\"CountNum\":\"" + count + "\",\"Data\":[" + String.join(",", rows) + "]}";
    }

    /**
     * A detail record whose second path step has CurrNode "1", the step the screen marks as
     * current. Node "9" makes the edit button appear; node "2" does not.
     */
    private static String view(String nodeNo) {
        return "{\"Status\":\"1\",\"Data\":[{\"Pic\":\"/pic/zs.png\",\"AutoNo\":\"京A12345\",\"TimeStar\":\"2026-12-20 08:00\","
                + "\"TimeEnd\":\"2026-12-20 18:00\",\"AddrStar\":\"总部\",\"AddrEnd\":\"机场\",\"Reason\":\"接客户\",\"AutoFeeId\":\"31\","
                + "\"UserName\":\"张三\",\"CurrState\":\"流转中\",\"UsedType\":\"接待\",\"NodeNo\":\"" + nodeNo + "\",\"PathData\":["
                + "{\"RealName\":\"张三\",\"WorkName\":\"申请\",\"CurrNode\":\"0\",\"CommentDate\":\"2026-12-16 09:00\",\"Remark\":\"提交\"},"
                + "{\"RealName\":\"王主任\",\"WorkName\":\"审批\",\"CurrNode\":\"1\",\"CommentDate\":\"\",\"Remark\":\"\"}]}]}";
    }

    /**
     * The flag extra picks the mode: "1" is the pending-approval mode with the approve bar, and
     * "0" is read-only.
     */
    private ActivityController<CarDetailActivity> detail(String flag, String reply) {
        loggedIn();
        server.reply("UseCarView", reply);
        ActivityController<CarDetailActivity> c = Robolectric.buildActivity(CarDetailActivity.class,
                new Intent(app, CarDetailActivity.class).putExtra("id", "31").putExtra("flag", flag)).setup();
        request("UseCarView");
        return c;
    }

    @Test
    public void dashboardShowsWaitingBadgeAndOpensItsParts() {
        CarManageActivity dashboard = openDashboard("3").get();
        OaServerStub.Request asked = server.last("NewNum");
        // UserId and Key are the session values set up by loggedIn(); the badge request carries
        // both.
        assertEquals("7", asked.param("UserId"));
        assertEquals("k7", asked.param("Key"));
        assertTrue(shown(dashboard, R.id.NoAuditNum));
        assertEquals("3", text(dashboard, R.id.NoAuditNum));

        // A new application is opened with number 0.
        assertEquals(0, tile(dashboard, R.id.layout1, ApplyForCarActivity.class).getIntExtra("number", -1));
        tile(dashboard, R.id.layout2, CarListActivity.class);
        tile(dashboard, R.id.layout3, CarListSpActivity.class);
        tile(dashboard, R.id.layout4, CarOutListActivity.class);
    }

    @Test
    public void badgeShowsNForTenOrMoreAndHidesAtZeroOnReturn() {
        ActivityController<CarManageActivity> c = openDashboard("12");
        // Any count of ten or more is shown as N rather than digits; here 12 becomes N.
        assertEquals("N", text(c.get(), R.id.NoAuditNum));
        server.reply("NewNum", "{\"Status\":\"1\",\"CarWaitNum\":\"0\"}");
        // The request count is taken before resuming, so the wait succeeds only once onResume has
        // asked for the badge again.
        int before = server.requests().size();
        c.pause().resume();
        waitFor(() -> server.requests().size() > before);
        settle();
        assertFalse(shown(c.get(), R.id.NoAuditNum));
    }

    @Test
    public void appliesForCarWithDefaultAndPickedApprovers() throws Exception {
        CarManageActivity dashboard = openDashboard("0").get();
        Intent intent = tile(dashboard, R.id.layout1, ApplyForCarActivity.class);
        ApplyForCarActivity form = applyForm(intent, APPROVER).get();
        assertEquals("用车类型", server.last("paramlist").param("AuditType"));
        assertEquals("公务", text(form, R.id.UsedType));
        AdapterView<?> approvers = form.findViewById(R.id.hlistview);
        assertEquals(2, approvers.getAdapter().getCount()); // 王主任 + the add tile
        // The tile shows a shortened name: for the three-character default approver it shows the
        // last two characters.
        assertEquals("主任", ((TextView) approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.text_view)).getText().toString());

        click(form, R.id.usedTypeLayout);
        // Item 1 is the second type from TYPES.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("接待", text(form, R.id.UsedType));
        click(form, R.id.endLayout);
        pickTime(form, "allEnd", true);
        String end = text(form, R.id.TimeEnd);

        // one more approver from the phone book (single pick)
        approvers.performItemClick(null, 1, 0);
        // Position 1 is the add tile, which sits after the default approver. Flag 1 with no check
        // boxes asks the phone book for a single pick.
        Intent book = expectStarted(PhoneBookUI.class);
        assertEquals(1, book.getIntExtra("flag", 0));
        assertFalse(book.getBooleanExtra("isShowCheck", true));
        shadowOf(form).receiveResult(book, 200, new Intent().putExtra("phoneCallback", person("9", "赵六")));
        // The picked person is inserted ahead of the add tile, so the count rises from 2 to 3.
        assertEquals(3, approvers.getAdapter().getCount());
        // the same person twice is refused
        approvers.performItemClick(null, 2, 0);
        // UserId 5 is already in the list, so the pick is refused with a toast and the count stays
        // at 3.
        shadowOf(form).receiveResult(expectStarted(PhoneBookUI.class), 200, new Intent().putExtra("phoneCallback", person("5", "王主任")));
        assertEquals("该审批人已经存在", toast());
        assertEquals(3, approvers.getAdapter().getCount());

        setText(form, R.id.AddrStar, "总部");
        setText(form, R.id.AddrEnd, "机场");
        setText(form, R.id.AutoNo, "京A12345");
        setText(form, R.id.Reason, "接客户");
        server.reply("UseCarAdd", "{\"Status\":\"1\",\"Message\":\"提交成功\"}");
        click(form, R.id.ok_btn);
        OaServerStub.Request sent = request("UseCarAdd");
        assertEquals("7", sent.param("userid"));
        assertEquals(text(form, R.id.TimeStar), sent.param("TimeStar"));
        assertEquals(end, sent.param("TimeEnd"));
        assertEquals("总部", sent.param("AddrStar"));
        assertEquals("机场", sent.param("AddrEnd"));
        // The submitted UsedType is the AuditNo of the picked type, not its name.
        assertEquals("2", sent.param("UsedType"));
        assertEquals("京A12345", sent.param("AutoNo"));
        assertEquals("接客户", sent.param("Reason"));
        // Approver ids are joined with "|" in list order: the default 5 first, then the picked 9.
        assertEquals("5|9", sent.param("AuditPath"));
        // An empty id marks a new application; the edit test below sends the existing AutoFeeId
        // instead.
        assertEquals("", sent.param("id"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void approverWithOneCharacterNameShowsIt() {
        loggedIn();
        ApplyForCarActivity form = applyForm(new Intent().putExtra("number", 0),
                "{\"Status\":\"1\",\"Data\":[{\"RealName\":\"王\",\"bgColor\":\"#ff9900\",\"UserId\":\"5\"}]}").get();
        AdapterView<?> approvers = form.findViewById(R.id.hlistview);
        // A one-character name is shown whole rather than cut down.
        assertEquals("王", ((TextView) approvers.getAdapter().getView(0, null, approvers).findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void applyChecksEveryFieldThenTimeOrder() throws Exception {
        loggedIn();
        ApplyForCarActivity form = applyForm(new Intent().putExtra("number", 0), "{\"Status\":\"1\",\"Data\":[]}").get();
        // Each row holds the toast expected when OK is pressed, the resource-id name of the field
        // to fill next, and the value to fill in. The plate 京A123 clears the empty-field check but
        // fails the plate-format check, which 京A12345 then passes. The last row only expects the
        // missing-approver toast.
        String[][] steps = {
                {"始发地不能为空", "AddrStar", "总部"},
                {"目的地不能为空", "AddrEnd", "机场"},
                {"车牌号不能为空", "AutoNo", "京A123"},
                {"请输入正确的车牌号", "AutoNo", "京A12345"},
                {"用车事由不能为空", "Reason", "接客户"},
                {"请选择审批人", null, null}};
        for (String[] step : steps) {
            click(form, R.id.ok_btn);
            assertEquals(step[0], toast());
            // getIdentifier turns the id name in the table into the R.id value at run time.
            if (step[1] != null) setText(form, form.getResources().getIdentifier(step[1], "id", form.getPackageName()), step[2]);
        }
        // an approver alone passes (AuditPath is that one id)
        AdapterView<?> approvers = form.findViewById(R.id.hlistview);
        // With no default approvers, position 0 is the add tile.
        approvers.performItemClick(null, 0, 0);
        shadowOf(form).receiveResult(expectStarted(PhoneBookUI.class), 200, new Intent().putExtra("phoneCallback", person("9", "赵六")));
        // the end now, then a start after it
        click(form, R.id.endLayout);
        pickTime(form, "allEnd", false);
        String end = text(form, R.id.TimeEnd);
        click(form, R.id.beginLayout);
        pickTime(form, "allStart", true);
        click(form, R.id.ok_btn);
        // The time order is checked only after every field check has passed.
        assertEquals("开始时间不能大于截止时间", toast());
        click(form, R.id.endLayout);
        pickTime(form, "allEnd", false);
        // Once a start is set, picking an end that is not after it is refused and the earlier end
        // is kept.
        assertEquals("请重新选择结束时间", toast());
        assertEquals(end, text(form, R.id.TimeEnd));
        // None of the failed attempts reached the server.
        assertNull(server.last("UseCarAdd"));
        // a tapped approver is taken off again
        approvers.performItemClick(null, 0, 0);
        // Tapping an approver removes it, which leaves only the add tile.
        assertEquals(1, approvers.getAdapter().getCount());
    }

    @Test
    public void editsReturnedRequestFromItsDetail() {
        // Flag 0 with node 9 is a returned request seen by its applicant, the only case that shows
        // the edit button.
        ActivityController<CarDetailActivity> d = detail("0", view("9"));
        CarDetailActivity screen = d.get();
        assertTrue(shown(screen, R.id.update));
        click(screen, R.id.update);
        Intent intent = expectStarted(ApplyForCarActivity.class);
        ApplyForCarActivity form = applyForm(intent, APPROVER).get();
        assertEquals("2026-12-20 08:00", text(form, R.id.TimeStar));
        assertEquals("2026-12-20 18:00", text(form, R.id.TimeEnd));
        assertEquals("总部", text(form, R.id.AddrStar));
        assertEquals("机场", text(form, R.id.AddrEnd));
        assertEquals("京A12345", text(form, R.id.AutoNo));
        assertEquals("接客户", text(form, R.id.Reason));
        setText(form, R.id.Reason, "接两位客户");
        server.reply("UseCarAdd", "{\"Status\":\"1\",\"Message\":\"提交成功\"}");
        click(form, R.id.ok_btn);
        OaServerStub.Request sent = request("UseCarAdd");
        // Editing sends the request's AutoFeeId, so the server updates that record instead of
        // creating a new one.
        assertEquals("31", sent.param("id"));
        assertEquals("接两位客户", sent.param("Reason"));
        // The path comes from the usecaroldpath reply queued by applyForm, not from the detail
        // record.
        assertEquals("5", sent.param("AuditPath"));
        assertTrue(form.isFinishing());
        assertTrue("the stale detail closes too", screen.isFinishing());
    }

    @Test
    public void listsMyRequestsAndOpensOne() {
        CarManageActivity dashboard = openDashboard("0").get();
        Intent intent = tile(dashboard, R.id.layout2, CarListActivity.class);
        server.reply("UseCarList", page(2, request(1, "流转中"), request(2, "已完成")));
        ActivityController<CarListActivity> c = Robolectric.buildActivity(CarListActivity.class, intent).setup();
        OaServerStub.Request asked = request("UseCarList");
        // My requests start at page 1 with ten rows per page.
        assertEquals("1", asked.param("Page"));
        assertEquals("10", asked.param("PageSize"));
        assertEquals("7", asked.param("userid"));
        ListView list = c.get().findViewById(R.id.listview);
        assertEquals(2, rows(list));
        String first = texts(row(list, 0));
        assertTrue(first, first.contains("京A12341") && first.contains("流转中") && first.contains("始发地：总部")
                && first.contains("目的地：机场1") && first.contains("事由：接客户") && first.contains("2026-12-11 09:00"));

        tapRow(list, 1);
        Intent open = expectStarted(CarDetailActivity.class);
        // Row index 1 is the request built with id 2, and its AutoFeeId travels as the id extra.
        assertEquals("2", open.getStringExtra("id"));
        assertEquals("0", open.getStringExtra("flag"));
        // back from the detail the list is fetched again, each request once
        int before = server.requests().size();
        c.pause().resume();
        waitFor(() -> server.requests().size() > before);
        settle();
        assertEquals("1", server.last("UseCarList").param("Page"));
        // Still two rows after the reload, not four, so a fetch from page 1 replaces the rows
        // instead of appending to them.
        assertEquals(2, rows(list));
    }

    @Test
    public void listsPendingAndDoneApprovals() {
        CarManageActivity dashboard = openDashboard("1").get();
        Intent intent = tile(dashboard, R.id.layout3, CarListSpActivity.class);
        // The pending list uses UseCarAutid; the processed list further down uses UseCarAutided.
        server.reply("UseCarAutid", page(1, request(3, "流转中")));
        CarListSpActivity screen = start(CarListSpActivity.class, intent);
        assertEquals("1", request("UseCarAutid").param("Page"));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(1, rows(list));
        tapRow(list, 0);
        Intent pending = expectStarted(CarDetailActivity.class);
        assertEquals("3", pending.getStringExtra("id"));
        assertEquals("1", pending.getStringExtra("flag")); // may be approved

        server.reply("UseCarAutided", page(2, request(4, "已完成"), request(5, "已完成")));
        // text2 switches to the processed list, which is fetched with its own method.
        click(screen, R.id.text2);
        request("UseCarAutided");
        assertEquals(2, rows(list));
        tapRow(list, 1);
        Intent done = expectStarted(CarDetailActivity.class);
        assertEquals("5", done.getStringExtra("id"));
        // Processed requests open read-only with flag 0.
        assertEquals("0", done.getStringExtra("flag"));
    }

    @Test
    public void showsCarUseDayByDay() {
        CarManageActivity dashboard = openDashboard("0").get();
        Intent intent = tile(dashboard, R.id.layout4, CarOutListActivity.class);
        server.reply("UseCarDyna", "{\"Status\":\"1\",\"CountNum\":\"2\",\"ThisTime\":\"2026-12-16\",\"Data\":["
                + request(6, "流转中") + "," + request(7, "已完成") + "]}");
        CarOutListActivity screen = start(CarOutListActivity.class, intent);
        // CurrDay is a day offset where 0 is the current day; up_day steps back to -1 and down_day
        // steps forward.
        assertEquals("0", request("UseCarDyna").param("CurrDay"));
        // The header joins the reply's ThisTime with its CountNum.
        assertEquals("2026-12-16外出车辆共2辆", text(screen, R.id.number));
        ListView list = screen.findViewById(R.id.listview);
        assertEquals(2, rows(list));
        // At offset 0 there is no later day to move to, so down_day is disabled.
        assertFalse(screen.findViewById(R.id.down_day).isEnabled());

        server.reply("UseCarDyna", "{\"Status\":\"1\",\"CountNum\":\"1\",\"ThisTime\":\"2026-12-15\",\"Data\":[" + request(8, "已完成") + "]}");
        click(screen, R.id.up_day);
        assertEquals("-1", request("UseCarDyna").param("CurrDay"));
        assertEquals("2026-12-15外出车辆共1辆", text(screen, R.id.number));
        assertEquals(1, rows(list));
        assertTrue(screen.findViewById(R.id.down_day).isEnabled());
        tapRow(list, 0);
        Intent open = expectStarted(CarDetailActivity.class);
        assertEquals("8", open.getStringExtra("id"));
        assertEquals("0", open.getStringExtra("flag"));

        click(screen, R.id.down_day);
        assertEquals("0", request("UseCarDyna").param("CurrDay"));
        assertFalse(screen.findViewById(R.id.down_day).isEnabled());
    }

    @Test
    public void scrollingToTheEndAsksEachPageOnce() {
        loggedIn();
        String day = "{\"Status\":\"1\",\"CountNum\":\"12\",\"ThisTime\":\"2026-12-16\",\"Data\":[";
        // The first page is full with ten rows while CountNum is 12, so scrolling to the end
        // should fetch page 2 once.
        server.reply("UseCarDyna", day + String.join(",", java.util.Collections.nCopies(10, request(6, "流转中"))) + "]}");
        CarOutListActivity screen = start(CarOutListActivity.class);
        request("UseCarDyna");
        server.reply("UseCarDyna", day + request(7, "已完成") + "," + request(8, "已完成") + "]}");
        scrollToEnd(screen);
        scrollToEnd(screen); // page 2 is still on its way
        settle();
        scrollToEnd(screen); // all 12 are shown
        settle();
        // One initial call plus one for page 2. Neither the scroll made while page 2 was loading
        // nor the scroll made after all 12 rows arrived sent another call.
        assertEquals(2, countOf("UseCarDyna"));
        assertEquals("2", server.last("UseCarDyna").param("Page"));
        assertEquals(12, rows(screen.findViewById(R.id.listview)));
    }

    @Test
    public void showsRequestWithItsApprovalPath() {
        CarDetailActivity screen = detail("1", view("2")).get();
        assertEquals("31", server.last("UseCarView").param("id"));
        String shown = texts(screen.getWindow().getDecorView());
        assertTrue(shown, shown.contains("张三") && shown.contains("流转中") && shown.contains("京A12345")
                && shown.contains("2026-12-20 08:00") && shown.contains("2026-12-20 18:00") && shown.contains("总部")
                && shown.contains("机场") && shown.contains("接待") && shown.contains("接客户"));
        ListView path = screen.findViewById(R.id.listview);
        assertEquals(2, path.getAdapter().getCount());
        View first = path.getAdapter().getView(0, null, path);
        View current = path.getAdapter().getView(1, null, path);
        // Path steps are numbered from 1 in list order.
        assertEquals("1", ((TextView) first.findViewById(R.id.DocumentPathOrder)).getText().toString());
        assertEquals("张三(申请)", ((TextView) first.findViewById(R.id.RealName)).getText().toString());
        assertEquals("王主任(审批)", ((TextView) current.findViewById(R.id.RealName)).getText().toString());
        // The step marked current by CurrNode "1" has its name drawn in red.
        assertEquals(screen.getResources().getColor(R.color.red), ((TextView) current.findViewById(R.id.RealName)).getCurrentTextColor());
        assertTrue(shown(screen, R.id.rLayout)); // opened from the pending approvals
        assertFalse(shown(screen, R.id.update)); // only a returned request (node 9) may be edited

        CarDetailActivity readOnly = detail("0", view("2")).get();
        assertFalse(shown(readOnly, R.id.rLayout));
    }

    @Test
    public void approvesWithCommentAndListReloads() {
        loggedIn();
        server.reply("UseCarAutid", page(1, request(3, "流转中")));
        // The pending list is built first so that its resume after the approval can be checked at
        // the end.
        ActivityController<CarListSpActivity> list = Robolectric.buildActivity(CarListSpActivity.class).setup();
        request("UseCarAutid");
        CarDetailActivity screen = detail("1", view("2")).get();
        click(screen, R.id.DocumentAgreeSubmit);
        Intent intent = expectStarted(CarSpNextActivity.class);
        assertEquals("31", intent.getStringExtra("id"));
        // Agree sends AuditState 1; disagree sends 2 and return sends -1 below.
        assertEquals("1", intent.getStringExtra("AuditState"));
        CarSpNextActivity next = start(CarSpNextActivity.class, intent);
        assertEquals("同意", text(next, R.id.action));
        // The comment box starts with the action word, so an approver who types nothing still
        // sends a remark.
        assertEquals("同意", text(next, R.id.Comments));
        setText(next, R.id.Comments, "同意，注意安全");
        server.reply("UseCarEidt", "{\"Status\":\"1\",\"Message\":\"审批成功\"}");
        click(next, R.id.btnOk);
        OaServerStub.Request sent = request("UseCarEidt");
        assertEquals("7", sent.param("userid"));
        assertEquals("31", sent.param("id"));
        assertEquals("1", sent.param("AuditState"));
        assertEquals("同意，注意安全", sent.param("Remark"));
        assertEquals("审批成功", toast());
        assertTrue(next.isFinishing());
        // The detail screen closes along with the approval screen.
        assertTrue(screen.isFinishing());

        // back on the pending list it is fetched again from page 1
        server.reply("UseCarAutid", page(0));
        int before = server.requests().size();
        // Resuming reloads the list because an approval has been made; the @After method resets
        // the static marker behind this.
        list.pause().resume();
        waitFor(() -> server.requests().size() > before);
        settle();
        assertEquals("UseCarAutid", server.last("UseCarAutid").method);
        // page(0) empties the list, so the reload replaced the old row.
        assertEquals(0, rows(list.get().findViewById(R.id.listview)));
    }

    @Test
    public void disagreeAndReturnCarryTheirStateAndNeedAComment() {
        CarDetailActivity screen = detail("1", view("2")).get();
        click(screen, R.id.btn_disagree);
        Intent disagree = expectStarted(CarSpNextActivity.class);
        assertEquals("2", disagree.getStringExtra("AuditState"));
        CarSpNextActivity no = start(CarSpNextActivity.class, disagree);
        assertEquals("不同意", text(no, R.id.action));
        setText(no, R.id.Comments, "");
        click(no, R.id.btnOk);
        // An emptied comment is refused with a toast before anything is sent.
        assertEquals("请输入审批意见！", toast());
        assertNull(server.last("UseCarEidt"));

        click(screen, R.id.DocumentReturn);
        Intent back = expectStarted(CarSpNextActivity.class);
        assertEquals("-1", back.getStringExtra("AuditState"));
        CarSpNextActivity ret = start(CarSpNextActivity.class, back);
        assertEquals("退回", text(ret, R.id.action));
        server.reply("UseCarEidt", "{\"Status\":\"1\",\"Message\":\"已退回\"}");
        click(ret, R.id.btnOk);
        OaServerStub.Request sent = request("UseCarEidt");
        assertEquals("-1", sent.param("AuditState"));
        // The untouched comment defaults to the return action's label, which is sent as the
        // remark.
        assertEquals("退回", sent.param("Remark"));
    }

    @Test
    public void unreadableReplyLetsTheApproverRetry() {
        loggedIn();
        CarSpNextActivity next = start(CarSpNextActivity.class, new Intent().putExtra("id", "31").putExtra("AuditState", "1"));
        // A success status without a Message field.
        server.reply("UseCarEidt", "{\"Status\":\"1\"}");
        click(next, R.id.btnOk);
        request("UseCarEidt");
        // The OK button can be pressed again after this reply, so the approver can retry.
        assertTrue(next.findViewById(R.id.btnOk).isClickable());
    }
}
