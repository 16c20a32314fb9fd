/*
 * Drives the document and approval screens under Robolectric against OaServerStub. Each test
 * registers replies with server.reply before the action that causes the request, starts or taps a
 * screen, then waits on the server's request log (count, next, request) and asserts both the
 * parameters sent and what the screen shows or starts. session() runs after the superclass has
 * started the server and stored the settings, and it adds a logged-in user 7 with key k7 plus
 * default replies that tests replace as needed. Lists are built from the ROW template, and
 * layout() gives the window a tall size, so every row of a page gets a child view to inspect.
 */
package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.MainDocumentUI;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.fragment.DocumentListFragment;
import com.pelsano.activity.utils.ManJsInterface;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Documents and approvals (流程审批), opened from the home grid's "Document" tile, and the older screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp") // a tall screen, so that a whole page of rows is laid out
public class DocumentJobsTest extends OaTestSupport {

    /**
     * Two %s slots, filled with DocumentId and then DocumentTitle; every other field is fixed, so
     * rows differ only by id and title.
     */
    private static final String ROW = "{\"DocumentId\":\"%s\",\"DocumentTitle\":\"%s\",\"DocPathState\":\"审批中\","
            + "\"DocumentClassName\":\"行政\",\"EditDate\":\"2026-12-01\",\"CurrState\":\"待审批\",\"EditUserName\":\"李四\","
            + "\"EditUserPic\":\"/p.png\",\"DocumentPathOrder\":\"1\",\"Degree\":\"紧急\"}";

