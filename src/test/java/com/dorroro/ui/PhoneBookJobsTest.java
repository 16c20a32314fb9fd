/*
 * Robolectric tests that drive the phone book, the organisation tree, the contact detail, the
 * custom groups and the people picker through their real views. Each test first queues a JSON
 * reply on the shared server stub, then starts the activity, then takes the recorded request to
 * check its parameters. Taps go through helpers that find a visible TextView by its exact text and
 * click its nearest clickable ancestor. Hand-offs between screens are replayed by hand: the intent
 * a screen started is read with nextStarted() and then passed to start() or to receiveResult() on
 * the screen that opened it.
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
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dorroro.adapter.OrganizationNAdapter;
import com.dorroro.bean.OrganizationCallbackBean;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.bean.PhoneGroupBean;
import com.dorroro.toolbar.TitleBar;
import com.dorroro.widget.RepertoryView;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.AddressBookDetailActivity;
import com.pelsano.server.OaServerStub;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Phone book, organisation, contact detail, groups and the people picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhoneBookJobsTest extends OaTestSupport {

    @Before
    public void session() throws Exception {
        // Runs before every test, so each one starts with a session already in place and without
        // the debounce the helper name refers to.
        loggedIn();
        debounceOff();
    }

    // ---- replies ----

    private static String person(String id, String name, String py, String mobile) {
        // Builds one contact as a JSON object, using only the four arguments the tests vary. Duty,
        // department, pic, imUserId and colour are the same for everyone, so every name in the
        // organisation list reads as, for example, 李四（科员）.
        return "{\"UserId\":\"" + id + "\",\"RealName\":\"" + name + "\",\"UserName\":\"u" + id + "\",\"UserNum\":\"" + id
                + "\",\"DutyName\":\"科员\",\"DeptName\":\"办公室\",\"PY\":\"" + py + "\",\"PinYin\":\"" + py
                + "\",\"Mobile\":\"" + mobile + "\",\"Pic\":\"\",\"imUserId\":\"\",\"bgColor\":\"#18b4ed\"}";
    }

    /**
     * A three-person phone book. 王五 has an empty Mobile, which the no-call test relies on. The
     * Data array is closed by the only "]}" in the string, so replace("]}", …) can append extra
     * people inside it.
     */
    private static final String BOOK = "{\"Status\":1,\"Message\":\"ok\",\"Data\":["
            + person("9", "张三丰", "ZSF", "13900000009") + ","
            + person("8", "李四", "LS", "13800000008") + ","
            + person("10", "王五", "WW", "") + "]}";

    /**
     * The root department reply: one department with two users, one department with zero users and
     * zero children, and one person at the root itself.
     */
    private static final String DEPT_ROOT = "{\"Status\":1,\"deptdata\":[{\"DeptId\":\"3\",\"DeptName\":\"办公室\","
            + "\"UserCount\":2,\"ChildCount\":0},{\"DeptId\":\"4\",\"DeptName\":\"空部门\",\"UserCount\":0,\"ChildCount\":0}],"
            + "\"userdata\":[" + person("11", "赵总", "ZZ", "13700000011") + "]}";

    /**
     * The contents of department 3, with no sub-departments and two people. The pick tests reuse
     * it as a starting department.
     */
    private static final String DEPT_OFFICE = "{\"Status\":1,\"deptdata\":[],\"userdata\":["
            + person("8", "李四", "LS", "13800000008") + "," + person("10", "王五", "WW", "") + "]}";

    /**
     * One group, t1, with two members. The string ends in "]}]}", which closes the member array,
     * the group, the group array and the reply; the two-group test splices a second group in at
     * that point.
     */
    private static final String GROUPS = "{\"Status\":1,\"Data\":[{\"TeamId\":\"t1\",\"TeamName\":\"项目组\",\"Data\":["
            + person("8", "李四", "LS", "13800000008") + "," + person("10", "王五", "WW", "") + "]}]}";

    // ---- view helpers ----

    /** The shown TextView with exactly this text, or null. */
    private static TextView textView(View v, String text) {
        // A non-visible view prunes its whole subtree, so hidden rows and buttons are never
        // matched.
        if (v.getVisibility() != View.VISIBLE) return null;
        // The match is on the exact, untrimmed text, so "李四" does not match a row that shows
        // "李四（科员）".
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // The search is depth-first in child order, and the first match wins.
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = textView(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static View root(Activity a) {
        // Searching from the decor view also covers the title bar and anything else in the window,
        // not only the content layout.
        return a.getWindow().getDecorView();
    }

    /** Taps the text's nearest clickable view (the row or the button around it). */
    private static void tapText(Activity a, String text) {
        // Settles before the lookup so that rows bound by a pending layout pass are present, and
        // settles again after the click so the effects of the click have run before the caller
        // asserts.
        settle();
        View v = textView(root(a), text);
        assertNotNull("no view shows " + text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        settle();
    }

    private static void longPressText(Activity a, String text) {
        settle();
        View v = textView(root(a), text);
        assertNotNull("no view shows " + text, v);
        while (!v.isLongClickable()) v = (View) v.getParent();
        v.performLongClick();
        settle();
    }

    private static CheckBox checkBoxOfRow(Activity a, String name) {
        settle();
        View v = textView(root(a), name);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        return v.findViewById(R.id.item_check);
    }

    /** Swipes a group row open (the menu's buttons answer only while it is open): a swipe and its frames. */
    private static void openSwipeMenu(Activity a, int position) {
        // Opens the menu programmatically instead of faking a drag.
        SwipeMenuRecyclerView rv = a.findViewById(R.id.refresh_rv);
        rv.smoothOpenRightMenu(position);
        // Ten steps of 100 ms give the smooth-open animation one second of looper time. The frame
        // drawn after each step lets the swipe layout apply its scroll.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawFrame(rv);
        }
    }

    /** One drawn frame of a view (item decorations and running scrolls act while drawing). */
    private static void drawFrame(View v) {
        // createBitmap rejects a zero width or height, so a view that has not been laid out still
        // gets a 1×1 bitmap.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    /** The section titles of the organisation list, as SuspensionNDecoration draws them. */
    private static List<String> sections(OrganizationListMUI org) {
        // Reads the adapter behind the list directly, because the section titles are painted by an
        // item decoration and do not appear in the view text.
        OrganizationNAdapter adapter = (OrganizationNAdapter) ((RecyclerView) org.findViewById(R.id.organization_rv)).getAdapter();
        List<String> titles = new ArrayList<>();
        // One title per adapter position, in position order.
        for (int i = 0; i < adapter.getItemCount(); i++) titles.add(adapter.getTitle(i));
        return titles;
    }

    private static void tap(Activity a, int id) {
        // Clicks by resource id, with no climbing, then settles.
        a.findViewById(id).performClick();
        settle();
    }

    private static TitleBar bar(Activity a) {
        // The title bar's children are used by index: 0 is the left button, 1 the title and 2 the
        // right button.
        return a.findViewById(R.id.base_toolbar);
    }

    private static String title(Activity a) {
        // Child 1 of the title bar holds the title text.
        return ((TextView) bar(a).getChildAt(1)).getText().toString();
    }

    private static void tapBarLeft(Activity a) {
        // Child 0 is the back button on the left.
        bar(a).getChildAt(0).performClick();
        settle();
    }

    private static void tapBarRight(Activity a) {
        // Child 2 is the right-hand button, which the picker uses for 关闭.
        bar(a).getChildAt(2).performClick();
        settle();
    }

    private static String checkedCount(Activity a) {
        // The counter text in the form "已选择: N 人", shown while checks are active.
        return ((TextView) a.findViewById(R.id.check_phone)).getText().toString();
    }

    private static ArrayList<PhoneBookBean.DataBean> pickedList(Activity a) {
        // Reads the list the activity set as its result under PhoneBookUI.phoneCallback. It fails
        // with a NullPointerException if no result intent was set.
        return shadowOf(a).getResultIntent().getParcelableArrayListExtra(PhoneBookUI.phoneCallback);
    }

    private static String names(ArrayList<PhoneBookBean.DataBean> list) {
        StringBuilder sb = new StringBuilder();
        // Joins the names with commas and no leading comma: [李四, 张三丰] gives "李四,张三丰".
        for (PhoneBookBean.DataBean b : list) sb.append(sb.length() > 0 ? "," : "").append(b.RealName);
        return sb.toString();
    }

    private static PhoneBookBean.DataBean bean(String id, String name) {
        PhoneBookBean.DataBean b = new PhoneBookBean.DataBean(id, name);
        // Hand-built beans get a PY value, since the JSON replies always carry one.
        b.PY = "A";
        return b;
    }

    /** The picker as the senders open it (PhoneBookUI.startPhoneBook). */
    private static Intent picker(int flag, boolean isShowCheck) {
        // Sets the extras flag, isBack and isShowCheck. The tests use flag 2 with checks for many
        // people and flag 1 without checks for one person.
        return new Intent().putExtra("flag", flag).putExtra("isBack", true).putExtra("isShowCheck", isShowCheck);
    }

    private PhoneBookUI phoneBook(Intent intent) {
        // The reply is queued before start() so that the request sent during creation finds it.
        server.reply("PhoneBook", BOOK);
        PhoneBookUI ui = start(PhoneBookUI.class, intent);
        // Takes the recorded request after start(), so the list has been served before the caller
        // looks at it.
        request("PhoneBook");
        return ui;
    }

    @Test
    public void browseByLetterSearchAndCallAContact() {
        // Granting CALL_PHONE lets the call dialog start ACTION_CALL directly, so nextStarted()
        // sees the call intent.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // the tab MainActivity shows; enough people after "W" for the list to scroll
        StringBuilder more = new StringBuilder();
        // Thirty extra people named 余0…余29 with PY Y10…Y39 sort after W, which leaves the list
        // long enough to scroll W to the top.
        for (int i = 0; i < 30; i++) more.append(",").append(person("y" + i, "余" + i, "Y" + (10 + i), ""));
        // Appends the thirty people inside the Data array: BOOK contains "]}" only at its end.
        server.reply("PhoneBook", BOOK.replace("]}", more + "]}"));
        PhoneBookUI ui = start(PhoneBookUI.class, new Intent().putExtra("flag", 0));
        request("PhoneBook");
        OaServerStub.Request r = server.last("PhoneBook");
        // The unfiltered list is expected with UserId 7, Key k7 and an empty QueryStr. The search
        // steps below wait on the same QueryStr field.
        assertEquals("7", r.param("UserId"));
        assertEquals("k7", r.param("Key"));
        assertEquals("", r.param("QueryStr"));
        settle();
        String shown = texts(ui.findViewById(R.id.main_recycler));
        // Checks the order of the texts: the two entry rows come first, then contacts by PY, so LS
        // comes before WW and WW before Y10.
        assertTrue(shown, shown.indexOf("组织架构") < shown.indexOf("我的群组"));
        assertTrue(shown, shown.indexOf("我的群组") < shown.indexOf("李四"));
        assertTrue(shown, shown.indexOf("李四") < shown.indexOf("王五"));
        assertTrue(shown, shown.indexOf("王五") < shown.indexOf("余0"));
        // Without isShowCheck the strip of chosen people stays gone.
        assertEquals(View.GONE, ui.findViewById(R.id.hlistview_ll).getVisibility());
        // Opened as a tab, with only a flag, the left bar text has no start drawable. The
        // organisation screen asserts the opposite.
        assertNull("the tab has no back button", ((TextView) bar(ui).getChildAt(0)).getCompoundDrawables()[0]);

        // the letter bar moves the list to the first contact of the letter
        RepertoryView letters = ui.findViewById(R.id.repertoryView);
        // The test treats the letter bar as 27 equal cells. Touching at 23.5 cells lands in the
        // middle of the 24th cell, which the comment marks as W; with a bar 540 px tall, a cell is
        // 20 px and y is 470.
        float cell = letters.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, cell * 23.5f, 0)); // W
        settle();
        RecyclerView list = ui.findViewById(R.id.main_recycler);
        // In the order asserted above, 王五 is the fourth item (position 3), after the two entry
        // rows and 李四, so the first W contact is now at the top.
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        drawFrame(list); // with its sticky letter headers

        // search on the keyboard's search key
        EditText search = ui.findViewById(R.id.searchText);
        server.reply("PhoneBook", "{\"Status\":1,\"Data\":[" + person("8", "李四", "LS", "13800000008") + "]}");
        // The padded query " 李四 " is expected to reach the server trimmed, which the waitFor below
        // checks through QueryStr.
        search.setText(" 李四 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search runs asynchronously, so the test polls the last recorded PhoneBook request
        // until its QueryStr changes.
        waitFor(() -> "李四".equals(server.last("PhoneBook").param("QueryStr")));
        settle();
        // The filtered reply contains only 李四, so 王五 must have left the list.
        assertFalse(texts(list).contains("王五"));

        // long press: call
        longPressText(ui, "李四");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the person and the number on separate lines. The positive button then
        // places the call.
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("拨打李四的电话：\n13800000008"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dial intent uses the tel: scheme with the contact's Mobile exactly as the reply gave
        // it.
        assertEquals("tel:13800000008", call.getDataString());

        // tap: the contact's detail
        tapText(ui, "李四");
        Intent detail = nextStarted();
        assertEquals(AddressBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A tap, unlike a long press, opens the detail, keyed by the contact's UserId passed as
        // FilesId.
        assertEquals("8", detail.getStringExtra("FilesId"));
    }

    @Test
    public void emptySearchIsRefusedAndCancelShowsEveryoneAgain() {
        PhoneBookUI ui = phoneBook(new Intent().putExtra("flag", 0));
        // Counts the requests so far, to prove that a blank search sends nothing.
        int asked = server.requests().size();
        EditText search = ui.findViewById(R.id.searchText);
        // Whitespace alone counts as empty, so the test types two spaces and expects the 请输入搜索内容
        // toast.
        search.setText("  ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals("请输入搜索内容", toast());
        assertEquals(asked, server.requests().size());

        search.setText("李");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> "李".equals(server.last("PhoneBook").param("QueryStr")));
        settle();
        // 取消 appears while a search is active. Tapping it clears the field and reloads the list
        // with an empty QueryStr.
        tapText(ui, "取消");
        waitFor(() -> "".equals(server.last("PhoneBook").param("QueryStr")));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void contactWithoutMobileOffersNoCall() {
        PhoneBookUI ui = phoneBook(new Intent().putExtra("flag", 0));
        // With an empty Mobile a long press must show no dialog at all, so the test compares the
        // latest dialog before and after instead of looking for its absence.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        longPressText(ui, "王五");
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void walkTheOrganisationTree() {
        PhoneBookUI book = phoneBook(new Intent().putExtra("flag", 0));
        // From the phone book the 组织架构 entry starts the organisation screen. The test reads the
        // started intent and starts it itself.
        tapText(book, "组织架构");
        Intent open = nextStarted();
        assertEquals(OrganizationListMUI.class.getName(), open.getComponent().getClassName());
        OrganizationCallbackBean root = open.getParcelableExtra("organizationCallback");
        // Department id 0 is the root the tree is expected to begin at.
        assertEquals(0, root.deptId);

        server.reply("PhoneDeptBook", DEPT_ROOT);
        OrganizationListMUI org = start(OrganizationListMUI.class, open);
        OaServerStub.Request r = request("PhoneDeptBook");
        // The root request sends the department id as "0", with typeVer 2 and the user id in a
        // lower-case userid parameter.
        assertEquals("0", r.param("id"));
        assertEquals("2", r.param("typeVer"));
        assertEquals("7", r.param("userid"));
        assertEquals("集团总部", title(org));
        assertNotNull("a back button to climb the tree", ((TextView) bar(org).getChildAt(0)).getCompoundDrawables()[0]);
        String shown = texts(org.findViewById(R.id.organization_rv));
        // Rows show people as "name（duty）". The section title 下级部门 is not a row text, because the
        // decoration draws it.
        assertTrue(shown, shown.contains("办公室") && shown.contains("赵总（科员）") && !shown.contains("下级部门"));
        // The section titles come from the adapter, and the decoration paints them only where they
        // change.
        assertEquals("[下级部门, 部门成员]", sections(org).toString()); // drawn once, by the section decoration
        drawFrame(org.findViewById(R.id.organization_rv)); // with its section headers

        // a department opens in place
        server.reply("PhoneDeptBook", DEPT_OFFICE);
        tapText(org, "办公室");
        // Opening a department replaces the list in the same activity rather than starting a new
        // one, and asks for its id, here 3.
        assertEquals("3", request("PhoneDeptBook").param("id"));
        assertEquals("办公室", title(org));
        shown = texts(org.findViewById(R.id.organization_rv));
        assertTrue(shown, shown.contains("李四（科员）"));
        // DEPT_OFFICE has no sub-departments, so only the 部门成员 section remains.
        assertEquals("[部门成员]", sections(org).toString());

        // a person opens the detail
        tapText(org, "李四（科员）");
        // A person row opens the detail with that person's UserId, 8.
        assertEquals("8", nextStarted().getStringExtra("FilesId"));

        // back climbs to the root from what was already loaded, then closes
        int asked = server.requests().size();
        // The request count is recorded first so the test can show that going back is served from
        // the levels already loaded, with no new PhoneDeptBook request.
        tapBarLeft(org);
        assertEquals("集团总部", title(org));
        assertTrue(texts(org.findViewById(R.id.organization_rv)).contains("赵总（科员）"));
        assertEquals(asked, server.requests().size());
        tapBarLeft(org);
        // At the root, back finishes the screen with result code 200.
        assertTrue(org.isFinishing());
        assertEquals(200, shadowOf(org).getResultCode());
    }

    /** The organisation tree at the group's root, loaded. */
    private OrganizationListMUI openRoot() {
        // Starts at department 0 with isShowCheck false and an empty chosen list, as the phone
        // book would pass them.
        server.reply("PhoneDeptBook", DEPT_ROOT);
        OrganizationListMUI org = start(OrganizationListMUI.class, new Intent()
                .putExtra("organizationCallback", new OrganizationCallbackBean(0, "集团总部", true, 0))
                .putExtra("isShowCheck", false)
                .putParcelableArrayListExtra(PhoneBookUI.phoneCallback, new ArrayList<PhoneBookBean.DataBean>()));
        request("PhoneDeptBook");
        return org;
    }

    @Test
    public void theBackKeyClimbsTheTreeBeforeClosing() {
        OrganizationListMUI org = openRoot();
        server.reply("PhoneDeptBook", DEPT_OFFICE);
        tapText(org, "办公室");
        request("PhoneDeptBook");
        // The system back key follows the same path as the bar's back button: it climbs one level
        // first and finishes only at the root.
        org.onBackPressed();
        assertFalse(org.isFinishing());
        assertEquals("集团总部", title(org));
        org.onBackPressed();
        assertTrue(org.isFinishing());
        assertEquals(200, shadowOf(org).getResultCode());

        // opened without a department, back just closes
        OrganizationListMUI bare = start(OrganizationListMUI.class, new Intent()
                .putParcelableArrayListExtra(PhoneBookUI.phoneCallback, new ArrayList<PhoneBookBean.DataBean>()));
        bare.onBackPressed();
        assertTrue(bare.isFinishing());
    }

    @Test
    public void aDepartmentWithNobodyCannotBeOpened() {
        OrganizationListMUI org = openRoot();
        int asked = server.requests().size();
        settle();
        // 空部门 has UserCount 0 and ChildCount 0 in DEPT_ROOT.
        View empty = textView(root(org), "空部门");
        assertNotNull(empty);
        View row = (View) empty.getParent();
        // Only the immediate parent of the text is checked. A row without a click listener cannot
        // start a load, which the unchanged request count confirms.
        assertFalse(row.hasOnClickListeners());
        assertEquals(asked, server.requests().size());
    }

    /**
     * A full detail reply. Status is a string here, unlike the list replies, and IsIM is "0". The
     * two tests after this one strip single fields out of it with replace.
     */
    private static final String SHOW = "{\"Status\":\"1\",\"pic\":\"/pic/8.png\",\"Email\":\"ls@oa.example\","
            + "\"username\":\"lisi\",\"DeptName\":\"办公室\",\"DutyName\":\"科员\",\"RealName\":\"李四\",\"Sex\":\"男\","
            + "\"UserNum\":\"008\",\"jobTel\":\"0100000\",\"Mobile\":\"13800000008\",\"xltMobile\":\"6008\","
            + "\"JobRemark\":\"负责文书\",\"IsIM\":\"0\"}";

    @Test
    public void contactDetailCallMessageAddToContactsAndDuty() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        server.reply("PhoneBookShow", SHOW);
        AddressBookDetailActivity d = start(AddressBookDetailActivity.class,
                new Intent().putExtra("FilesId", "8").putExtra("imUserId", ""));
        OaServerStub.Request r = request("PhoneBookShow");
        // The detail request sends FilesId as id, with the session key.
        assertEquals("8", r.param("id"));
        assertEquals("k7", r.param("Key"));
        String shown = texts(root(d));
        // Each field of the reply must appear somewhere in the window text.
        for (String s : new String[]{"李四", "办公室", "科员", "lisi", "男", "008", "0100000", "13800000008", "6008", "ls@oa.example"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }

        // The call, SMS and add-contact buttons all use the Mobile field. CALL_PHONE was granted
        // above, so the call starts directly.
        tap(d, R.id.talk);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000008", call.getDataString());

        tap(d, R.id.message);
        Intent sms = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13800000008", sms.getDataString());

        tap(d, R.id.add_phone);
        Intent add = nextStarted();
        // Adding a contact fills the system insert form with the name and the mobile under the
        // standard ContactsContract insert keys.
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("李四", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("13800000008", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // Tapping the duty shows JobRemark in an alert.
        tap(d, R.id.DutyName);
        AlertDialog duty = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("负责文书", shadowOf(duty).getMessage().toString());
    }

    @Test
    public void contactDetailWithoutAnEmailStillShowsTheRestAndCalls() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Removes the Email pair together with its trailing comma, so the JSON stays valid.
        server.reply("PhoneBookShow", SHOW.replace("\"Email\":\"ls@oa.example\",", ""));
        AddressBookDetailActivity d = start(AddressBookDetailActivity.class,
                new Intent().putExtra("FilesId", "8").putExtra("imUserId", ""));
        request("PhoneBookShow");
        String shown = texts(root(d));
        for (String s : new String[]{"李四", "办公室", "13800000008"}) {
            assertTrue(s + " in " + shown, shown.contains(s));
        }
        tap(d, R.id.talk);
        assertEquals("tel:13800000008", nextStarted().getDataString());
    }

    @Test
    public void noJobDescriptionAndNoSmsToAnImUser() {
        // commit() writes the preference synchronously, so the IsIM flag is in place before the
        // detail screen reads it.
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("IsIM", "1").commit();
        // Without a JobRemark, tapping the duty shows the fixed text 暂无岗位描述.
        server.reply("PhoneBookShow", SHOW.replace("\"JobRemark\":\"负责文书\",", ""));
        AddressBookDetailActivity d = start(AddressBookDetailActivity.class,
                new Intent().putExtra("FilesId", "8").putExtra("imUserId", "im8"));
        request("PhoneBookShow");
        tap(d, R.id.DutyName);
        assertEquals("暂无岗位描述", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap(d, R.id.message);
        // When IsIM is "1" in the preferences and the contact has an imUserId, the message button
        // starts no intent.
        assertNull(nextStarted());
    }

    @Test
    public void myGroupsAndDeleteOne() {
        PhoneBookUI book = phoneBook(new Intent().putExtra("flag", 0));
        tapText(book, "我的群组");
        Intent open = nextStarted();
        assertEquals(PhoneGroupUI.class.getName(), open.getComponent().getClassName());

        // A second group, t2, with one member. This is the list the reload after deleting t1
        // should return.
        String other = "{\"TeamId\":\"t2\",\"TeamName\":\"值班组\",\"Data\":[" + person("9", "张三丰", "ZSF", "") + "]}";
        // Splices the second group in before the closing brackets of GROUPS.
        server.reply("customteam", GROUPS.replace("]}]}", "]}," + other + "]}"));
        PhoneGroupUI groups = start(PhoneGroupUI.class, open);
        assertEquals("k7", request("customteam").param("Key"));
        String shown = texts(root(groups));
        // Group rows show "name | member count". The 我的组织 header precedes them.
        assertTrue(shown, shown.contains("我的组织") && shown.contains("项目组 | 2") && shown.contains("值班组 | 1"));

        // Both replies are queued before the delete: the delete answer and the reload that follows
        // it.
        server.reply("delteam", "{\"Status\":1,\"Message\":\"删除成功\"}");
        server.reply("customteam", "{\"Status\":1,\"Data\":[" + other + "]}");
        // The reload is detected by the number of customteam requests growing past this count.
        int listed = countOf("customteam");
        // The swipe-menu buttons of row 0 (t1) only respond while the menu is open.
        openSwipeMenu(groups, 0);
        tapText(groups, "删除");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确认删除此群组?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete sends the TeamId of the swiped row as id, once the confirm dialog's positive
        // button is pressed.
        assertEquals("t1", request("delteam").param("id"));
        waitFor(() -> countOf("customteam") > listed);
        settle();
        shown = texts(root(groups));
        // After the reload only 值班组 is left.
        assertTrue(shown, !shown.contains("项目组") && shown.contains("值班组"));
    }

    @Test
    public void noGroupsOrAFailedListShowNoData() {
        // An empty Data array shows the 暂无数据 placeholder inside the list.
        server.reply("customteam", "{\"Status\":1,\"Data\":[]}");
        PhoneGroupUI none = start(PhoneGroupUI.class, new Intent().putExtra("isShowCheck", false));
        request("customteam");
        assertTrue(texts(none.findViewById(R.id.refresh_rv)).contains("暂无数据"));

        // A reply with Status 0 is expected to fall back to the same placeholder rather than keep
        // an error state.
        server.reply("customteam", "{\"Status\":0,\"Message\":\"登录已失效\"}");
        PhoneGroupUI refused = start(PhoneGroupUI.class, new Intent().putExtra("isShowCheck", false));
        request("customteam");
        assertTrue(texts(refused.findViewById(R.id.refresh_rv)).contains("暂无数据"));
    }

    @Test
    public void aGroupsMembers() {
        server.reply("customteam", GROUPS);
        PhoneGroupUI groups = start(PhoneGroupUI.class, new Intent().putExtra("isShowCheck", false)
                .putParcelableArrayListExtra(PhoneBookUI.phoneCallback, new ArrayList<PhoneBookBean.DataBean>()));
        request("customteam");
        tapText(groups, "项目组");
        Intent open = nextStarted();
        assertEquals(PhoneGroupListUI.class.getName(), open.getComponent().getClassName());
        // The members screen gets the group name as its title. The intent is started by hand with
        // whatever the group screen put into it.
        assertEquals("项目组", open.getStringExtra("title"));

        PhoneGroupListUI members = start(PhoneGroupListUI.class, open);
        settle();
        String shown = texts(root(members));
        assertTrue(shown, shown.contains("项目组") && shown.contains("李四") && shown.contains("王五"));
        // Outside check mode the members screen hides both the toolbar action and the
        // chosen-people strip, and tapping a row opens the detail.
        assertEquals(View.GONE, members.findViewById(R.id.toolbar_save).getVisibility());
        assertEquals(View.GONE, members.findViewById(R.id.hlistview_ll).getVisibility());
        tapText(members, "李四");
        Intent detail = nextStarted();
        assertEquals(AddressBookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("8", detail.getStringExtra("FilesId"));
    }

    @Test
    public void createAGroupWithItsChecks() {
        server.reply("customteam", GROUPS);
        PhoneGroupUI groups = start(PhoneGroupUI.class, new Intent().putExtra("isShowCheck", false));
        request("customteam");
        // In group management, toolbar_save opens the add-group form.
        tap(groups, R.id.toolbar_save);
        Intent open = nextStarted();
        assertEquals(AddGroupUI.class.getName(), open.getComponent().getClassName());

        AddGroupUI add = start(AddGroupUI.class, open);
        // The checks run name first: the empty name gives 请填写群组名称 before the missing members are
        // reported.
        tap(add, R.id.btn_submit);
        assertEquals("请填写群组名称", toast());
        ((EditText) add.findViewById(R.id.et_group_name)).setText("新组");
        tap(add, R.id.btn_submit);
        assertEquals("请选择人员", toast());

        tap(add, R.id.tv_choose_layout);
        Intent pick = nextStarted();
        assertEquals(PhoneBookUI.class.getName(), pick.getComponent().getClassName());
        // Choosing members opens the phone book as a multi-picker, with flag 2 and checks on.
        assertEquals(2, pick.getIntExtra("flag", 0));
        assertTrue(pick.getBooleanExtra("isShowCheck", false));
        ArrayList<PhoneBookBean.DataBean> chosen = new ArrayList<>();
        chosen.add(bean("8", "李四"));
        chosen.add(bean("10", "王五"));
        // Feeds the picker's answer back with code 200 and a list of two people. The form shows
        // their names joined by commas.
        shadowOf(add).receiveResult(pick, 200, new Intent().putParcelableArrayListExtra(PhoneBookUI.phoneCallback, chosen));
        assertEquals("李四,王五", ((TextView) add.findViewById(R.id.tv_choose)).getText().toString());

        server.reply("saveteam", "{\"Status\":1,\"Message\":\"保存成功\"}");
        tap(add, R.id.btn_submit);
        OaServerStub.Request r = request("saveteam");
        assertEquals("POST", r.httpMethod);
        assertEquals("新组", r.param("TeamName"));
        // The ids and names are sent as parallel comma lists in the order chosen: 8,10 and 李四,王五.
        assertEquals("8,10", r.param("MemberId"));
        assertEquals("李四,王五", r.param("MemberName"));
        // A new group sends no id. The edit test below expects the TeamId instead.
        assertNull(r.param("id"));
        assertEquals("保存成功", toast());
        // A save with Status 1 shows the server message and closes the form.
        assertTrue(add.isFinishing());
    }

    @Test
    public void editAGroupSendsItsId() {
        server.reply("customteam", GROUPS);
        PhoneGroupUI groups = start(PhoneGroupUI.class, new Intent().putExtra("isShowCheck", false));
        request("customteam");
        openSwipeMenu(groups, 0);
        tapText(groups, "编辑");
        Intent open = nextStarted();
        assertEquals(AddGroupUI.class.getName(), open.getComponent().getClassName());
        // The edit button passes the whole group as a Serializable under "group", and the test
        // checks its TeamId.
        assertEquals("t1", ((PhoneGroupBean.DataBean) open.getSerializableExtra("group")).getTeamId());

        AddGroupUI edit = start(AddGroupUI.class, open);
        assertEquals("项目组", ((EditText) edit.findViewById(R.id.et_group_name)).getText().toString());
        // The form is prefilled from the group: the name and the member names joined by commas.
        assertEquals("李四,王五", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_group_name)).setText("项目一组");
        server.reply("saveteam", "{\"Status\":1,\"Message\":\"保存成功\"}");
        tap(edit, R.id.btn_submit);
        OaServerStub.Request r = request("saveteam");
        // Saving an edited group adds id=t1 and keeps the members unchanged.
        assertEquals("t1", r.param("id"));
        assertEquals("项目一组", r.param("TeamName"));
        assertEquals("8,10", r.param("MemberId"));
    }

    @Test
    public void editAGroupAndRemoveEveryMemberAsksForMembers() {
        PhoneGroupBean.DataBean group = new PhoneGroupBean.DataBean();
        group.TeamId = "t1";
        group.TeamName = "项目组";
        PhoneGroupBean.DataBean.GroupDataBean member = new PhoneGroupBean.DataBean.GroupDataBean();
        member.UserId = "8";
        member.RealName = "李四";
        // A one-member group is built in code, so this test needs no server reply to open the edit
        // form.
        group.Data = new ArrayList<>(java.util.Collections.singletonList(member));
        AddGroupUI edit = start(AddGroupUI.class, new Intent().putExtra("group", group));
        assertEquals("李四", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());
        tap(edit, R.id.tv_choose_layout);
        // The picker returns an empty list, which has to replace the prefilled member rather than
        // be ignored.
        shadowOf(edit).receiveResult(nextStarted(), 200,
                new Intent().putParcelableArrayListExtra(PhoneBookUI.phoneCallback, new ArrayList<PhoneBookBean.DataBean>()));
        assertEquals("", ((TextView) edit.findViewById(R.id.tv_choose)).getText().toString());
        tap(edit, R.id.btn_submit);
        assertEquals("请选择人员", toast());
        settle();
        // The 请选择人员 check stops the save before any request is sent.
        assertNull(server.last("saveteam"));
    }

    @Test
    public void saveRefusedByTheServerKeepsTheForm() {
        AddGroupUI add = start(AddGroupUI.class, new Intent());
        ((EditText) add.findViewById(R.id.et_group_name)).setText("新组");
        tap(add, R.id.tv_choose_layout);
        ArrayList<PhoneBookBean.DataBean> chosen = new ArrayList<>();
        chosen.add(bean("8", "李四"));
        // Any result from the picker's intent is accepted here. Only the returned list matters.
        shadowOf(add).receiveResult(nextStarted(), 200, new Intent().putParcelableArrayListExtra(PhoneBookUI.phoneCallback, chosen));
        server.reply("saveteam", "{\"Status\":0,\"Message\":\"名称重复\"}");
        tap(add, R.id.btn_submit);
        request("saveteam");
        // With Status 0 the form stays open, so the name and members can be corrected.
        assertFalse(add.isFinishing());
    }

    @Test
    public void pickSeveralPeopleWithItsCheck() {
        PhoneBookUI ui = phoneBook(picker(2, true));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.hlistview_ll).getVisibility());
        // In check mode the right-hand bar button reads 关闭.
        assertEquals("关闭", ((TextView) bar(ui).getChildAt(2)).getText().toString());
        tap(ui, R.id.check_ok);
        assertEquals("请选择人员", toast());
        assertFalse(ui.isFinishing());

        // Each tap toggles a row. 王五 is tapped twice, so it ends unchecked and two people remain:
        // 李四 and 张三丰.
        tapText(ui, "李四");
        tapText(ui, "张三丰");
        tapText(ui, "王五");
        tapText(ui, "王五");
        assertTrue(checkBoxOfRow(ui, "李四").isChecked());
        assertFalse(checkBoxOfRow(ui, "王五").isChecked());
        assertEquals("已选择: 2 人", checkedCount(ui));
        // In check mode a row tap only toggles its check and opens nothing.
        assertNull(nextStarted());
        // Tapping the counter opens a dialog that lists the current choice. It closes with
        // phone_select_close.
        tap(ui, R.id.check_phone);
        Dialog chosen = ShadowDialog.getLatestDialog();
        assertTrue(chosen.isShowing());
        settle();
        String listed = texts(chosen.getWindow().getDecorView());
        assertTrue(listed, listed.contains("已选择人员") && listed.contains("李四") && listed.contains("张三丰") && !listed.contains("王五"));
        chosen.findViewById(R.id.phone_select_close).performClick();
        assertFalse(chosen.isShowing());

        tap(ui, R.id.check_ok);
        assertTrue(ui.isFinishing());
        assertEquals(200, shadowOf(ui).getResultCode());
        // The result list keeps the order in which the people were checked.
        assertEquals("李四,张三丰", names(pickedList(ui)));
    }

    @Test
    public void pickerOpensWithTheEarlierChoiceAndCloseReturnsNothing() {
        ArrayList<PhoneBookBean.DataBean> earlier = new ArrayList<>();
        earlier.add(bean("8", "李四"));
        PhoneBookUI ui = phoneBook(picker(2, true).putParcelableArrayListExtra(PhoneBookUI.phoneCallback, earlier));
        settle();
        // A list passed in under phoneCallback pre-checks the matching rows and sets the counter.
        assertTrue(checkBoxOfRow(ui, "李四").isChecked());
        assertEquals("已选择: 1 人", checkedCount(ui));
        tapBarRight(ui);
        assertTrue(ui.isFinishing());
        // Closing with the right-hand button sets no result intent, so the caller gets nothing
        // back.
        assertNull(shadowOf(ui).getResultIntent());
    }

    @Test
    public void pickOnePerson() {
        PhoneBookUI ui = phoneBook(picker(1, false));
        // Single-pick mode (flag 1, no checks) hides the chosen strip.
        assertEquals(View.GONE, ui.findViewById(R.id.hlistview_ll).getVisibility());
        tapText(ui, "王五");
        assertTrue(ui.isFinishing());
        assertEquals(200, shadowOf(ui).getResultCode());
        // A single pick returns one parcelable under phoneCallback rather than a list.
        PhoneBookBean.DataBean one = shadowOf(ui).getResultIntent().getParcelableExtra(PhoneBookUI.phoneCallback);
        assertEquals("10", one.UserId);
    }

    @Test
    public void pickSeveralThroughTheOrganisation() {
        PhoneBookUI book = phoneBook(picker(2, true));
        tapText(book, "组织架构");
        Intent open = nextStarted();
        // The picker passes its check mode on to the organisation screen.
        assertTrue(open.getBooleanExtra("isShowCheck", false));

        server.reply("PhoneDeptBook", DEPT_OFFICE);
        OrganizationListMUI org = start(OrganizationListMUI.class, open);
        request("PhoneDeptBook");
        // The organisation screen refuses to confirm an empty choice, just as the picker does.
        tap(org, R.id.check_ok);
        assertEquals("请选择人员", toast());
        tapText(org, "李四（科员）");
        tapText(org, "王五（科员）");
        assertEquals("已选择: 2 人", checkedCount(org));
        assertNull(nextStarted());
        tap(org, R.id.check_ok);
        // Confirming on the organisation screen returns code 201, unlike the 200 its close button
        // gives.
        assertEquals(201, shadowOf(org).getResultCode());

        // the picker hands the choice straight on to its caller
        shadowOf(book).receiveResult(open, 201, shadowOf(org).getResultIntent());
        assertTrue(book.isFinishing());
        assertEquals(200, shadowOf(book).getResultCode());
        assertEquals("李四,王五", names(pickedList(book)));
    }

    @Test
    public void organisationShowsTheEarlierChoiceAndClosingHandsTheChangeBack() {
        PhoneBookUI book = phoneBook(picker(2, true));
        // 李四 is checked in the picker before the organisation screen opens, so it should arrive
        // pre-checked there.
        tapText(book, "李四");
        tapText(book, "组织架构");
        Intent open = nextStarted();

        server.reply("PhoneDeptBook", DEPT_OFFICE);
        OrganizationListMUI org = start(OrganizationListMUI.class, open);
        request("PhoneDeptBook");
        assertTrue(checkBoxOfRow(org, "李四（科员）").isChecked());
        assertEquals("已选择: 1 人", checkedCount(org));
        tapText(org, "王五（科员）");
        tapText(org, "李四（科员）");
        // From one person, adding 王五 gives two and removing 李四 leaves one.
        assertEquals("已选择: 1 人", checkedCount(org));
        // Closing, rather than confirming, still returns 200 with the changed choice.
        tapBarRight(org); // 关闭
        assertEquals(200, shadowOf(org).getResultCode());

        // the picker takes over the changed choice and stays open
        shadowOf(book).receiveResult(open, 200, shadowOf(org).getResultIntent());
        // With code 200 the picker stays open and replaces its choice with the returned one: 李四
        // unchecked, 王五 checked.
        assertFalse(book.isFinishing());
        assertEquals("已选择: 1 人", checkedCount(book));
        assertFalse(checkBoxOfRow(book, "李四").isChecked());
        assertTrue(checkBoxOfRow(book, "王五").isChecked());
    }

    @Test
    public void pickOneThroughTheOrganisation() {
        PhoneBookUI book = phoneBook(picker(1, false));
        tapText(book, "组织架构");
        Intent open = nextStarted();
        // In single-pick mode the organisation callback carries number 1.
        assertEquals(1, ((OrganizationCallbackBean) open.getParcelableExtra("organizationCallback")).number);

        server.reply("PhoneDeptBook", DEPT_OFFICE);
        OrganizationListMUI org = start(OrganizationListMUI.class, open);
        request("PhoneDeptBook");
        tapText(org, "王五（科员）");
        // A single pick on the organisation screen returns at once with code 222.
        assertEquals(222, shadowOf(org).getResultCode());

        shadowOf(book).receiveResult(open, 222, shadowOf(org).getResultIntent());
        // Given 222, the picker finishes with 200 and passes the single person on.
        assertTrue(book.isFinishing());
        assertEquals(200, shadowOf(book).getResultCode());
        PhoneBookBean.DataBean one = shadowOf(book).getResultIntent().getParcelableExtra(PhoneBookUI.phoneCallback);
        assertEquals("10", one.UserId);
    }

    @Test
    public void pickThroughAGroup() {
        PhoneBookUI book = phoneBook(picker(2, true));
        tapText(book, "我的群组");
        Intent openGroups = nextStarted();
        assertTrue(openGroups.getBooleanExtra("isShowCheck", false));

        server.reply("customteam", GROUPS);
        PhoneGroupUI groups = start(PhoneGroupUI.class, openGroups);
        request("customteam");
        // In check mode the group screen hides the add button and the swipe menu's 删除.
        assertEquals(View.GONE, groups.findViewById(R.id.toolbar_save).getVisibility());
        assertNull(textView(root(groups), "删除"));
        tapText(groups, "项目组");
        Intent openMembers = nextStarted();

        PhoneGroupListUI members = start(PhoneGroupListUI.class, openMembers);
        tap(members, R.id.check_ok);
        assertEquals("请选择人员", toast());
        // toolbar_save works as 全选 here and checks both members, after which tapping 王五 unchecks
        // him.
        tap(members, R.id.toolbar_save); // 全选
        assertEquals("已选择: 2 人", checkedCount(members));
        tapText(members, "王五");
        assertEquals("已选择: 1 人", checkedCount(members));
        tap(members, R.id.check_ok);
        assertEquals(200, shadowOf(members).getResultCode());

        shadowOf(groups).receiveResult(openMembers, 200, shadowOf(members).getResultIntent());
        // The members' answer, replayed into the group screen, updates its counter to one.
        assertEquals("已选择: 1 人", checkedCount(groups));
        tap(groups, R.id.check_ok);
        assertEquals(200, shadowOf(groups).getResultCode());

        // back in the picker the group's choice is merged, and confirming returns it
        shadowOf(book).receiveResult(openGroups, 200, shadowOf(groups).getResultIntent());
        assertFalse(book.isFinishing());
        assertEquals("已选择: 1 人", checkedCount(book));
        assertTrue(checkBoxOfRow(book, "李四").isChecked());
        tap(book, R.id.check_ok);
        assertEquals("李四", names(pickedList(book)));
    }
}
