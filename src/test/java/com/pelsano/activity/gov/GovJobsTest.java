/*
 * Robolectric tests cover the government document screens against OaServerStub. They start at the
 * forms home, pass through the boxed document lists and the reading screen, and end at the
 * approve, return, transfer and urge forms, including older screens started directly. Each test
 * registers JSON answers by method name, drives views and dialogs, and checks the recorded
 * requests, toasts, started intents and visibilities. The helpers build list rows and GovShow
 * replies, open the detail and agree screens after their first request, and answer the people
 * picker and confirmation dialogs. Every test starts logged in with debouncing off, and with an
 * empty DocumentPhrase reply registered so the comment phrase lookup can complete.
 */
package com.pelsano.activity.gov;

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
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.db.MaopAppBeanManager;
import com.dorroro.ui.MainGvoDocumentUI;
import com.dorroro.ui.NewIndexUI;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.ContentActivity;
import com.pelsano.activity.activity.DocumentCuiBanActivity;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Government documents (政务公文), and the older government screens nothing reaches. */
@RunWith(RobolectricTestRunner.class)
public class GovJobsTest extends OaTestSupport {

    /**
     * A generic success reply for submits whose message is not checked.
     */
    private static final String OK = "{\"Status\":\"1\",\"Message\":\"操作成功\"}";

    @Before
    public void session() {
        debounceOff();
        loggedIn();
        // Registered for every test, so any screen that asks for DocumentPhrase gets an empty list
        // instead of an unanswered method.
        server.reply("DocumentPhrase", "{\"Status\":1,\"Message\":\"\",\"data\":[]}");
    }

    // ---- helpers ------------------------------------------------------------------------------

    private static String row(String id, String title, String order, String degree) {
        // Builds one GovList row. Order and degree vary between tests, while state, class and
        // editor stay fixed.
        return "{\"GovId\":\"" + id + "\",\"GovTitle\":\"" + title + "\",\"GovPathState\":\"审批中\",\"GovClassName\":\"发文\","
                + "\"EditDate\":\"2024-05-01\",\"CurrState\":\"待办\",\"EditUserName\":\"王五\",\"EditUserPic\":\"/p.png\","
                + "\"GovPathOrder\":\"" + order + "\",\"Degree\":\"" + degree + "\"}";
    }

    /**
     * Builds a GovShow reply for document 5. GovPathCurrent decides the main button label and
     * which actions are shown, GovPathOrder is passed on to the forms, and isHtml5 affects the
     * form button.
     */
    private static String show(String current, String order, String isHtml5) {
        return "{\"Status\":\"1\",\"Message\":\"\",\"GovTitle\":\"关于防汛的通知\",\"GovId\":\"5\",\"EditUserName\":\"王五\","
                + "\"EditDate\":\"2024-05-01\",\"Content\":\"/api/html/x.aspx?id=5&u=7\",\"GovPath\":\"/api/html/path.aspx?id=5\","
                + "\"GovPathOrder\":\"" + order + "\",\"GovEditPath\":\"/edit.aspx?id=5\",\"GovClassName\":\"发文\","
                + "\"GovPathCurrent\":\"" + current + "\",\"isHtml5\":\"" + isHtml5 + "\",\"EditUserPic\":\"/p.png\"}";
    }