    @Before
    public void session() {
        loggedIn();
        // Defaults: no badge counts, no saved phrases, and one next-step handler; tests that need
        // another answer call reply again for the same method before the request is made.
        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[]}");
        server.reply("DocumentPhrase", "{\"Status\":1,\"data\":[]}");
        server.reply("docNextUser", ONE_USER);
        // All four submit methods answer success with the message "提交成功", so the tests of each job
        // can assert that toast and result code 200 without their own reply.
        for (String m : new String[]{"DocumentAgreeSubmit", "DocumentNotAgreeSubmit", "docturndo", "DocumentReturnSubmit"}) {
            server.reply(m, "{\"Status\":\"1\",\"Message\":\"提交成功\"}");
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The latest request of the method sent by the page of class 5. */
    private OaServerStub.Request ofPage5(String method) {
        // Pages for other classes (the pager also loads the neighbouring tab, id 6) send
        // DocumentList too, so only requests carrying DocClassId 5 are kept. With no match,
        // get(-1) throws and the test fails.
        List<OaServerStub.Request> all = server.requests().stream()
                .filter(r -> method.equals(r.method) && "5".equals(r.param("DocClassId"))).collect(Collectors.toList());
        return all.get(all.size() - 1);
    }

    /**
     * Counted over the whole request log, so a caller takes it before an action and compares it
     * afterwards.
     */
    private int count(String method) {
        return (int) server.requests().stream().filter(r -> method.equals(r.method)).count();
    }

    /** Waits for one more request of the method than {@code before}, then lets its reply land. */
    private OaServerStub.Request next(String method, int before) {
        // Waits until the log holds more requests of the method than before, then settles so the
        // app has handled the reply. The result is the latest such request, which is the new one
        // when only one arrived.
        waitFor(() -> count(method) > before);
        settle();
        return server.last(method);
    }

    /**
     * idTitle holds id/title pairs: rows(12, "110", "公文10", "111", "公文11") gives CountNum "12" and
     * two rows. An odd number of strings throws ArrayIndexOutOfBoundsException at idTitle[i + 1].
     */
    private static String rows(int total, String... idTitle) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < idTitle.length; i += 2) r.add(String.format(ROW, idTitle[i], idTitle[i + 1]));
        return "{\"Status\":\"1\",\"CountNum\":\"" + total + "\",\"Data\":[" + String.join(",", r) + "]}";
    }

    /**
     * Only children holding a DocumentTitle view count, so the pull header and the loading footer
     * are skipped. Only rows the list has laid out appear, which is why callers call layout()
     * first.
     */
    private static List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.DocumentTitle);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    /**
     * The exact 1080×4000 size makes the list create a view for every row of a page; the idle then
     * runs work that the layout posted.
     */
    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A box list as MainDocumentUI opens it, with the class tabs "行政" (id 5) and "人事" (id 6), and its first page. */
    private DocumentUI openBox(int type, String title, String firstPage) {
        server.reply("DocClassList", "{\"Status\":\"1\",\"Data\":[{\"DocumentClassId\":\"5\",\"DocumentClassName\":\"行政\"},"
                + "{\"DocumentClassId\":\"6\",\"DocumentClassName\":\"人事\"}]}");
        server.reply("DocumentList", firstPage);
        // Taken after the replies are registered and before the screen starts, so the wait below
        // covers both requests made while the screen opens.
        int before = count("DocumentList");
        // The type extra selects the box and the title extra becomes the header text, as the hub's
        // own intent carries them.
        DocumentUI ui = start(DocumentUI.class, new Intent().putExtra("type", type).putExtra("title", title));
        next("DocumentList", before + 1); // the pager makes the shown page and the one beside it
        layout(ui);
        return ui;
    }

    /**
     * Pages are told apart only by their "id" argument; the search fails if the pager has not yet
     * created the page for class 5.
     */
    private static DocumentListFragment page(DocumentUI ui) {
        for (Fragment f : ui.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentListFragment && "5".equals(f.getArguments().getString("id"))) {
                return (DocumentListFragment) f;
            }
        }
        throw new AssertionError("no page for class 5");
    }

    private static ListView listOf(DocumentListFragment f) {
        return f.getView().findViewById(R.id.listview);
    }

    /**
     * AbsListView keeps its scroll listener in a private field; reading it lets a test report a
     * scroll stop directly, without a real fling.
     */
    private static AbsListView.OnScrollListener scrollListener(AbsListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        return (AbsListView.OnScrollListener) f.get(list);
    }

    /**
     * A drag down at x 100: press at y 10, moves every 60 pixels from 40 to 880, release at 900,
     * about 890 pixels in all. That is far enough for the list's pull-to-refresh header to start a
     * reload.
     */
    private static void pull(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 900; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    // ---------------------------------------------------------------- the approval hub

    @Test
    public void browseFormsSearchOnEachKeystrokeAndOpenOne() {
        // Two templates with CountNum 2; the first has a red font colour and the second an empty
        // one.
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"2\",\"Data\":["
                + "{\"DocumentTemplateName\":\"请假申请\",\"FontColor\":\"#ff0000\",\"Url\":\"/form/leave.aspx\"},"
                + "{\"DocumentTemplateName\":\"报销申请\",\"FontColor\":\"\",\"Url\":\"/form/pay.aspx\"}]}");
        // the home grid's tile
        server.reply("Application", "{\"Status\":1,\"Data\":[{\"AppName\":\"流程审批\",\"AppEn\":\"Document\",\"Orders\":\"1\","
                + "\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\",\"DocClassId\":\"\"}]}");
        com.dorroro.ui.NewIndexUI home = start(com.dorroro.ui.NewIndexUI.class);
        // Waits for the grid's Application request and its reply, so the one tile exists before
        // the grid is laid out and tapped.
        request("Application");
        layout(home);
        android.widget.GridView grid = home.findViewById(R.id.index_grid);
        // Position 0 is the only app the reply lists, with AppEn "Document".
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(MainDocumentUI.class.getName(), tile.getComponent().getClassName());

        MainDocumentUI ui = start(MainDocumentUI.class, tile);
        // The first load sends an empty QueryStr, i.e. no filter.
        assertEquals("", request("DocumentTemplateList").param("QueryStr"));
        layout(ui);
        // The count line is built from CountNum, "共2个表单" for 2.
        assertTrue(texts(ui.findViewById(android.R.id.content)).contains("共2个表单"));
        RecyclerView rv = ui.findViewById(R.id.recyclerview);
        assertEquals(2, rv.getChildCount());

        EditText search = ui.findViewById(R.id.searchText);
        // Each change of the search text sends its own request, so the second wait expects two
        // more requests than the first baseline.
        int before = count("DocumentTemplateList");
        search.setText("请");
        assertEquals("请", next("DocumentTemplateList", before).param("QueryStr"));
        search.setText("请假");
        assertEquals("请假", next("DocumentTemplateList", before + 1).param("QueryStr"));
        // The user id comes from the stored session that loggedIn() wrote.
        assertEquals("7", server.last("DocumentTemplateList").param("userid"));

        layout(ui);
        // The click handler is on the row's inner layout view, not on the RecyclerView item
        // itself.
        rv.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent form = nextStarted();
        assertEquals(ContentActivity.class.getName(), form.getComponent().getClassName());
        // The template's relative Url goes to ContentActivity unchanged, together with the
        // template name as title.
        assertEquals("/form/leave.aspx", form.getStringExtra("url"));
        assertEquals("请假申请", form.getStringExtra("title"));
    }

    @Test
    public void badgeCountsFromTheServerOnEveryResume() {
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"0\",\"Data\":[]}");
        // Document 3 shows "3", CopyMe 12 shows "N" instead of its number, and DraftsNum 0 hides
        // the draft badge.
        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[{\"AppEn\":\"Document\",\"Num\":\"3\"},"
                + "{\"AppEn\":\"CopyMe\",\"Num\":\"12\"},{\"AppEn\":\"DraftsNum\",\"Num\":\"0\"}]}");
        ActivityController<MainDocumentUI> c = Robolectric.buildActivity(MainDocumentUI.class,
                new Intent(app, MainDocumentUI.class)).setup();
        MainDocumentUI ui = c.get();
        request("DocumentNumList");
        TextView deal = ui.findViewById(R.id.deal_num), tell = ui.findViewById(R.id.tell_num), draft = ui.findViewById(R.id.draft_num);
        assertEquals(View.VISIBLE, deal.getVisibility());
        assertEquals("3", deal.getText().toString());
        assertEquals("N", tell.getText().toString());
        assertEquals(View.GONE, draft.getVisibility());

        // The second reply sets Document to 0, leaves out CopyMe and gives DraftsNum 1: a zero or
        // missing count hides its badge.
        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[{\"AppEn\":\"Document\",\"Num\":\"0\"},"
                + "{\"AppEn\":\"DraftsNum\",\"Num\":\"1\"}]}");
        int before = count("DocumentNumList");
        // Pausing and resuming makes a fresh DocumentNumList request, which is what keeps the
        // badges current.
        c.pause().resume();
        next("DocumentNumList", before);
        assertEquals(View.GONE, deal.getVisibility());
        assertEquals(View.GONE, tell.getVisibility());
        assertEquals("1", draft.getText().toString());
    }

    // ---------------------------------------------------------------- the boxes

    @Test
    public void listABoxWithTabsPagingRefreshAndSearch() throws Exception {
        // An empty template list, so the hub shows no forms and only its box buttons matter.
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"0\",\"Data\":[]}");
        MainDocumentUI hub = start(MainDocumentUI.class);
        // The "done" button opens the box of type 1 (已办审批).
        hub.findViewById(R.id.done).performClick();
        Intent box = nextStarted();
        assertEquals(DocumentUI.class.getName(), box.getComponent().getClassName());
        assertEquals(1, box.getIntExtra("type", -1));

        // Ten pairs, ids 100 to 109 and titles 公文0 to 公文9: one full page of 10, while total 12
        // leaves a second page to fetch.
        String[] ten = new String[20];
        for (int i = 0; i < 10; i++) {
            ten[2 * i] = "" + (100 + i);
            ten[2 * i + 1] = "公文" + i;
        }
        DocumentUI ui = openBox(box.getIntExtra("type", 0), box.getStringExtra("title"), rows(12, ten));
        // The header shows the title extra that the hub put in the intent.
        assertEquals("已办审批", ((TextView) ui.findViewById(R.id.head_title)).getText().toString());
        assertTrue(texts(ui.findViewById(R.id.mRadioGroup_content)).contains("行政 | 人事"));
        OaServerStub.Request first = ofPage5("DocumentList");
        assertEquals("1", first.param("Page"));
        assertEquals("10", first.param("PageSize"));
        // classId follows the box type (1 here), ReadState 1 is the default filter, and
        // Page/PageSize ask for the first 10 rows.
        assertEquals("1", first.param("classId"));
        assertEquals("5", first.param("DocClassId"));
        assertEquals("1", first.param("ReadState"));
        assertEquals("1", first.param("typeVer"));

        DocumentListFragment f = page(ui);
        ListView list = listOf(f);
        assertEquals("公文0", shown(list).get(0));

        // scrolled to the end: the next page is appended
        server.reply("DocumentList", rows(12, "110", "公文10", "111", "公文11"));
        // Selecting the last row and laying out puts the end of the list on screen, which the
        // listener checks when the scroll stops.
        list.setSelection(list.getCount() - 1);
        layout(ui);
        int before = count("DocumentList");
        // An idle scroll state at the end of the list loads page 2, because 10 rows are shown out
        // of CountNum 12.
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", next("DocumentList", before).param("Page"));
        // 12 rows plus the pull header and the loading row make 14 adapter items.
        assertEquals(12 + 2, list.getAdapter().getCount()); // with the pull header and the loading row

        // pulled down at the top: page 1 again
        server.reply("DocumentList", rows(1, "200", "新公文"));
        list.setSelection(0);
        layout(ui);
        // Reports first visible item 0, 5 visible and 14 in total, so the listener knows the list
        // is at its top and a pull may refresh.
        scrollListener(list).onScroll(list, 0, 5, 14);
        before = count("DocumentList");
        pull(list);
        assertEquals("1", next("DocumentList", before).param("Page"));
        layout(ui);
        // The refresh replaces the list with the new page 1, so only the one new row is left.
        assertEquals(List.of("新公文"), shown(list));

        // search and the page's own box buttons
        EditText search = f.getView().findViewById(R.id.searchText);
        before = count("DocumentList");
        // Typing in the page's search field sends a request with the text as QueryStr.
        search.setText("合同");
        assertEquals("合同", next("DocumentList", before).param("QueryStr"));
        before = count("DocumentList");
        // btn_dct3 switches the page to classId 2, and the new list request carries it.
        f.getView().findViewById(R.id.btn_dct3).performClick();
        assertEquals("2", next("DocumentList", before).param("classId"));

        // a row opens the document
        layout(ui);
        // Position 1 is the first data row, because the pull header sits at position 0.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(DocumentDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals("200", detail.getStringExtra("id"));
        // The detail gets the row's DocumentId and the classId of the current box (2, set by
        // btn_dct3), which later picks the actions it shows.
        assertEquals("2", detail.getStringExtra("classId"));

        // the document was dealt with: the page loads again from page 1
        before = count("DocumentList");
        // Result code 200 from the detail means the document was handled, so the page reloads from
        // page 1.
        shadowOf(ui).receiveResult(detail, 200, null);
        assertEquals("1", next("DocumentList", before).param("Page"));
    }

    @Test
    public void copiedToMeBoxFiltersByReadState() {
        // Type 4 is the copied-to-me box, which shows the read-state filter in the header.
        DocumentUI ui = openBox(4, "知会我的", rows(1, "1", "通知"));
        TextView filter = ui.findViewById(R.id.head_right_with_arrow);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        int before = count("DocumentList");
        // "未读" sends ReadState 3 for the current class, renames the filter label and closes the
        // popup.
        pop.getContentView().findViewById(R.id.re_no_read).performClick();
        OaServerStub.Request r = next("DocumentList", before);
        assertEquals("3", r.param("ReadState"));
        assertEquals("5", r.param("DocClassId"));
        assertEquals("未读", filter.getText().toString());
        assertFalse(pop.isShowing());
    }

    @Test
    public void deleteADraftAfterConfirming() {
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"0\",\"Data\":[]}");
        MainDocumentUI hub = start(MainDocumentUI.class);
        // The "更多" header button opens a popup whose fourth row (index 3) is the drafts box.
        hub.findViewById(R.id.head_right_with_arrow).performClick(); // "更多"
        PopupWindow more = shadowOf(app).getLatestPopupWindow();
        assertTrue(more.isShowing());
        android.view.ViewGroup rows = (android.view.ViewGroup) more.getContentView();
        assertEquals("草稿箱", ((TextView) rows.getChildAt(3)).getText().toString());
        rows.getChildAt(3).performClick();
        Intent box = nextStarted();
        assertEquals(DocumentUI.class.getName(), box.getComponent().getClassName());

        DocumentUI ui = openBox(box.getIntExtra("type", 0), box.getStringExtra("title"), rows(2, "31", "草稿一", "32", "草稿二"));
        // The drafts box lists with classId 3.
        assertEquals("3", ofPage5("DocumentList").param("classId"));
        ListView list = listOf(page(ui));
        // Child 0 is the pull header, so child 2 is the second draft, id 32; draft rows show a
        // delete button.
        View del = list.getChildAt(2).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, del.getVisibility());
        server.reply("docdel", "{\"Status\":1,\"Message\":\"删除成功\"}");
        server.reply("DocumentList", rows(1, "31", "草稿一"));
        del.performClick();
        // Tapping delete only opens a confirm dialog; nothing is sent yet.
        assertNull(server.last("docdel"));
        int before = count("DocumentList");
        // Baseline taken before confirming, because the confirmation triggers docdel and then a
        // reload of the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.self_hint_yes).performClick();
        OaServerStub.Request r = request("docdel");
        // docdel gets the row id, type 2 and the session key k7.
        assertEquals("32", r.param("id"));
        assertEquals("2", r.param("type"));
        assertEquals("k7", r.param("Key"));
        next("DocumentList", before);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        layout(ui);
        // The reload shows the server's new list, in which only 草稿一 is left.
        assertEquals(List.of("草稿一"), shown(list));
    }

    // ---------------------------------------------------------------- reading a document

    private static final String SHOW = "{\"Status\":\"1\",\"Content\":\"/doc/show.aspx?id=9&v=2\",\"DocumentPath\":\"/doc/path.aspx?id=9\","
            + "\"DocumentTitle\":\"采购申请\",\"EditUserName\":\"李四\",\"EditDate\":\"2026-12-01\",\"DocumentTime\":\"2026-12-01 10:00\","
            + "\"DocumentId\":\"9\",\"EditUserPic\":\"/p.png\",\"DocumentPathOrder\":\"2\",\"DocEditPath\":\"/doc/edit.aspx?id=9\","
            + "\"DocumentClassName\":\"行政\",\"DocPathState\":\"审批中\",\"isHtml5\":\"1\",\"DocumentPathCurrent\":\"%s\"}";

    /**
     * classId selects the box the document is opened from, and current fills DocumentPathCurrent,
     * the step name whose bracketed word decides the action button.
     */
    private DocumentDetailUI openDocument(String classId, String current) {
        server.reply("DocumentShow", String.format(SHOW, current));
        DocumentDetailUI ui = start(DocumentDetailUI.class, new Intent().putExtra("id", "9").putExtra("classId", classId));
        assertEquals("9", request("DocumentShow").param("id"));
        return ui;
    }

    /**
     * webView1 is a container; the WebView is its first child.
     */
    private static android.webkit.WebView web(Activity a) {
        return (android.webkit.WebView) ((android.view.ViewGroup) a.findViewById(R.id.webView1)).getChildAt(0);
    }

    private static String loaded(Activity a) {
        return shadowOf(web(a)).getLastLoadedUrl();
    }

    @Test
    public void readADocumentItsFlowAndTheActionsOfItsStep() {
        // Opened from box 0 at a "[承办]" step.
        DocumentDetailUI ui = openDocument("0", "[承办]部门办理");
        String site = server.url().substring(0, server.url().length() - 1);
        String shown = texts(ui.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("采购申请") && shown.contains("李四") && shown.contains("编号：9"));
        // The Content path is swapped for ApiDocShow.aspx under the server address, while its
        // query (id=9&v=2) is kept.
        assertEquals(site + "/api/html/document/ApiDocShow.aspx?id=9&v=2", loaded(ui));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.rLayout).getVisibility());
        // A "[承办]" step labels the main button "完成", and the select button offers "修改表单".
        assertEquals("完成", ((TextView) ui.findViewById(R.id.DocumentAgreeSubmit)).getText().toString());
        assertEquals("修改表单", ((TextView) ui.findViewById(R.id.DocumentSelect)).getText().toString());

        // The flow button loads DocumentPath under the server address and hides the action bar
        // rLayout.
        ui.findViewById(R.id.rush_btn).performClick(); // the flow page
        assertEquals(site + "/doc/path.aspx?id=9", loaded(ui));
        assertEquals(View.GONE, ui.findViewById(R.id.rLayout).getVisibility());
        ((ManJsInterface) shadowOf(web(ui)).getJavascriptInterface("WebView")).openContent(); // the page asks for the actions
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ui.findViewById(R.id.rLayout).getVisibility());
        ui.findViewById(R.id.DocumentPath).performClick(); // back to the form
        assertEquals(site + "/api/html/document/ApiDocShow.aspx?id=9&v=2", loaded(ui));
        // A download from the page opens DownloadFileActivity with the file URL.
        shadowOf(web(ui)).getDownloadListener().onDownloadStart(site + "/files/a.doc", "", "", "application/msword", 10);
        Intent download = shadowOf(ui).getNextStartedActivity();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(site + "/files/a.doc", download.getStringExtra("url"));
        ui.findViewById(R.id.DocumentSelect).performClick(); // edit the form
        // Editing loads ApiDocEdit.aspx with the same query as the document page.
        assertEquals(site + "/api/html/document/ApiDocEdit.aspx?id=9&v=2", loaded(ui));

        ui.findViewById(R.id.DocumentAgreeSubmit).performClick();
        Intent agree = shadowOf(ui).getNextStartedActivity();
        assertEquals(AgreeActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals("完成", agree.getStringExtra("Flag"));
        // Transfer carries the DocumentPathOrder from the DocumentShow reply (2) along with its
        // Flag.
        ui.findViewById(R.id.DocumentZB).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the bound button takes taps again
        Intent transfer = shadowOf(ui).getNextStartedActivity();
        assertEquals("转办", transfer.getStringExtra("Flag"));
        assertEquals("2", transfer.getStringExtra("DocumentPathOrder"));
        // Return opens ReturnActivity instead of AgreeActivity.
        ui.findViewById(R.id.DocumentReturn).performClick();
        Intent back = shadowOf(ui).getNextStartedActivity();
        assertEquals(ReturnActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("退回", back.getStringExtra("Flag"));

        // an action done closes the document and tells the list to reload
        shadowOf(ui).receiveResult(back, 200, null);
        // The detail passes result 200 up and finishes, which makes the box list reload.
        assertEquals(200, shadowOf(ui).getResultCode());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void aDocumentPageWithoutQueryIsTheOneTheFlowButtonGoesBackTo() {
        // The Content here has no query, so the page is loaded from that path as given instead of
        // ApiDocShow.aspx, and the flow button returns to that same URL.
        server.reply("DocumentShow", String.format(SHOW, "[审批]科长").replace("/doc/show.aspx?id=9&v=2", "/doc/9.html"));
        DocumentDetailUI ui = start(DocumentDetailUI.class, new Intent().putExtra("id", "9").putExtra("classId", "0"));
        request("DocumentShow");
        String site = server.url().substring(0, server.url().length() - 1);
        assertEquals(site + "/doc/9.html", loaded(ui));
        ui.findViewById(R.id.rush_btn).performClick(); // the flow page
        ui.findViewById(R.id.DocumentPath).performClick(); // back to the document
        assertEquals(site + "/doc/9.html", loaded(ui));
    }

    @Test
    public void theStepNamesTheButtonAndTheBoxDecidesTheActions() {
        // "[审核]" labels the main button "同意".
        DocumentDetailUI review = openDocument("0", "[审核]科长");
        assertEquals("同意", ((TextView) review.findViewById(R.id.DocumentAgreeSubmit)).getText().toString());

        // "[分办]" labels it "分办" and makes transfer and co-sign INVISIBLE, which keeps their space
        // in the bar.
        DocumentDetailUI split = openDocument("0", "[分办]办公室");
        assertEquals("分办", ((TextView) split.findViewById(R.id.DocumentAgreeSubmit)).getText().toString());
        assertEquals(View.INVISIBLE, split.findViewById(R.id.DocumentZB).getVisibility());
        assertEquals(View.INVISIBLE, split.findViewById(R.id.DocumentJQ).getVisibility());

        // From box 2 the action bar and the select button are both gone.
        DocumentDetailUI mine = openDocument("2", "[审批]科长");
        assertEquals(View.GONE, mine.findViewById(R.id.rLayout).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.DocumentSelect).getVisibility());

        // From box 3 (drafts) the select button reads "立即处理" and opens DocEditPath in
        // ContentActivity with type 2.
        DocumentDetailUI draft = openDocument("3", "");
        TextView now = draft.findViewById(R.id.DocumentSelect);
        assertEquals("立即处理", now.getText().toString());
        now.performClick();
        Intent edit = shadowOf(draft).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/doc/edit.aspx?id=9", edit.getStringExtra("url"));
        assertEquals(2, edit.getIntExtra("type", 0));
    }

    // ---------------------------------------------------------------- approving, disagreeing

    private static final String AGREE_ONE_NODE = "{\"Status\":\"1\",\"CommentsType\":\"%s\",\"DocumentNo\":\"D9\","
            + "\"DocumentPathOrder\":\"2\",\"isDefaultCheck\":\"0\",\"data\":[{\"Orders\":\"3\",\"NodeName\":\"部门审批\",\"DocumentPathId\":\"30\"}]}";
    /**
     * "或" lets the user pick among the handlers; ONE_USER has just one, so that one is taken.
     */
    private static final String ONE_USER = "{\"Status\":\"1\",\"Conditions\":\"或\",\"data\":[{\"RealName\":\"王五\",\"UserId\":\"15\"}]}";

    /**
     * Waits for the DocumentAgree request and, when the reply lists steps and the flag is neither
     * 转办 nor 加签, also for the handler request of the first step. Transfer and co-sign choose
     * people from the phone book instead.
     */
    private AgreeActivity agree(String flag, String agreeReply, String pathOrder) {
        server.reply("DocumentAgree", agreeReply);
        Intent i = new Intent().putExtra("id", "9").putExtra("Flag", flag);
        if (pathOrder != null) i.putExtra("DocumentPathOrder", pathOrder);
        int before = count("DocumentAgree"), users = count("docNextUser");
        AgreeActivity a = start(AgreeActivity.class, i);
        next("DocumentAgree", before);
        if (agreeReply.contains("\"data\"") && !flag.equals("转办") && !flag.equals("加签")) {
            next("docNextUser", users); // the handlers of the first next step
        }
        return a;
    }

    private File picture() throws Exception {
        // A 64×64 solid PNG in the cache directory gives the picker result a real file to read and
        // compress.
        File f = new File(app.getCacheDir(), "photo.png");
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void approveWithNextStepHandlerAndAPhotoByPost() throws Exception {
        // CommentsType "post", one next step (Orders 3, 部门审批) and the single handler 王五.
        AgreeActivity a = agree("同意", String.format(AGREE_ONE_NODE, "post"), null);
        OaServerStub.Request users = request("docNextUser");
        // The handler request sends the DocumentNo from the reply and the first step's Orders as
        // orders.
        assertEquals("D9", users.param("DocumentNo"));
        assertEquals("3", users.param("orders"));
        // For the flag 同意 the comment box starts with "同意".
        assertEquals("同意", text(a, R.id.Comments));
        assertEquals("部门审批", text(a, R.id.NodeName));
        assertEquals("王五", text(a, R.id.PathNextUserName));

        // a photo from the picker, compressed before it is sent
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        layout(a);
        RecyclerView pics = a.findViewById(R.id.add_rv);
        pics.getChildAt(0).findViewById(R.id.item_icon).performClick();
        settle();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture())));
        // The picture list grows from one item to two once the picked file is read.
        waitFor(() -> pics.getAdapter().getItemCount() == 2);

        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentAgreeSubmit");
        // POST because the DocumentAgree reply said CommentsType post; the picked picture goes as
        // the file part Pic1.
        assertEquals("POST", r.httpMethod);
        assertEquals("1", r.param("typeVer"));
        assertEquals("同意", r.param("Comments"));
        assertEquals("9", r.param("id"));
        assertEquals("王五", r.param("NextUserName"));
        assertEquals("15", r.param("NextUserId"));
        assertEquals("2", r.param("DocumentPathOrder"));
        assertEquals("D9", r.param("DocumentNo"));
        assertEquals("同意", r.param("Flag"));
        // DocNextPathOrder is the chosen step's Orders (3), while DocumentPathOrder is the current
        // step from the reply (2).
        assertEquals("3", r.param("DocNextPathOrder"));
        assertTrue(r.files.containsKey("Pic1"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Result 200 tells the detail screen the step was done.
        assertEquals(200, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void commentsTypeChoosesTheTransport() throws Exception {
        // CommentsType "get" sends the submit as a GET.
        AgreeActivity get = agree("同意", String.format(AGREE_ONE_NODE, "get"), null);
        ((EditText) get.findViewById(R.id.Comments)).setText("同意 办理");
        get.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentAgreeSubmit");
        assertEquals("GET", r.httpMethod);
        // the comment goes URL-encoded inside the (again encoded) query
        assertEquals(java.net.URLEncoder.encode("同意 办理", "UTF-8"), r.param("Comments"));
        assertEquals("15", r.param("NextUserId"));

        // An empty CommentsType falls back to POST for this submit; the comment box starts with
        // the flag text 签发.
        AgreeActivity other = agree("签发", String.format(AGREE_ONE_NODE, ""), null);
        assertEquals("签发", text(other, R.id.Comments));
        int before = count("DocumentAgreeSubmit");
        other.findViewById(R.id.btnOk).performClick();
        r = next("DocumentAgreeSubmit", before);
        assertEquals("POST", r.httpMethod);
        assertEquals("签发", r.param("Comments"));
        assertEquals("签发", r.param("Flag"));
        // flags other than the plain ones go on to the pending list
        Intent pending = shadowOf(other).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), pending.getComponent().getClassName());
        assertEquals("待我审批", pending.getStringExtra("title"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void checksBeforeSubmitAndChoosingAmongSeveralSteps() {
        server.reply("docNextUser", "{\"Status\":\"1\",\"Conditions\":\"或\",\"data\":[{\"RealName\":\"王五\",\"UserId\":\"15\"},"
                + "{\"RealName\":\"赵六\",\"UserId\":\"16\"}]}");
        // Flag 批示, no CommentsType and two steps with Orders 3 and 4, so no step is chosen up
        // front and the comment starts as "同意".
        AgreeActivity a = agree("批示", "{\"Status\":\"1\",\"DocumentNo\":\"D9\",\"DocumentPathOrder\":\"2\",\"data\":["
                + "{\"Orders\":\"3\",\"NodeName\":\"部门审批\",\"DocumentPathId\":\"30\"},"
                + "{\"Orders\":\"4\",\"NodeName\":\"领导审批\",\"DocumentPathId\":\"40\"}]}", null);
        assertEquals("同意", text(a, R.id.Comments));
        ((EditText) a.findViewById(R.id.Comments)).setText("");
        a.findViewById(R.id.btnOk).performClick();
        // Checks run in order: comment first, then step, then handler; each failure only shows a
        // toast.
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.Comments)).setText("同意");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择下一步骤", ShadowToast.getTextOfLatestToast());

        // the second step: its handlers are asked for
        a.findViewById(R.id.nextLayout).performClick();
        AlertDialog steps = ShadowAlertDialog.getLatestAlertDialog();
        int before = count("docNextUser");
        // Choosing the second step (index 1) asks for its handlers with orders 4.
        shadowOf(steps).clickOnItem(1);
        assertEquals("4", next("docNextUser", before).param("orders"));
        assertEquals("领导审批", text(a, R.id.NodeName));
        a.findViewById(R.id.btnOk).performClick();
        // Two handlers under "或" and none chosen yet, so the submit is refused.
        assertEquals("请选择下一步处理人！", ShadowToast.getTextOfLatestToast());

        // several handlers: ticked in a list
        a.findViewById(R.id.pathLayout).performClick();
        AlertDialog people = ShadowAlertDialog.getLatestAlertDialog();
        // Both people are ticked in a multi-choice list; confirming joins names and ids with
        // commas, in list order.
        shadowOf(people).clickOnItem(0);
        shadowOf(people).clickOnItem(1);
        people.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("王五,赵六", text(a, R.id.PathNextUserName));
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentAgreeSubmit");
        assertEquals("15,16", r.param("NextUserId"));
        assertEquals("4", r.param("DocNextPathOrder"));
        assertEquals("批示", r.param("Flag"));
    }

    @Test
    public void handlersWithoutStepsAllHandlersAndAnUnreadableReply() {
        // "与": every handler is taken, ticked unless the server asks otherwise
        server.reply("docNextUser", "{\"Status\":\"1\",\"Conditions\":\"与\",\"data\":[{\"RealName\":\"王五\",\"UserId\":\"15\"},"
                + "{\"RealName\":\"赵六\",\"UserId\":\"16\"}]}");
        AgreeActivity all = agree("同意", String.format(AGREE_ONE_NODE, "post"), null);
        assertEquals("王五,赵六", text(all, R.id.PathNextUserName));

        // no steps: the server's handler list, the first taken, another chosen
        AgreeActivity plain = agree("同意", "{\"Status\":\"1\",\"CommentsType\":\"post\",\"DocumentNo\":\"D9\",\"DocumentPathOrder\":\"2\","
                + "\"PathNextUserName\":\"王五,赵六\",\"PathNextUserId\":\"15,16\"}", null);
        assertEquals("王五", text(plain, R.id.PathNextUserName));
        plain.findViewById(R.id.pathLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        plain.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentAgreeSubmit");
        // Choosing index 1 sends id 16 and name 赵六.
        assertEquals("16", r.param("NextUserId"));
        assertEquals("赵六", r.param("NextUserName"));

        // a reply without the fields: the flow ends here
        AgreeActivity end = agree("完成", "{\"Status\":\"1\"}", null);
        assertEquals("已完成", text(end, R.id.Comments));
        assertEquals("结束", text(end, R.id.NodeName));
        assertEquals("完成", text(end, R.id.PathNextUserName));
    }

    @Test
    public void disagreeStopsTheFlowAfterConfirming() {
        // 不同意 hides the handler and step rows and starts with an empty comment.
        AgreeActivity a = agree("不同意", String.format(AGREE_ONE_NODE, "post"), null);
        assertEquals(View.GONE, a.findViewById(R.id.pathLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nextLayout).getVisibility());
        assertEquals("", text(a, R.id.Comments));
        ((EditText) a.findViewById(R.id.Comments)).setText("材料不全");
        a.findViewById(R.id.btnOk).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm dialog warns that the document becomes 【作废】; nothing is sent until its
        // positive button.
        assertTrue(shadowOf(confirm).getMessage().toString().contains("【作废】"));
        assertNull(server.last("DocumentNotAgreeSubmit"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OaServerStub.Request r = request("DocumentNotAgreeSubmit");
        // The refusal goes to DocumentNotAgreeSubmit with the typed comment and the DocumentNo
        // from the reply.
        assertEquals("材料不全", r.param("Comments"));
        assertEquals("不同意", r.param("Flag"));
        assertEquals("9", r.param("id"));
        assertEquals("D9", r.param("DocumentNo"));
        assertEquals(200, shadowOf(a).getResultCode());
    }

    // ---------------------------------------------------------------- transfer, co-signer

    private static ArrayList<PhoneBookBean.DataBean> people(String... idName) {
        // Pairs of strings become people: an even index is the UserId, the next one the RealName.
        ArrayList<PhoneBookBean.DataBean> list = new ArrayList<>();
        for (int i = 0; i < idName.length; i += 2) {
            PhoneBookBean.DataBean p = new PhoneBookBean.DataBean();
            p.UserId = idName[i];
            p.RealName = idName[i + 1];
            list.add(p);
        }
        return list;
    }

    /** Opens the picker from the handler row and gives back the people its code returns. */
    private void pick(AgreeActivity a, ArrayList<PhoneBookBean.DataBean> chosen) {
        // For transfer and co-sign the handler row opens PhoneBookUI for result (request code
        // 1002, flag 2, with check boxes). The chosen people come back under phoneCallback.
        a.findViewById(R.id.pathLayout).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PhoneBookUI.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1002, picker.requestCode);
        assertEquals(2, picker.intent.getIntExtra("flag", 0));
        assertTrue(picker.intent.getBooleanExtra("isShowCheck", false));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra(PhoneBookUI.phoneCallback, chosen));
    }

    @Test
    public void transferToPeopleFromThePhoneBook() {
        // pathOrder "2" is passed as the DocumentPathOrder extra, as the detail screen sends it.
        AgreeActivity a = agree("转办", String.format(AGREE_ONE_NODE, "post"), "2");
        assertEquals("请选择转交人：", text(a, R.id.next_user));
        // Transfer asks no step handlers from the server; people come only from the phone book.
        assertNull(server.last("docNextUser"));
        ((EditText) a.findViewById(R.id.Comments)).setText("请王五处理");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择转交人！", ShadowToast.getTextOfLatestToast());
        pick(a, people("21", "赵六", "22", "钱七"));
        assertEquals("赵六,钱七", text(a, R.id.PathNextUserName));
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("docturndo");
        // The picked ids are joined with commas in pick order; a plain transfer sends no actType.
        assertEquals("21,22", r.param("TargetUserId"));
        assertEquals("2", r.param("DocPathOrder"));
        assertEquals("D9", r.param("DocNo"));
        assertEquals("9", r.param("id"));
        assertEquals("请王五处理", r.param("Comments"));
        assertNull(r.param("actType"));
        assertEquals(200, shadowOf(a).getResultCode());
    }

    @Test
    public void addACoSigner() {
        AgreeActivity a = agree("加签", String.format(AGREE_ONE_NODE, "post"), "2");
        assertEquals("请选择加签人：", text(a, R.id.next_user));
        ((EditText) a.findViewById(R.id.Comments)).setText("请会签");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择加签人！", ShadowToast.getTextOfLatestToast());
        pick(a, people("23", "孙八"));
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("docturndo");
        // Co-sign uses the same docturndo method, told apart only by actType AddSign.
        assertEquals("AddSign", r.param("actType"));
        assertEquals("23", r.param("TargetUserId"));
        assertEquals("2", r.param("DocPathOrder"));
        assertEquals("D9", r.param("DocNo"));
        assertEquals(200, shadowOf(a).getResultCode());
    }

    // ---------------------------------------------------------------- return

    @Test
    public void returnToAnEarlierStep() {
        // ReturnPath and ReturnPathOrders are parallel comma lists: index 0 is 拟稿 with order 1.
        server.reply("DocumentReturn", "{\"Status\":\"1\",\"CommentsType\":\"post\",\"DocumentNo\":\"D9\",\"DocumentPathOrder\":\"3\","
                + "\"ReturnPath\":\"拟稿,部门审批\",\"ReturnPathOrders\":\"1,2\"}");
        ReturnActivity a = start(ReturnActivity.class, new Intent().putExtra("id", "9").putExtra("Flag", "退回"));
        assertEquals("9", request("DocumentReturn").param("id"));
        EditText comments = a.findViewById(R.id.Comments);
        // The comment box starts with the flag text 退回.
        assertEquals("退回", comments.getText().toString());
        comments.setText("");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
        comments.setText("请补充材料");
        a.findViewById(R.id.btnOk).performClick();
        // With two earlier steps none is chosen up front, so the submit asks for one.
        assertEquals("请选择退回步骤名称！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.pathLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("拟稿", text(a, R.id.PathNextUserName));
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentReturnSubmit");
        assertEquals("POST", r.httpMethod);
        assertEquals("1", r.param("typeVer"));
        // ReturnPathOrders sends only the chosen step's order (1), and DocumentPathOrder the
        // current step (3) from the reply.
        assertEquals("1", r.param("ReturnPathOrders"));
        assertEquals("3", r.param("DocumentPathOrder"));
        assertEquals("D9", r.param("DocumentNo"));
        assertEquals("请补充材料", r.param("Comments"));
        assertEquals("退回", r.param("Flag"));
        assertEquals(200, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSingleStepIsTakenAndGetIsTheDefault() {
        // A single earlier step is chosen at once, and without CommentsType the return submit uses
        // GET.
        server.reply("DocumentReturn", "{\"Status\":\"1\",\"DocumentNo\":\"D9\",\"DocumentPathOrder\":\"3\","
                + "\"ReturnPath\":\"拟稿\",\"ReturnPathOrders\":\"1\"}");
        ReturnActivity a = start(ReturnActivity.class, new Intent().putExtra("id", "9").putExtra("Flag", "退回"));
        request("DocumentReturn");
        assertEquals("拟稿", text(a, R.id.PathNextUserName));
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("DocumentReturnSubmit");
        assertEquals("GET", r.httpMethod);
        assertEquals("1", r.param("ReturnPathOrders"));
    }

    // ---------------------------------------------------------------- approval phrases

    @Test
    public void saveChooseAndEditPhrases() {
        AgreeActivity a = agree("同意", String.format(AGREE_ONE_NODE, "post"), null);
        EditText comments = a.findViewById(R.id.Comments);
        comments.setText("");
        // An empty comment cannot be saved as a phrase.
        a.findViewById(R.id.save).performClick();
        assertEquals("请输入保存意见", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle(); // the bound button takes a tap again

        // This reply is used both after the save and by the later choose, so the list shows two
        // phrases.
        server.reply("DocumentPhrase", "{\"Status\":1,\"data\":[{\"Comments\":\"同意\"},{\"Comments\":\"按规定办理\"}]}");
        comments.setText("按规定办理");
        int before = count("DocumentPhrase");
        a.findViewById(R.id.save).performClick();
        OaServerStub.Request saved = next("DocumentPhrase", before);
        // Saving sends Add=1 with the comment; choosing sends the same method without Add.
        assertEquals("1", saved.param("Add"));
        assertEquals("按规定办理", saved.param("Comments"));
        assertEquals("审批意见已保存", ShadowToast.getTextOfLatestToast());

        before = count("DocumentPhrase");
        a.findViewById(R.id.choose).performClick();
        assertNull(next("DocumentPhrase", before).param("Add"));
        android.app.Dialog list = ShadowDialog.getLatestDialog();
        RecyclerView rv = list.findViewById(R.id.idea_rv);
        // The dialog's list is laid out by hand at 800×800 so that both phrase rows exist to be
        // tapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 800);
        assertEquals(2, rv.getChildCount());
        rv.getChildAt(0).findViewById(R.id.item_idea_content).performClick();
        // Tapping a phrase copies it into the comment box and closes the dialog.
        assertEquals("同意", comments.getText().toString());
        assertFalse(list.isShowing());

        server.reply("DocumentPhraseEdit", "{\"Status\":1,\"Message\":\"修改成功\",\"data\":[]}");
        a.findViewById(R.id.edit).performClick();
        android.support.v7.app.AlertDialog edit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText phrases = edit.findViewById(R.id.edit);
        // The edit dialog shows the phrases one per line, each followed by a newline, and sends
        // back whatever text the user leaves.
        assertEquals("同意\n按规定办理\n", phrases.getText().toString());
        phrases.setText("同意\n");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("同意\n", request("DocumentPhraseEdit").param("Comments"));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noSavedPhrasesToChoose() {
        // The session's default DocumentPhrase reply has an empty list, so choosing only shows a
        // toast.
        AgreeActivity a = agree("同意", String.format(AGREE_ONE_NODE, "post"), null);
        int before = count("DocumentPhrase");
        a.findViewById(R.id.choose).performClick();
        next("DocumentPhrase", before);
        assertEquals("没有审批意见", ShadowToast.getTextOfLatestToast());
    }

    // ---------------------------------------------------------------- rules and error paths of the jobs

    @Test
    public void aRejectedSessionSendsTheUserToLogin() {
        server.reply("DocClassList", "{\"Status\":\"1\",\"Data\":[{\"DocumentClassId\":\"5\",\"DocumentClassName\":\"行政\"}]}");
        // Status "0" on the list shows the server's message and starts LoginActivity.
        server.reply("DocumentList", "{\"Status\":\"0\",\"Message\":\"登录已失效\",\"CountNum\":\"0\",\"Data\":[]}");
        int before = count("DocumentList");
        DocumentUI ui = start(DocumentUI.class, new Intent().putExtra("type", 0).putExtra("title", "待办审批"));
        next("DocumentList", before);
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(ui).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void withoutClassesTheBoxFallsBackToThePendingList() {
        // If the class list cannot be loaded, the box opens the single pending list and finishes
        // itself.
        server.reply("DocClassList", "{\"Status\":\"0\",\"Message\":\"\"}");
        server.reply("DocumentList", rows(1, "41", "待批公文"));
        DocumentUI ui = start(DocumentUI.class, new Intent().putExtra("type", 0).putExtra("title", "待办审批"));
        request("DocClassList");
        Intent pending = shadowOf(ui).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), pending.getComponent().getClassName());
        assertTrue(ui.isFinishing());

        DocumentActivity list = start(DocumentActivity.class, pending);
        OaServerStub.Request r = request("DocumentList");
        // The pending list keeps the box type 0 as classId.
        assertEquals("0", r.param("classId"));
        layout(list);
        assertEquals(List.of("待批公文"), shown(list.findViewById(R.id.listview)));
        ListView lv = list.findViewById(R.id.listview);
        // Position 1 again, because position 0 is the pull header.
        lv.performItemClick(lv.getChildAt(1), 1, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DocumentDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals("41", detail.getStringExtra("id"));
    }

    @Test
    public void aRefusedSubmitKeepsTheFormOpenForAnotherTry() {
        // Status "0" on submit shows the server's message and keeps the form open with the submit
        // button enabled.
        server.reply("DocumentAgreeSubmit", "{\"Status\":\"0\",\"Message\":\"流程已被他人处理\"}");
        AgreeActivity a = agree("同意", String.format(AGREE_ONE_NODE, "post"), null);
        a.findViewById(R.id.btnOk).performClick();
        request("DocumentAgreeSubmit");
        assertEquals("流程已被他人处理", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(a.findViewById(R.id.btnOk).isClickable());
    }

    // ---------------------------------------------------------------- screens nothing reaches

    @Test
    public void oldHubListsFormsBadgesAndOpensTheBoxes() {
        // One template; badge counts Document 2 and DraftsNum 11.
        server.reply("DocumentTemplateList", "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[{\"DocumentTemplateName\":\"出差申请\",\"FontColor\":\"\",\"Url\":\"/form/trip.aspx\"}]}");
        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[{\"AppEn\":\"Document\",\"Num\":\"2\"},{\"AppEn\":\"DraftsNum\",\"Num\":\"11\"}]}");
        ManDocumentActivity ui = start(ManDocumentActivity.class);
        request("DocumentTemplateList");
        request("DocumentNumList");
        assertEquals("共1个表单", text(ui, R.id.CountNum));
        assertEquals("2", text(ui, R.id.num1));
        assertEquals("N", text(ui, R.id.num2));
        // num2 shows "N" and num3 is hidden by this screen's own badge rules.
        assertEquals(View.GONE, ui.findViewById(R.id.num3).getVisibility());
        layout(ui);
        ListView lv = ui.findViewById(R.id.listview);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        assertEquals("/form/trip.aspx", shadowOf(ui).getNextStartedActivity().getStringExtra("url"));
        ui.findViewById(R.id.btn4).performClick();
        Intent drafts = shadowOf(ui).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), drafts.getComponent().getClassName());
        // btn4 opens the list with type 3 (drafts) and btn3 with type 4.
        assertEquals(3, drafts.getIntExtra("type", 0));
        ui.findViewById(R.id.btn3).performClick();
        assertEquals(4, shadowOf(ui).getNextStartedActivity().getIntExtra("type", 0));
    }

    /**
     * One comment entry; the detail shows its author with the post in brackets, as 王五(科长).
     */
    private static final String COMMENTS = "{\"Status\":\"1\",\"CountNum\":\"1\",\"Data\":[{\"DocumentPathOrder\":\"1\",\"DocumentActionName\":\"同意\","
            + "\"EditUserName\":\"王五\",\"Post\":\"科长\",\"EditDate\":\"2026-12-02\",\"Comments\":\"同意办理\",\"EditUserPic\":\"/w.png\"}]}";

    @Test
    public void oldDetailShowsTheDocumentItsCommentsAndUrges() {
        server.reply("DocumentShow", String.format(SHOW, "[审批]科长"));
        server.reply("DocumentComments", COMMENTS);
        DocumentDetailActivity ui = start(DocumentDetailActivity.class, new Intent().putExtra("id", "9").putExtra("classId", "0"));
        request("DocumentShow");
        // Comments are fetched from page 1.
        assertEquals("1", request("DocumentComments").param("Page"));
        layout(ui);
        String shown = texts(ui.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("采购申请") && shown.contains("王五(科长)") && shown.contains("同意办理"));

        ui.findViewById(R.id.btn_finish).performClick();
        Intent tips = shadowOf(ui).getNextStartedActivity();
        assertEquals(DocumentTipsActivity.class.getName(), tips.getComponent().getClassName());
        // btn_finish opens the action chooser with the DocumentPathOrder from DocumentShow.
        assertEquals("2", tips.getStringExtra("DocumentPathOrder"));

        ui.findViewById(R.id.rush_btn).performClick();
        Intent urge = shadowOf(ui).getNextStartedActivity();
        assertEquals(DocumentCuiBanActivity.class.getName(), urge.getComponent().getClassName());
        // The urge screen gets a number extra, here 1.
        assertEquals(1, urge.getIntExtra("number", 0));

        server.reply("DocumentCuiBan", "{\"Status\":\"1\",\"Message\":\"催办成功\"}");
        DocumentCuiBanActivity cuiban = start(DocumentCuiBanActivity.class, urge);
        // The reminder text is filled in from the document title.
        assertEquals("公文催办：标题为【采购申请】的公文，到达您处，请尽快帮忙处理一下！", text(cuiban, R.id.Remark));
        cuiban.findViewById(R.id.btn_ok).performClick();
        OaServerStub.Request r = request("DocumentCuiBan");
        assertEquals("9", r.param("id"));
        assertTrue(r.param("Content").contains("采购申请"));
        assertEquals("催办成功", ShadowToast.getTextOfLatestToast());
        // A successful urge shows the server's message and closes the screen.
        assertTrue(cuiban.isFinishing());
    }

    @Test
    public void oldChooserOpensCompleteTransferOrCoSign() {
        DocumentTipsActivity tips = start(DocumentTipsActivity.class, new Intent().putExtra("id", "9").putExtra("DocumentPathOrder", "2"));
        // The three buttons map in order to 完成, 转办 and 加签; each forwards the id and
        // DocumentPathOrder to AgreeActivity.
        String[] flags = {"完成", "转办", "加签"};
        int[] ids = {R.id.ok, R.id.zb, R.id.jq};
        for (int i = 0; i < 3; i++) {
            tips.findViewById(ids[i]).performClick();
            Intent agree = shadowOf(tips).getNextStartedActivity();
            assertEquals(AgreeActivity.class.getName(), agree.getComponent().getClassName());
            assertEquals(flags[i], agree.getStringExtra("Flag"));
            assertEquals("2", agree.getStringExtra("DocumentPathOrder"));
            if (i == 2) {
                // Only the last started screen reports 200, and that alone makes the chooser pass
                // 200 on and finish.
                shadowOf(tips).receiveResult(agree, 200, null);
            }
        }
        assertEquals(200, shadowOf(tips).getResultCode());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void commentHistoryIsListed() {
        server.reply("DocumentComments", COMMENTS);
        CommentActivity ui = start(CommentActivity.class, new Intent().putExtra("id", "9"));
        OaServerStub.Request r = request("DocumentComments");
        assertEquals("9", r.param("id"));
        // The history asks for pages of 10 comments.
        assertEquals("10", r.param("PageSize"));
        layout(ui);
        String shown = texts(ui.findViewById(R.id.listview));
        assertTrue(shown, shown.contains("王五") && shown.contains("同意办理") && shown.contains("科长"));
    }

    @Test
    public void genericReplySendsTheMethodItIsGiven() {
        // The post detail is started first because the assertion at the end checks that a
        // successful reply closes it too.
        com.pelsano.activity.bbs.BBSDetailActivity post = start(com.pelsano.activity.bbs.BBSDetailActivity.class,
                new Intent().putExtra("id", "77"));
        settle();
        // The method extra names the server method that the reply is sent to.
        CopyOfReplyActivity ui = start(CopyOfReplyActivity.class, new Intent().putExtra("id", "77").putExtra("method", "BBSReply"));
        ui.findViewById(R.id.btn_ok).performClick();
        assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
        server.reply("BBSReply", "{\"Status\":\"1\",\"Message\":\"回复成功\"}");
        ((EditText) ui.findViewById(R.id.content)).setText("赞同");
        ui.findViewById(R.id.btn_ok).performClick();
        OaServerStub.Request r = request("BBSReply");
        assertEquals("77", r.param("id"));
        assertEquals("赞同", r.param("Content"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        assertTrue(ui.isFinishing());
        // A successful reply finishes both the reply screen and the post detail opened before it.
        assertTrue(post.isFinishing());
    }
}
