package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Documents and approvals (流程审批), opened from the home grid's "Document" tile: jobs C1-C11 and the older screens. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest extends OaTestSupport {

    private static final String ROW = "{\"DocumentId\":\"%s\",\"DocumentTitle\":\"%s\",\"DocPathState\":\"审批中\","
            + "\"DocumentClassName\":\"行政\",\"EditDate\":\"2026-12-01\",\"CurrState\":\"待审批\",\"EditUserName\":\"李四\","
            + "\"EditUserPic\":\"/p.png\",\"DocumentPathOrder\":\"1\",\"Degree\":\"紧急\"}";

    @Before
    public void session() {
        loggedIn();
        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[]}");
    }

    // ---------------------------------------------------------------- helpers

    /** The latest request of the method sent by the page of class 5. */
    private OaServerStub.Request ofPage5(String method) {
        List<OaServerStub.Request> all = server.requests().stream()
                .filter(r -> method.equals(r.method) && "5".equals(r.param("DocClassId"))).collect(Collectors.toList());
        return all.get(all.size() - 1);
    }

    private int count(String method) {
        return (int) server.requests().stream().filter(r -> method.equals(r.method)).count();
    }

    /** Waits for one more request of the method than {@code before}, then lets its reply land. */
    private OaServerStub.Request next(String method, int before) {
        waitFor(() -> count(method) > before);
        settle();
        return server.last(method);
    }

    private static String rows(int total, String... idTitle) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < idTitle.length; i += 2) r.add(String.format(ROW, idTitle[i], idTitle[i + 1]));
        return "{\"Status\":\"1\",\"CountNum\":\"" + total + "\",\"Data\":[" + String.join(",", r) + "]}";
    }

    private static List<String> shown(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.DocumentTitle);
            if (t != null) titles.add(t.getText().toString());
        }
        return titles;
    }

    private static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A box list as MainDocumentUI opens it, with one class tab "行政" (id 5) and its first page. */
    private DocumentUI openBox(int type, String title, String firstPage) {
        server.reply("DocClassList", "{\"Status\":\"1\",\"Data\":[{\"DocumentClassId\":\"5\",\"DocumentClassName\":\"行政\"},"
                + "{\"DocumentClassId\":\"6\",\"DocumentClassName\":\"人事\"}]}");
        server.reply("DocumentList", firstPage);
        int before = count("DocumentList");
        DocumentUI ui = start(DocumentUI.class, new Intent().putExtra("type", type).putExtra("title", title));
        next("DocumentList", before + 1); // the pager makes the shown page and the one beside it
        layout(ui);
        return ui;
    }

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

    private static AbsListView.OnScrollListener scrollListener(AbsListView list) throws Exception {
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        return (AbsListView.OnScrollListener) f.get(list);
    }

    private static void pull(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 900; y += 60) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    // ---------------------------------------------------------------- C1, C2: the approval hub

    @Test
    public void c1_browseFormsSearchOnEachKeystrokeAndOpenOne() {
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"2\",\"Data\":["
                + "{\"DocumentTemplateName\":\"请假申请\",\"FontColor\":\"#ff0000\",\"Url\":\"/form/leave.aspx\"},"
                + "{\"DocumentTemplateName\":\"报销申请\",\"FontColor\":\"\",\"Url\":\"/form/pay.aspx\"}]}");
        MainDocumentUI ui = start(MainDocumentUI.class, new Intent().putExtra("title", "").putExtra("url", "")
                .putExtra("type", 1).putExtra("DocClassId", ""));
        assertEquals("", request("DocumentTemplateList").param("QueryStr"));
        layout(ui);
        assertTrue(texts(ui.findViewById(android.R.id.content)).contains("共2个表单"));
        RecyclerView rv = ui.findViewById(R.id.recyclerview);
        assertEquals(2, rv.getChildCount());

        EditText search = ui.findViewById(R.id.searchText);
        int before = count("DocumentTemplateList");
        search.setText("请");
        assertEquals("请", next("DocumentTemplateList", before).param("QueryStr"));
        search.setText("请假");
        assertEquals("请假", next("DocumentTemplateList", before + 1).param("QueryStr"));
        assertEquals("7", server.last("DocumentTemplateList").param("userid"));

        layout(ui);
        rv.getChildAt(0).findViewById(R.id.layout).performClick();
        Intent form = nextStarted();
        assertEquals(ContentActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("/form/leave.aspx", form.getStringExtra("url"));
        assertEquals("请假申请", form.getStringExtra("title"));
    }

    @Test
    public void c2_badgeCountsFromTheServerOnEveryResume() {
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"0\",\"Data\":[]}");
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

        server.reply("DocumentNumList", "{\"Status\":1,\"Data\":[{\"AppEn\":\"Document\",\"Num\":\"0\"},"
                + "{\"AppEn\":\"DraftsNum\",\"Num\":\"1\"}]}");
        int before = count("DocumentNumList");
        c.pause().resume();
        next("DocumentNumList", before);
        assertEquals(View.GONE, deal.getVisibility());
        assertEquals(View.GONE, tell.getVisibility());
        assertEquals("1", draft.getText().toString());
    }

    // ---------------------------------------------------------------- C3, C4: the boxes

    @Test
    public void c3_listABoxWithTabsPagingRefreshAndSearch() throws Exception {
        server.reply("DocumentTemplateList", "{\"Status\":1,\"CountNum\":\"0\",\"Data\":[]}");
        MainDocumentUI hub = start(MainDocumentUI.class);
        hub.findViewById(R.id.done).performClick();
        Intent box = nextStarted();
        assertEquals(DocumentUI.class.getName(), box.getComponent().getClassName());
        assertEquals(1, box.getIntExtra("type", -1));

        String[] ten = new String[20];
        for (int i = 0; i < 10; i++) {
            ten[2 * i] = "" + (100 + i);
            ten[2 * i + 1] = "公文" + i;
        }
        DocumentUI ui = openBox(box.getIntExtra("type", 0), box.getStringExtra("title"), rows(12, ten));
        assertEquals("已办审批", ((TextView) ui.findViewById(R.id.head_title)).getText().toString());
        assertTrue(texts(ui.findViewById(R.id.mRadioGroup_content)).contains("行政 | 人事"));
        OaServerStub.Request first = ofPage5("DocumentList");
        assertEquals("1", first.param("Page"));
        assertEquals("10", first.param("PageSize"));
        assertEquals("1", first.param("classId"));
        assertEquals("5", first.param("DocClassId"));
        assertEquals("1", first.param("ReadState"));
        assertEquals("1", first.param("typeVer"));

        DocumentListFragment f = page(ui);
        ListView list = listOf(f);
        assertEquals("公文0", shown(list).get(0));

        // scrolled to the end: the next page is appended
        server.reply("DocumentList", rows(12, "110", "公文10", "111", "公文11"));
        list.setSelection(list.getCount() - 1);
        layout(ui);
        int before = count("DocumentList");
        scrollListener(list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", next("DocumentList", before).param("Page"));
        assertEquals(12 + 2, list.getAdapter().getCount()); // with the pull header and the loading row

        // pulled down at the top: page 1 again
        server.reply("DocumentList", rows(1, "200", "新公文"));
        list.setSelection(0);
        layout(ui);
        scrollListener(list).onScroll(list, 0, 5, 14);
        before = count("DocumentList");
        pull(list);
        assertEquals("1", next("DocumentList", before).param("Page"));
        layout(ui);
        assertEquals(List.of("新公文"), shown(list));

        // search and the page's own box buttons
        EditText search = f.getView().findViewById(R.id.searchText);
        before = count("DocumentList");
        search.setText("合同");
        assertEquals("合同", next("DocumentList", before).param("QueryStr"));
        before = count("DocumentList");
        f.getView().findViewById(R.id.btn_dct3).performClick();
        assertEquals("2", next("DocumentList", before).param("classId"));

        // a row opens the document
        layout(ui);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent detail = shadowOf(ui).getNextStartedActivity();
        assertEquals(DocumentDetailUI.class.getName(), detail.getComponent().getClassName());
        assertEquals("200", detail.getStringExtra("id"));
        assertEquals("2", detail.getStringExtra("classId"));
    }

    @Test
    public void c3_copiedToMeBoxFiltersByReadState() {
        DocumentUI ui = openBox(4, "知会我的", rows(1, "1", "通知"));
        TextView filter = ui.findViewById(R.id.head_right_with_arrow);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        int before = count("DocumentList");
        pop.getContentView().findViewById(R.id.re_no_read).performClick();
        OaServerStub.Request r = next("DocumentList", before);
        assertEquals("3", r.param("ReadState"));
        assertEquals("5", r.param("DocClassId"));
        assertEquals("未读", filter.getText().toString());
        assertFalse(pop.isShowing());
    }

    @Test
    public void c4_deleteADraftAfterConfirming() {
        DocumentUI ui = openBox(3, "草稿箱", rows(2, "31", "草稿一", "32", "草稿二"));
        ListView list = listOf(page(ui));
        View del = list.getChildAt(2).findViewById(R.id.delete);
        assertEquals(View.VISIBLE, del.getVisibility());
        server.reply("docdel", "{\"Status\":1,\"Message\":\"删除成功\"}");
        server.reply("DocumentList", rows(1, "31", "草稿一"));
        del.performClick();
        assertNull(server.last("docdel"));
        int before = count("DocumentList");
        ShadowDialog.getLatestDialog().findViewById(R.id.self_hint_yes).performClick();
        OaServerStub.Request r = request("docdel");
        assertEquals("32", r.param("id"));
        assertEquals("2", r.param("type"));
        assertEquals("k7", r.param("Key"));
        next("DocumentList", before);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        layout(ui);
        assertEquals(List.of("草稿一"), shown(list));
    }
}