    private static TextView textView(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /**
     * Taps a view and then runs settle, for taps whose result is only visible after queued work
     * runs.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /**
     * Opens document 5 in the given box (classId) and waits until its GovShow call is recorded, so
     * the screen has been filled before the test looks at it.
     */
    private GovernmentDetailUI detail(String classId, String showReply) {
        server.reply("GovShow", showReply);
        GovernmentDetailUI ui = start(GovernmentDetailUI.class,
                new Intent().putExtra("id", "5").putExtra("classId", classId));
        request("GovShow");
        return ui;
    }

    /**
     * Starts the agree form with the caller's intent and waits for its GovAgree call. Which other
     * calls follow depends on the reply, for example govNextUser when it lists nodes.
     */
    private GovernmentAgreeActivity agree(Intent intent, String agreeReply) {
        server.reply("GovAgree", agreeReply);
        GovernmentAgreeActivity a = start(GovernmentAgreeActivity.class, intent);
        request("GovAgree");
        return a;
    }

    /** The people picker the screen started; answered as PhoneBookUI answers. */
    private void answerPicker(Activity a, PhoneBookBean.DataBean... people) {
        // shadowOf(a) is used instead of nextStarted because the picker was started by the screen
        // under test. Result code 200 is the code the picker answers with.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(PhoneBookUI.class.getName(), picker.getComponent().getClassName());
        shadowOf(a).receiveResult(picker, 200, picked(people));
        settle();
    }

    private static void confirm() {
        // Uses the most recently shown alert dialog, so it must be called right after the action
        // that opens the confirmation.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Taps the home grid's tile for AppEn GovDocument and returns the screen it starts. */
    private Intent fromHomeGrid() {
        // Stored apps are cleared first so the home grid is built only from the Application reply
        // below, with the government tile at position 0.
        MaopAppBeanManager.getInstance().deleteAll();
        server.reply("Application", "{\"Status\":1,\"Data\":[{\"AppName\":\"政务公文\",\"AppEn\":\"GovDocument\","
                + "\"Orders\":\"1\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"}]}");
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[]}");
        NewIndexUI home = start(NewIndexUI.class);
        request("Application");
        GridView grid = home.findViewById(R.id.index_grid);
        // The grid is measured 1080 wide and laid out so that child 0 exists before
        // performItemClick.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), 0);
        grid.layout(0, 0, 1080, grid.getMeasuredHeight());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = nextStarted();
        assertEquals(MainGvoDocumentUI.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void formsListedSearchedAndOpened() {
        server.reply("govTempList", "{\"Status\":1,\"Message\":\"\",\"CountNum\":\"2\",\"Data\":["
                + "{\"GovTemplateName\":\"发文稿纸\",\"FontColor\":\"#ff0000\",\"Url\":\"/form/a.aspx\"},"
                + "{\"GovTemplateName\":\"收文登记\",\"FontColor\":\"\",\"Url\":\"/form/b.aspx\"}]}");
        server.reply("GovNumList", "{\"Status\":1,\"Message\":\"\",\"Data\":[]}");
        MainGvoDocumentUI ui = start(MainGvoDocumentUI.class, fromHomeGrid());
        assertEquals("7", request("govTempList").param("userid"));
        // The count text includes a trailing separator, which is expected exactly as shown.
        assertEquals("共2个表单 | ", texts(ui.findViewById(R.id.CountNum)));
        RecyclerView rv = ui.findViewById(R.id.recyclerview);
        // The RecyclerView has no children until it is measured and laid out, so this comes before
        // reading its texts.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 800);
        assertTrue(texts(rv).contains("发文稿纸") && texts(rv).contains("收文登记"));

        ((EditText) ui.findViewById(R.id.searchText)).setText("收文");
        // Typing into the search box alone sends a new govTempList request with QueryStr.
        assertEquals("收文", request("govTempList").param("QueryStr"));

        // The tap on child 1 opens the second form, whose url goes to ContentActivity with type 0.
        rv.getChildAt(1).findViewById(R.id.layout).performClick();
        Intent next = nextStarted();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/form/b.aspx", next.getStringExtra("url"));
        assertEquals(0, next.getIntExtra("type", -1));
    }

    @Test
    public void badgesShowCountsHideZeroAndCapAtN() {
        server.reply("govTempList", "{\"Status\":1,\"Message\":\"\",\"CountNum\":\"0\",\"Data\":[]}");
        // Each AppEn key goes to its own badge: 3 shows as "3", 12 shows as "N", and 0 hides the
        // badge.
        server.reply("GovNumList", "{\"Status\":1,\"Message\":\"\",\"Data\":[{\"AppEn\":\"Gov\",\"Num\":\"3\"},"
                + "{\"AppEn\":\"CopyMeNum\",\"Num\":\"12\"},{\"AppEn\":\"DraftsNum\",\"Num\":\"0\"}]}");
        MainGvoDocumentUI ui = start(MainGvoDocumentUI.class);
        request("GovNumList");
        request("govTempList");
        assertEquals("3", textView(ui, R.id.deal_num).getText().toString());
        assertEquals("N", textView(ui, R.id.tell_num).getText().toString());
        assertEquals(View.GONE, ui.findViewById(R.id.draft_num).getVisibility());
        // An empty form list shows the tips image.
        assertEquals(View.VISIBLE, ui.findViewById(R.id.tips_image).getVisibility());
    }

    @Test
    public void boxesAndMoreMenuOpenTheirLists() {
        server.reply("govTempList", "{\"Status\":1,\"Message\":\"\",\"CountNum\":\"0\",\"Data\":[]}");
        server.reply("GovNumList", "{\"Status\":1,\"Message\":\"\",\"Data\":[]}");
        MainGvoDocumentUI ui = start(MainGvoDocumentUI.class);
        // Each pair maps a box button to the type extra GovernmentActivity receives, from 0 to 4.
        int[][] boxes = {{R.id.deal, 0}, {R.id.done, 1}, {R.id.apply, 2}, {R.id.draft, 3}, {R.id.tell, 4}};
        for (int[] box : boxes) {
            click(ui, box[0]);
            Intent next = nextStarted();
            assertEquals(GovernmentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(box[1], next.getIntExtra("type", -1));
        }
        ui.findViewById(R.id.head_right_with_arrow).performClick();
        PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) pop.getContentView();
        // The fifth menu entry opens the copied-to-me box with type 4 and its own title, and it
        // closes the popup.
        menu.getChildAt(4).performClick();
        Intent next = nextStarted();
        assertEquals(4, next.getIntExtra("type", -1));
        assertEquals("抄送我的", next.getStringExtra("title"));
        assertFalse(pop.isShowing());
    }

    @Test
    public void boxListPagesSearchesAndOpensADocument() {
        StringBuilder page1 = new StringBuilder();
        // Ten rows are listed against a CountNum of 12, so one more page of two remains.
        for (int i = 1; i <= 10; i++) page1.append(i > 1 ? "," : "").append(row("" + i, "公文" + i, "2", "一般"));
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"12\",\"Data\":[" + page1 + "]}");
        GovernmentActivity list = start(GovernmentActivity.class,
                new Intent().putExtra("type", 0).putExtra("title", "待办公文"));
        OaServerStub.Request first = request("GovList");
        assertEquals("1", first.param("Page"));
        assertEquals("10", first.param("PageSize"));
        assertEquals("0", first.param("classId"));
        // The first request of the to-do box (type 0) asks for classId 0 and ReadState 1.
        assertEquals("1", first.param("ReadState"));
        assertEquals("待办公文", textView(list, R.id.head_title).getText().toString());
        ListView lv = list.findViewById(R.id.listview);
        assertEquals(10, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        // scrolled to the end: the next page is asked for and appended
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"12\",\"Data\":["
                + row("11", "公文11", "1", "紧急") + "," + row("12", "公文12", "10", "加急") + "]}");
        scrollToEnd(lv);
        assertEquals("2", request("GovList").param("Page"));
        assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        // search restarts at page 1 with the query
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"1\",\"Data\":[" + row("7", "防汛通知", "2", "一般") + "]}");
        ((EditText) list.findViewById(R.id.searchText)).setText("防汛");
        // request returns the latest GovList call, which here is the one the search triggered.
        OaServerStub.Request search = request("GovList");
        assertEquals("防汛", search.param("QueryStr"));
        assertEquals("1", search.param("Page"));
        // The list is laid out again after the search so the new row has a child view whose text
        // can be read.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        assertTrue(texts(lv).contains("防汛通知"));

        // the tab "我的申请" is class 2
        list.findViewById(R.id.btn_dct3).performClick();
        assertEquals("2", request("GovList").param("classId"));

        // The first position after the headers is tapped. No row view is needed because the screen
        // reads the data by position.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        Intent next = nextStarted();
        assertEquals(GovernmentDetailUI.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getStringExtra("id"));
        // The detail receives the box's class as a String, taken from the tab currently selected.
        assertEquals("2", next.getStringExtra("classId"));
    }

    @Test
    public void noPageIsAskedForTwiceOrPastTheEnd() {
        StringBuilder page1 = new StringBuilder();
        for (int i = 1; i <= 10; i++) page1.append(i > 1 ? "," : "").append(row("" + i, "公文" + i, "2", "一般"));
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"12\",\"Data\":[" + page1 + "]}");
        GovernmentActivity list = start(GovernmentActivity.class, new Intent().putExtra("type", 0).putExtra("title", "待办公文"));
        request("GovList");
        ListView lv = list.findViewById(R.id.listview);
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"12\",\"Data\":["
                + row("11", "公文11", "2", "一般") + "," + row("12", "公文12", "2", "一般") + "]}");
        scrollToEnd(lv);
        // A second end-of-list event arrives while page 2 may still be loading, and it must not
        // send a second page-2 request.
        scrollToEnd(lv); // stopped again before page 2 came
        assertEquals("2", request("GovList").param("Page"));
        scrollToEnd(lv); // all 12 are loaded
        settle();
        // Only the first page and page 2 were requested. With 12 of 12 loaded, the third scroll
        // asks for nothing.
        assertEquals(2, countOf("GovList"));
        assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    private static void scrollToEnd(ListView lv) {
        // Layout runs before setSelection so the list has children, and again after it so the
        // first visible position reflects the selection.
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        lv.setSelection(lv.getCount() - 1);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        // The scroll listener is read from the framework field by reflection and given an idle
        // event, which is what makes the screen check for a next page.
        android.widget.AbsListView.OnScrollListener l =
                org.robolectric.util.ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void copiedToMeFiltersByReadState() {
        server.reply("GovList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"0\",\"Data\":[]}");
        GovernmentActivity list = start(GovernmentActivity.class,
                new Intent().putExtra("type", 4).putExtra("title", "抄送我的"));
        request("GovList");
        // An empty copied-to-me box shows the tips image.
        assertEquals(View.VISIBLE, list.findViewById(R.id.tips_image).getVisibility());
        TextView filter = textView(list, R.id.head_right_with_arrow);
        assertEquals(View.VISIBLE, filter.getVisibility());
        filter.performClick();
        // Choosing unread in the filter popup asks again with ReadState 3, keeps classId 4 and
        // sets the filter label.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.re_no_read).performClick();
        OaServerStub.Request r = request("GovList");
        assertEquals("3", r.param("ReadState"));
        assertEquals("4", r.param("classId"));
        assertEquals("未读", filter.getText().toString());
    }

    @Test
    public void otherBoxesHaveNoFilterAndRejectedSessionGoesToLogin() {
        server.reply("GovList", "{\"Status\":\"0\",\"Message\":\"登录已失效\"}");
        GovernmentActivity list = start(GovernmentActivity.class,
                new Intent().putExtra("type", 1).putExtra("title", "已办公文"));
        request("GovList");
        // The read filter is shown only for the copied-to-me box, so the done box (type 1) hides
        // it.
        assertEquals(View.GONE, list.findViewById(R.id.head_right_with_arrow).getVisibility());
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        Intent next = nextStarted();
        assertEquals("com.pelsano.activity.activity.LoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void readADocumentWithTheActionsOfItsStep() {
        // In the to-do box (classId 0) with isHtml5 "1", the step [承办] is expected to label the
        // main button 完成 and to show the form edit button.
        GovernmentDetailUI ui = detail("0", show("[承办]", "2", "1"));
        assertEquals("5", server.last("GovShow").param("id"));
        assertEquals("关于防汛的通知", textView(ui, R.id.document_title).getText().toString());
        assertEquals("编号：5", textView(ui, R.id.document_number).getText().toString());
        assertEquals("完成", textView(ui, R.id.DocumentAgreeSubmit).getText().toString());
        assertEquals(View.VISIBLE, ui.findViewById(R.id.rLayout).getVisibility());
        assertEquals("修改表单", textView(ui, R.id.DocumentSelect).getText().toString());
        WebView web = (WebView) ((FrameLayout) ui.findViewById(R.id.webView1)).getChildAt(0);
        // The page loaded is ApiGovShow.aspx with the same query as Content (id=5&u=7), not
        // Content's own path.
        assertEquals(server.url() + "api/html/ApiGovShow.aspx?id=5&u=7",
                shadowOf(web).getLastLoadedUrl());

        ui.findViewById(R.id.DocumentAgreeSubmit).performClick();
        Intent next = nextStarted();
        assertEquals(GovernmentAgreeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("完成", next.getStringExtra("Flag"));
        assertEquals("5", next.getStringExtra("id"));
        ui.findViewById(R.id.DocumentReturn).performClick();
        next = nextStarted();
        assertEquals(GovernmentReturnActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("退回", next.getStringExtra("Flag"));
        // click also runs settle, and the transfer intent carries GovPathOrder as
        // DocumentPathOrder.
        click(ui, R.id.DocumentZB);
        next = nextStarted();
        assertEquals("转办", next.getStringExtra("Flag"));
        assertEquals("2", next.getStringExtra("DocumentPathOrder"));

        // the flow page, then back to the document
        ui.findViewById(R.id.rush_btn).performClick();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/api/html/path.aspx?id=5"));
        assertEquals(View.GONE, ui.findViewById(R.id.rLayout).getVisibility());
    }

    @Test
    public void buttonLabelFollowsTheStepName() {
        // Each pair is a step name and its expected button label. A text in front of the brackets
        // is added to each case to show that it does not affect the label.
        String[][] cases = {{"[审核]", "同意"}, {"[办理]", "完成"}, {"[]", "同意"}, {"[签发]", "签发"}};
        for (String[] c : cases) {
            GovernmentDetailUI ui = detail("0", show("当前" + c[0], "2", "0"));
            assertEquals(c[0], c[1], textView(ui, R.id.DocumentAgreeSubmit).getText().toString());
            assertEquals(View.VISIBLE, ui.findViewById(R.id.DocumentZB).getVisibility());
            // With isHtml5 "0" the form edit button stays hidden.
            assertEquals(View.GONE, ui.findViewById(R.id.DocumentSelect).getVisibility());
        }
        GovernmentDetailUI split = detail("0", show("[分办]", "2", "0"));
        // For a split step, transfer and add-sign are made INVISIBLE, unlike the GONE used
        // elsewhere, so they still keep their space.
        assertEquals(View.INVISIBLE, split.findViewById(R.id.DocumentZB).getVisibility());
        assertEquals(View.INVISIBLE, split.findViewById(R.id.DocumentJQ).getVisibility());
    }

    @Test
    public void otherBoxesHideActionsDraftsOfferHandlingAndUrgingNeedsSecondStep() {
        // The done box (classId 1) hides both the action bar and the form button.
        GovernmentDetailUI done = detail("1", show("[审批]", "3", "1"));
        assertEquals(View.GONE, done.findViewById(R.id.rLayout).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.DocumentSelect).getVisibility());

        // Drafts (classId 3) turn the form button into immediate handling, which opens GovEditPath
        // in ContentActivity with type 2.
        GovernmentDetailUI draft = detail("3", show("[审批]", "1", "1"));
        assertEquals("立即处理", textView(draft, R.id.DocumentSelect).getText().toString());
        draft.findViewById(R.id.DocumentSelect).performClick();
        Intent next = nextStarted();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/edit.aspx?id=5", next.getStringExtra("url"));
        assertEquals(2, next.getIntExtra("type", -1));

        // In my applications (classId 2) with GovPathOrder 1 there is nothing to urge, so the
        // button stays hidden.
        GovernmentDetailUI firstStep = detail("2", show("[审批]", "1", "0"));
        assertEquals(View.GONE, firstStep.findViewById(R.id.DocumentSelect).getVisibility());
    }

    // ---- urging (and the reading screen's urge button) --------------------------------------

    @Test
    public void urgeTheCurrentHandlerWithThePrefilledText() {
        // With GovPathOrder 3 in my applications the button urges, and the urge screen receives
        // number 2.
        GovernmentDetailUI ui = detail("2", show("[审批]", "3", "0"));
        assertEquals("立即催办", textView(ui, R.id.DocumentSelect).getText().toString());
        ui.findViewById(R.id.DocumentSelect).performClick();
        Intent next = nextStarted();
        assertEquals(DocumentCuiBanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("number", 0));

        server.reply("GovCuiBan", "{\"Status\":\"1\",\"Message\":\"催办成功\"}");
        DocumentCuiBanActivity urge = start(DocumentCuiBanActivity.class, next);
        // The prefilled urge text includes the document title, and the same text is sent as
        // Content unless it is edited.
        String text = "公文催办：标题为【关于防汛的通知】的公文，到达您处，请尽快帮忙处理一下！";
        assertEquals(text, textView(urge, R.id.Remark).getText().toString());
        urge.findViewById(R.id.btn_ok).performClick();
        OaServerStub.Request r = request("GovCuiBan");
        assertEquals("5", r.param("id"));
        assertEquals(text, r.param("Content"));
        // The urge request carries the key as Key.
        assertEquals("k7", r.param("Key"));
        assertEquals("催办成功", ShadowToast.getTextOfLatestToast());
        assertTrue(urge.isFinishing());
    }

    @Test
    public void refusedUrgeKeepsTheFormOpen() {
        server.reply("GovCuiBan", "{\"Status\":\"0\",\"Message\":\"不能催办\"}");
        // The urge screen is started directly with title, id and number, without a detail screen.
        DocumentCuiBanActivity urge = start(DocumentCuiBanActivity.class,
                new Intent().putExtra("title", "T").putExtra("id", "5").putExtra("number", 2));
        urge.findViewById(R.id.btn_ok).performClick();
        request("GovCuiBan");
        assertEquals("不能催办", ShadowToast.getTextOfLatestToast());
        assertFalse(urge.isFinishing());
    }

    /**
     * The agree reply lists one next node with Orders 3, which makes the form ask govNextUser for
     * that step's handlers. It also names one copy-to person, asks for a POST submit, and gives
     * GovPathOrder 2.
     */
    private static final String AGREE_WITH_NODES = "{\"Status\":\"1\",\"Message\":\"\",\"CommentsType\":\"post\","
            + "\"GovNo\":\"G1\",\"GovPathOrder\":\"2\",\"InformUserName\":\"赵六\",\"InformUserId\":\"9\","
            + "\"data\":[{\"Orders\":\"3\",\"NodeName\":\"局长审批\",\"GovPathId\":\"p3\"}]}";

    @Test
    public void approveToTheNextStepWithHandlerAndCopyTo() {
        server.reply("govNextUser", "{\"Status\":\"1\",\"Message\":\"\",\"data\":[{\"RealName\":\"李四\",\"UserId\":\"8\"}]}");
        GovernmentDetailUI detail = detail("0", show("[审批]", "2", "0"));
        detail.findViewById(R.id.DocumentAgreeSubmit).performClick();
        GovernmentAgreeActivity a = agree(nextStarted(), AGREE_WITH_NODES);
        OaServerStub.Request next = request("govNextUser");
        assertEquals("G1", next.param("GovNo"));
        // The form asks for handlers of the node's Orders value, 3, together with GovNo G1.
        assertEquals("3", next.param("orders"));
        // Flag 同意 prefills the comment with 同意.
        assertEquals("同意", textView(a, R.id.Comments).getText().toString());
        assertEquals("局长审批", textView(a, R.id.NodeName).getText().toString());
        assertEquals("李四", textView(a, R.id.PathNextUserName).getText().toString());
        assertEquals("赵六", textView(a, R.id.cc_user).getText().toString());

        // copy-to changed through the people picker
        a.findViewById(R.id.cc_layout).performClick();
        // The picker answer replaces the copy-to list, so both names and ids come from the two
        // chosen people.
        answerPicker(a, new PhoneBookBean.DataBean("9", "赵六"), new PhoneBookBean.DataBean("11", "钱七"));
        assertEquals("赵六,钱七", textView(a, R.id.cc_user).getText().toString());

        server.reply("govAgreeSubmit", "{\"Status\":\"1\",\"Message\":\"审批成功\"}");
        ((EditText) a.findViewById(R.id.Comments)).setText("同意，请局长审批");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govAgreeSubmit");
        assertEquals("POST", r.httpMethod);
        assertEquals("同意，请局长审批", r.param("Comments"));
        assertEquals("5", r.param("id"));
        assertEquals("李四", r.param("NextUserName"));
        assertEquals("8", r.param("NextUserId"));
        // govPathOrder is the current step (2) and GovNextPathOrder is the chosen node (3). Both
        // come from the GovAgree reply and the node data.
        assertEquals("2", r.param("govPathOrder"));
        assertEquals("G1", r.param("GovNo"));
        assertEquals("同意", r.param("Flag"));
        assertEquals("3", r.param("GovNextPathOrder"));
        assertEquals("9,11", r.param("InformUserId"));
        assertEquals("1", r.param("typeVer"));
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
        Intent list = nextStarted();
        // On success the to-do list (type 0) is opened again, and both the form and the detail
        // screen close.
        assertEquals(GovernmentActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(0, list.getIntExtra("type", -1));
        assertTrue(a.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void completeWithAPhotoSentByTheDefaultTransport() throws Exception {
        // no data: the handlers come from PathNextUserName/Id; no CommentsType: POST with the fields in the query
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "完成"),
                "{\"Status\":\"1\",\"Message\":\"\",\"GovNo\":\"G1\",\"GovPathOrder\":\"4\",\"Conditions\":\"或\","
                        + "\"PathNextUserName\":\"李四,周八\",\"PathNextUserId\":\"8,12\"}");
        assertEquals("已完成", textView(a, R.id.Comments).getText().toString());
        assertEquals("李四", textView(a, R.id.PathNextUserName).getText().toString());
        a.findViewById(R.id.pathLayout).performClick();
        AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the choice dialog is the second listed handler, id 12, which then goes into
        // NextUserName and NextUserId.
        shadowOf(pick).clickOnItem(1);
        assertEquals("周八", textView(a, R.id.PathNextUserName).getText().toString());

        // a photo from the picker, compressed before upload
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        RecyclerView pics = a.findViewById(R.id.add_rv);
        pics.measure(0, 0);
        pics.layout(0, 0, 480, 200);
        // Cell 0 is the add cell, which starts an ACTION_GET_CONTENT picker.
        pics.getChildAt(0).findViewById(R.id.item_icon).performClick();
        settle();
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // A real JPEG in the cache directory gives the picker result a readable file Uri.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The adapter grows from one cell to two once the photo has been processed, which happens
        // off the main thread, hence waitFor.
        waitFor(() -> pics.getAdapter().getItemCount() == 2);

        // This submit is registered under GovAgreeSubmit, and the photo must arrive as the file
        // part Pic1.
        server.reply("GovAgreeSubmit", "{\"Status\":\"1\",\"Message\":\"已完成\"}");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("GovAgreeSubmit");
        assertEquals("POST", r.httpMethod);
        assertEquals("已完成", r.param("Comments"));
        assertEquals("周八", r.param("NextUserName"));
        assertEquals("12", r.param("NextUserId"));
        assertEquals("4", r.param("govPathOrder"));
        assertEquals("完成", r.param("Flag"));
        assertNotNull(r.files.get("Pic1"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void getTransportSendsEverythingInTheQuery() {
        server.reply("govNextUser", "{\"Status\":\"1\",\"Message\":\"\",\"data\":[{\"RealName\":\"李四\",\"UserId\":\"8\"}]}");
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "批示"),
                AGREE_WITH_NODES.replace("\"post\"", "\"get\""));
        request("govNextUser");
        // The comment prefill is 同意 even though the Flag here is 批示.
        assertEquals("同意", textView(a, R.id.Comments).getText().toString());
        server.reply("govAgreeSubmit", "{\"Status\":\"0\",\"Message\":\"流程已变化\"}");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govAgreeSubmit");
        assertEquals("GET", r.httpMethod);
        assertEquals("8", r.param("NextUserId"));
        assertEquals("批示", r.param("Flag"));
        // a refused submit stays on the screen with the button usable again
        assertEquals("流程已变化", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // After a refused submit the OK button must be clickable again so the user can retry.
        assertTrue(a.findViewById(R.id.btnOk).isClickable());
    }

    @Test
    public void andStepPreselectsEveryCandidateAndChecksBlockSubmit() {
        // Conditions 与 means every candidate handles the step, so both are ticked when the form
        // opens.
        server.reply("govNextUser", "{\"Status\":\"1\",\"Message\":\"\",\"Conditions\":\"与\","
                + "\"data\":[{\"RealName\":\"李四\",\"UserId\":\"8\"},{\"RealName\":\"周八\",\"UserId\":\"12\"}]}");
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "同意"), AGREE_WITH_NODES);
        request("govNextUser");
        assertEquals("李四,周八", textView(a, R.id.PathNextUserName).getText().toString());

        // unticking everyone leaves no handler
        a.findViewById(R.id.pathLayout).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog list is laid out so its checked states can be read and its items clicked.
        d.getListView().measure(0, 0);
        d.getListView().layout(0, 0, 480, 800);
        assertTrue(d.getListView().isItemChecked(1));
        // Clicking both positions unticks the two preselected handlers, and confirming leaves the
        // handler text empty.
        d.getListView().performItemClick(null, 0, 0);
        d.getListView().performItemClick(null, 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", textView(a, R.id.PathNextUserName).getText().toString());
        a.findViewById(R.id.btnOk).performClick();
        // With no handler, two toasts appear in turn, and the second is the latest one.
        assertTrue(ShadowToast.showedToast("请选择审批人！"));
        assertEquals("请选择下一步处理人！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.Comments)).setText("");
        a.findViewById(R.id.btnOk).performClick();
        // An empty comment is refused before anything is sent, and settle lets any queued submit
        // run so that assertNull proves none was made.
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.last("govAgreeSubmit"));
    }

    @Test
    public void andStepWithoutDataAssignsEveryListedHandler() {
        // Without node data, the handlers come from PathNextUserName and PathNextUserId, and
        // Conditions 与 assigns all of them.
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "同意"),
                "{\"Status\":\"1\",\"Message\":\"\",\"GovNo\":\"G1\",\"GovPathOrder\":\"4\",\"Conditions\":\"与\","
                        + "\"PathNextUserName\":\"李四,周八\",\"PathNextUserId\":\"8,12\"}");
        assertEquals("李四,周八", textView(a, R.id.PathNextUserName).getText().toString());
        server.reply("govAgreeSubmit", OK);
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govAgreeSubmit");
        assertEquals("8,12", r.param("NextUserId"));
    }

    @Test
    public void unreadableStepReplyEndsTheFlow() {
        // The reply has neither nodes nor listed handlers, so the form treats the step as the last
        // one: the node is 结束, the handler is 完成, and NextUserId is "0".
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "同意"),
                "{\"Status\":\"1\",\"Message\":\"\",\"GovNo\":\"G1\",\"GovPathOrder\":\"9\"}");
        assertEquals("结束", textView(a, R.id.NodeName).getText().toString());
        assertEquals("完成", textView(a, R.id.PathNextUserName).getText().toString());
        server.reply("govAgreeSubmit", OK);
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govAgreeSubmit");
        assertEquals("完成", r.param("NextUserName"));
        assertEquals("0", r.param("NextUserId"));
    }

    @Test
    public void disagreeAfterConfirmation() {
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "不同意"), AGREE_WITH_NODES);
        // Disagree has no prefilled comment and hides the handler, next-step and copy-to rows.
        assertEquals("", textView(a, R.id.Comments).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.pathLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.nextLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cc_layout).getVisibility());
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.Comments)).setText("内容有误");
        a.findViewById(R.id.btnOk).performClick();
        // Submitting asks for confirmation first, and the dialog message is expected to contain
        // 【作废】.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("【作废】"));
        server.reply("govNotAgreeSubmit", "{\"Status\":\"1\",\"Message\":\"已作废\"}");
        confirm();
        OaServerStub.Request r = request("govNotAgreeSubmit");
        assertEquals("内容有误", r.param("Comments"));
        assertEquals("5", r.param("id"));
        assertEquals("2", r.param("GovPathOrder"));
        assertEquals("G1", r.param("GovNo"));
        assertEquals("不同意", r.param("Flag"));
        // A disagree submit sends no copy-to ids.
        assertNull(r.param("InformUserId"));
        assertEquals("已作废", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void transferToAPersonFromThePhoneBook() {
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "转办")
                .putExtra("DocumentPathOrder", "2"), AGREE_WITH_NODES);
        // Transfer takes its handler from the phone book, so no govNextUser request is made.
        assertEquals("请选择转交人：", textView(a, R.id.next_user).getText().toString());
        assertNull(server.last("govNextUser"));
        ((EditText) a.findViewById(R.id.Comments)).setText("请代为处理");
        a.findViewById(R.id.btnOk).performClick();
        // showedToast is used because the comment is filled but no transfer target has been chosen
        // yet.
        assertTrue(ShadowToast.showedToast("请选择转交人！"));

        a.findViewById(R.id.pathLayout).performClick();
        answerPicker(a, new PhoneBookBean.DataBean("8", "李四"));
        assertEquals("李四", textView(a, R.id.PathNextUserName).getText().toString());
        server.reply("govturndo", "{\"Status\":\"1\",\"Message\":\"转办成功\"}");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govturndo");
        assertEquals("8", r.param("TargetUserId"));
        assertEquals("2", r.param("GovPathOrder"));
        assertEquals("G1", r.param("GovNo"));
        // Transfer and add-sign both use govturndo. Only add-sign sets actType, to AddSign.
        assertNull(r.param("actType"));
        assertEquals("转办成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addCoSigners() {
        GovernmentAgreeActivity a = agree(new Intent().putExtra("id", "5").putExtra("Flag", "加签")
                .putExtra("DocumentPathOrder", "2"), AGREE_WITH_NODES);
        assertEquals("请选择加签人：", textView(a, R.id.next_user).getText().toString());
        // Add-sign hides the copy-to row and accepts several signers, whose ids are comma-joined.
        assertEquals(View.GONE, a.findViewById(R.id.cc_layout).getVisibility());
        ((EditText) a.findViewById(R.id.Comments)).setText("请会签");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请选择加签人！", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.pathLayout).performClick();
        answerPicker(a, new PhoneBookBean.DataBean("8", "李四"), new PhoneBookBean.DataBean("12", "周八"));
        server.reply("govturndo", OK);
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("govturndo");
        assertEquals("8,12", r.param("TargetUserId"));
        assertEquals("AddSign", r.param("actType"));
        assertEquals("请会签", r.param("Comments"));
    }

    @Test
    public void returnToAnEarlierStep() {
        // ReturnPath and ReturnPathOrders are parallel comma lists. Picking step name n sends the
        // nth order, so 核稿 sends 2.
        server.reply("GovReturn", "{\"Status\":\"1\",\"Message\":\"\",\"CommentsType\":\"post\",\"GovNo\":\"G1\","
                + "\"GovPathOrder\":\"3\",\"ReturnPath\":\"拟稿,核稿\",\"ReturnPathOrders\":\"1,2\"}");
        GovernmentDetailUI detail = detail("0", show("[审批]", "3", "0"));
        detail.findViewById(R.id.DocumentReturn).performClick();
        GovernmentReturnActivity a = start(GovernmentReturnActivity.class, nextStarted());
        assertEquals("5", request("GovReturn").param("id"));
        // Flag 退回 prefills the comment with 退回.
        assertEquals("退回", textView(a, R.id.Comments).getText().toString());
        a.findViewById(R.id.btnOk).performClick();
        // The step is checked before the comment. With the prefilled comment the first refusal
        // asks for a step, and clearing the comment then brings the comment prompt.
        assertEquals("请选择退回步骤名称！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.Comments)).setText("");
        a.findViewById(R.id.btnOk).performClick();
        assertEquals("请输入审批意见！", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.Comments)).setText("退回修改");

        a.findViewById(R.id.pathLayout).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("核稿", textView(a, R.id.PathNextUserName).getText().toString());
        server.reply("GovReturnSubmit", "{\"Status\":\"1\",\"Message\":\"已退回\"}");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("GovReturnSubmit");
        assertEquals("POST", r.httpMethod);
        // A return sent by POST carries typeVer 1, like the approve submit.
        assertEquals("1", r.param("typeVer"));
        assertEquals("5", r.param("id"));
        assertEquals("2", r.param("ReturnPathOrders"));
        assertEquals("3", r.param("GovPathOrder"));
        assertEquals("G1", r.param("GovNo"));
        assertEquals("退回修改", r.param("Comments"));
        assertEquals("退回", r.param("Flag"));
        assertEquals("已退回", ShadowToast.getTextOfLatestToast());
        Intent list = nextStarted();
        assertEquals(GovernmentActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void singleStepIsPreselectedAndSentByGet() {
        // With a single step the form preselects it. With no CommentsType the submit goes as a
        // GET.
        server.reply("GovReturn", "{\"Status\":\"1\",\"Message\":\"\",\"GovNo\":\"G1\","
                + "\"GovPathOrder\":\"3\",\"ReturnPath\":\"拟稿\",\"ReturnPathOrders\":\"1\"}");
        GovernmentReturnActivity a = start(GovernmentReturnActivity.class,
                new Intent().putExtra("id", "5").putExtra("Flag", "退回"));
        request("GovReturn");
        assertEquals("拟稿", textView(a, R.id.PathNextUserName).getText().toString());
        server.reply("GovReturnSubmit", "{\"Status\":\"0\",\"Message\":\"不能退回\"}");
        a.findViewById(R.id.btnOk).performClick();
        OaServerStub.Request r = request("GovReturnSubmit");
        assertEquals("GET", r.httpMethod);
        assertEquals("1", r.param("ReturnPathOrders"));
        assertEquals("不能退回", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void stepsWithoutTheirOrdersAreNotOffered() {
        // ReturnPath lists names but there is no ReturnPathOrders, so the picker dialog offers no
        // list to choose from.
        server.reply("GovReturn", "{\"Status\":\"1\",\"Message\":\"\",\"GovNo\":\"G1\",\"GovPathOrder\":\"3\",\"ReturnPath\":\"拟稿,核稿\"}");
        GovernmentReturnActivity a = start(GovernmentReturnActivity.class,
                new Intent().putExtra("id", "5").putExtra("Flag", "退回"));
        request("GovReturn");
        a.findViewById(R.id.pathLayout).performClick();
        // a step offered here would have no order to send, and picking it crashed the screen
        assertNull(ShadowAlertDialog.getLatestAlertDialog().getListView());
    }

    // ---- screens nothing reaches ------------------------------------------------

    @Test
    public void oldGovernmentHomeListsFormsCountsAndBoxes() {
        server.reply("govTempList", "{\"Status\":\"1\",\"Message\":\"\",\"CountNum\":\"1\",\"Data\":["
                + "{\"GovTemplateName\":\"发文稿纸\",\"Url\":\"/form/a.aspx\"}]}");
        server.reply("GovNumList", "{\"Status\":1,\"Message\":\"\",\"Data\":[{\"AppEn\":\"Gov\",\"Num\":\"2\"},"
                + "{\"AppEn\":\"DraftsNum\",\"Num\":\"10\"}]}");
        ManGovernmentActivity m = start(ManGovernmentActivity.class);
        request("govTempList");
        request("GovNumList");
        // This screen shows the form count without the trailing separator.
        assertEquals("共1个表单", textView(m, R.id.CountNum).getText().toString());
        assertEquals("2", textView(m, R.id.num1).getText().toString());
        // num2 has no entry in the reply and stays hidden. DraftsNum 10 already shows as "N" on
        // num3.
        assertEquals(View.GONE, m.findViewById(R.id.num2).getVisibility());
        assertEquals("N", textView(m, R.id.num3).getText().toString());
        ListView lv = m.findViewById(R.id.listview);
        // This screen's form list has no header, so position 0 is the first form.
        lv.performItemClick(null, 0, 0);
        Intent next = nextStarted();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/form/a.aspx", next.getStringExtra("url"));
        m.findViewById(R.id.btn4).performClick();
        next = nextStarted();
        assertEquals(4, next.getIntExtra("type", -1));
        // The title sent to the list is the text of the button's own label.
        assertEquals(textView(m, R.id.btn4_text).getText().toString(), next.getStringExtra("title"));
    }

    @Test
    public void oldGovernmentDetailShowsCommentsAndOffersTheChooser() {
        // The replace inserts GovTime and GovPathState before GovId, giving the detail screen
        // fields that the shared show() reply lacks.
        server.reply("GovShow", show("[审批]", "1", "0").replace("\"GovId\"", "\"GovTime\":\"2024-05-02\",\"GovPathState\":\"审批中\",\"GovId\""));
        server.reply("GovComments", "{\"Status\":\"1\",\"Message\":\"\",\"Data\":[{\"GovPathOrder\":\"1\",\"EditUserName\":\"王五\","
                + "\"Post\":\"科员\",\"EditDate\":\"2024-05-01\",\"Comments\":\"请审批\",\"EditUserPic\":\"/p.png\"}]}");
        GovernmentDetailActivity d = start(GovernmentDetailActivity.class,
                new Intent().putExtra("id", "5").putExtra("classId", "0"));
        request("GovShow");
        OaServerStub.Request c = request("GovComments");
        assertEquals("5", c.param("id"));
        assertEquals("关于防汛的通知", textView(d, R.id.DocumentTitle).getText().toString());
        assertEquals("[审批]", textView(d, R.id.DocumentPathCurrent).getText().toString());
        ListView lv = d.findViewById(R.id.listview);
        lv.measure(0, 0);
        lv.layout(0, 0, 480, 800);
        // Each comment row shows the editor's name followed by the post in parentheses, along with
        // the comment text.
        assertTrue(texts(lv).contains("王五(科员)"));
        assertTrue(texts(lv).contains("请审批"));

        d.findViewById(R.id.btn_finish).performClick();
        Intent tips = nextStarted();
        assertEquals(GovernmentTipsActivity.class.getName(), tips.getComponent().getClassName());
        // The finish button opens the chooser screen with the current GovPathOrder as
        // DocumentPathOrder.
        assertEquals("1", tips.getStringExtra("DocumentPathOrder"));
        d.findViewById(R.id.rush_btn).performClick();
        Intent urge = nextStarted();
        assertEquals(DocumentCuiBanActivity.class.getName(), urge.getComponent().getClassName());
        assertEquals("关于防汛的通知", urge.getStringExtra("title"));
        // Here GovPathOrder is 1 and the urge number is still 2.
        assertEquals(2, urge.getIntExtra("number", 0));

        GovernmentTipsActivity t = start(GovernmentTipsActivity.class, tips);
        // The chooser's transfer option passes id, step order and Flag 转办 on to the agree form,
        // then closes itself.
        t.findViewById(R.id.zb).performClick();
        Intent agree = nextStarted();
        assertEquals(GovernmentAgreeActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals("转办", agree.getStringExtra("Flag"));
        assertEquals("5", agree.getStringExtra("id"));
        assertEquals("1", agree.getStringExtra("DocumentPathOrder"));
        assertTrue(t.isFinishing());
    }
}
