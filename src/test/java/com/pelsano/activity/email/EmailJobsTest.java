/*
 * Robolectric tests drive the internal mail screens against OaServerStub and check both the
 * requests those screens send and what they show. The flows covered are the mailbox badge, the
 * paged inbox and sent lists, deleting, reading, replying, forwarding and writing. Each test first
 * registers a canned JSON answer with server.reply for a method name, then starts a screen and
 * acts on its views. It then reads the recorded call back with request or server.last and checks
 * the toast, the next started intent or the view state. The helpers build list JSON and map list
 * positions to shown rows. session runs before every test, so each screen starts logged in with
 * click debouncing off.
 */
package com.pelsano.activity.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorroro.bean.PhoneBookBean;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.LoginActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.server.OaServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Internal email, and EmailReplyActivity, from the home grid's "Mail" tile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class EmailJobsTest extends OaTestSupport {

    @Before
    public void session() throws Exception {
        // Both inherited calls run before each test, so every screen started later finds the
        // session that the assertions on userid 7 and key k7 rely on.
        loggedIn();
        // With debouncing off, a test can tap the same button again right away, as the select-all
        // and validation tests do.
        debounceOff();
    }

    /** A tap on a view, and the main looper run (ButterKnife's click guard re-arms there). */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    /** What NewIndexUI's grid sends for the AppEn "Mail". */
    private static Intent fromGrid() {
        // The extras carry an empty title and url and an int type of 1, while the list screens
        // below are started with a String type. Tests that open EmailBoxActivity use this intent.
        return new Intent().putExtra("title", "").putExtra("url", "").putExtra("type", 1);
    }

    /**
     * Builds `count` comma-separated mail objects, numbered from `from`, and all with the same
     * IsNew. For example, rows(11, 2, "1") gives the ids m11 and m12 with the titles 邮件11 and
     * 邮件12. IsFile is always "0", so no row carries an attachment flag.
     */
    private static String rows(int from, int count, String isNew) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < from + count; i++) {
            // A comma goes before every object except the first, so the result can sit directly
            // inside a JSON array.
            if (sb.length() > 0) sb.append(',');
            sb.append("{\"FilesId\":\"m").append(i).append("\",\"Title\":\"邮件").append(i)
                    .append("\",\"EditDate\":\"2026-12-01\",\"EditUserName\":\"李四\",\"EditUserPic\":\"/p.png\",")
                    .append("\"Content\":\"正文").append(i).append("\",\"IsNew\":\"").append(isNew)
                    .append("\",\"IsFile\":\"0\"}");
        }
        return sb.toString();
    }

    /**
     * Wraps rows in a reply with Status "1". CountNum is the total the server claims, which can be
     * larger than the rows given; the paging test uses 12 with only 10 rows on page 1.
     */
    private static String list(int countNum, String rows) {
        return "{\"Status\":\"1\",\"CountNum\":\"" + countNum + "\",\"Data\":[" + rows + "]}";
    }

    private static ListView listOf(Activity a) {
        return a.findViewById(R.id.listview);
    }

    /** The shown row of a list position (position 0 is the pull header). */
    private static View row(ListView lv, int position) {
        // Child views exist only for shown positions, so the adapter position is shifted by the
        // first visible one. For example, position 3 with first visible 0 is child 3; with first
        // visible 2 it would be child 1.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static void click(ListView lv, int position) {
        // The item id comes from the adapter, so the screen's listener sees the same id a real tap
        // would give.
        lv.performItemClick(row(lv, position), position, lv.getItemIdAtPosition(position));
    }

    private static PhoneBookBean.DataBean person(String id, String name) {
        // The people picker returns beans like this one; id and name feed the recipient fields and
        // the request parameters.
        return new PhoneBookBean.DataBean(id, name);
    }

    // ---- mailbox ----

    @Test
    public void mailboxShowsNewMailBadgeAndOpensItsBoxes() {
        // A NewMailNum of 3 is expected to appear unchanged on the badge. Values of ten and more
        // are checked in the next test.
        server.reply("NewNum", "{\"Status\":\"1\",\"NewMailNum\":\"3\"}");
        EmailBoxActivity box = start(EmailBoxActivity.class, fromGrid());
        assertEquals("k7", request("NewNum").param("Key"));
        TextView badge = box.findViewById(R.id.NewMailNum);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // The three boxes are tapped in order, and nextStarted is read after each tap, so every
        // assertion sees the intent from its own tap: write, inbox with type "1", and sent with
        // type "2".
        box.findViewById(R.id.layout1).performClick();
        assertEquals(WriteEmailActivity.class.getName(), nextStarted().getComponent().getClassName());
        box.findViewById(R.id.layout2).performClick();
        assertEquals("1", nextStarted().getStringExtra("type"));
        box.findViewById(R.id.layout3).performClick();
        Intent sent = nextStarted();
        assertEquals(EmailActivity.class.getName(), sent.getComponent().getClassName());
        assertEquals("2", sent.getStringExtra("type"));
    }

    @Test
    public void badgeShowsNFromTenAndHidesAtZeroOnReturn() {
        // With 12 new mails the badge text becomes "N" rather than the number.
        server.reply("NewNum", "{\"Status\":\"1\",\"NewMailNum\":\"12\"}");
        // The activity is built through a controller instead of start() so that the test can pause
        // and resume it later.
        ActivityController<EmailBoxActivity> c = Robolectric.buildActivity(EmailBoxActivity.class,
                fromGrid().setClass(app, EmailBoxActivity.class)).setup();
        request("NewNum");
        TextView badge = c.get().findViewById(R.id.NewMailNum);
        assertEquals("N", badge.getText().toString());

        // The reply is changed before resume, so the NewNum request sent on return gets 0, and the
        // badge must then become GONE.
        server.reply("NewNum", "{\"Status\":\"1\",\"NewMailNum\":\"0\"}");
        c.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    // ---- lists ----

    @Test
    public void inboxListsPagesAndSearches() {
        // CountNum 12 with ten rows means one more page of two is expected.
        server.reply("MailList", list(12, rows(1, 10, "0")));
        EmailActivity inbox = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        OaServerStub.Request first = request("MailList");
        assertEquals("1", first.param("Page"));
        assertEquals("10", first.param("PageSize"));
        // The list request carries the numeric userid, while the mailbox count request carries the
        // key.
        assertEquals("7", first.param("userid"));
        assertEquals("", first.param("QueryStr"));
        assertEquals("收件箱", ((TextView) inbox.findViewById(R.id.head_title)).getText().toString());
        ListView lv = listOf(inbox);
        // Header and footer views are counted by the adapter, so they are subtracted to leave only
        // mail rows.
        assertEquals(10, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
        assertTrue(texts(lv).contains("邮件1"));

        // scrolled to the end: the next page is added
        server.reply("MailList", list(12, rows(11, 2, "1")));
        // Selecting the last position moves the list to its end, and settle lets the layout catch
        // up before the scroll-idle event is sent by hand.
        lv.setSelection(lv.getCount() - 1);
        settle();
        // The screen loads more only when the list stops scrolling at its end, so the idle state
        // is passed to its listener directly.
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // waitFor polls until the second request shows page 2, because the load runs off the main
        // thread.
        waitFor(() -> "2".equals(server.last("MailList").param("Page")));
        settle();
        // The two new rows are appended to the first ten, giving 12 rows.
        assertEquals(12, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());

        // typing in the search box asks again from page 1 with the text
        server.reply("MailList", list(1, rows(5, 1, "1")));
        ((EditText) inbox.findViewById(R.id.searchText)).setText("邮件5");
        // The search box has no submit button; changing its text alone is expected to trigger a
        // new request with QueryStr set.
        waitFor(() -> "邮件5".equals(server.last("MailList").param("QueryStr")));
        settle();
        // A search starts again from page 1, and the one returned row replaces the earlier twelve.
        assertEquals("1", server.last("MailList").param("Page"));
        assertEquals(1, lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount());
    }

    @Test
    public void newMarkShowsOnlyForUnreadInboxMailAndSentBoxUsesItsOwnList() {
        // Row m1 is marked IsNew "0" and row m2 is marked IsNew "1", and the new mark is expected
        // on m1 only. In this reply "0" is the value that shows the mark.
        server.reply("MailList", list(2, rows(1, 1, "0") + "," + rows(2, 1, "1")));
        EmailActivity inbox = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        ListView lv = listOf(inbox);
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.img).getVisibility());
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.img).getVisibility());

        // Removing the IsNew field leaves sent rows without it, and the mark must stay hidden on
        // the sent list.
        server.reply("MailSendList", list(1, rows(3, 1, "0").replace(",\"IsNew\":\"0\"", "")));
        EmailActivity sent = start(EmailActivity.class, new Intent().putExtra("type", "2"));
        assertEquals("1", request("MailSendList").param("Page"));
        assertEquals("已发送", ((TextView) sent.findViewById(R.id.head_title)).getText().toString());
        assertEquals(View.GONE, row(listOf(sent), 1).findViewById(R.id.img).getVisibility());
        assertTrue(texts(listOf(sent)).contains("邮件3"));
    }

    @Test
    public void listFailureAndEmptyListAndRejectedSession() {
        // no reply for the method: the server answers 404
        EmailActivity failed = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        assertEquals("您的网络不给力呀", toast());

        // A CountNum of 0 with no rows shows the empty-state image and hides the list.
        server.reply("MailList", list(0, ""));
        EmailActivity empty = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tips_image).getVisibility());
        assertEquals(View.GONE, listOf(empty).getVisibility());

        // Status "0" shows the server's message and then opens LoginActivity.
        server.reply("MailList", "{\"Status\":\"0\",\"Message\":\"登录已失效\"}");
        start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        assertEquals("登录已失效", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- delete ----

    @Test
    public void deleteSelectedMails() {
        server.reply("MailList", list(3, rows(1, 3, "1")));
        EmailActivity inbox = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        ListView lv = listOf(inbox);
        // A long press calls the listener directly and switches the list into edit mode, which
        // shows edit_Layout.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.edit_Layout).getVisibility());
        settle();
        // In edit mode, row taps toggle selection instead of opening the mail. Positions 1 and 3
        // select m1 and m3, and the select-all label then counts 2.
        click(lv, 1);
        click(lv, 3);
        assertEquals("全选(2)", ((TextView) inbox.findViewById(R.id.add_email)).getText().toString());

        server.reply("MailDel", "{\"Status\":\"1\",\"Message\":\"删除成功\"}");
        server.reply("MailList", list(1, rows(2, 1, "1")));
        inbox.findViewById(R.id.delete_btn).performClick();
        // The selected ids are joined with commas in list order.
        assertEquals("m1,m3", request("MailDel").param("ids"));
        assertEquals("7", server.last("MailDel").param("userid"));
        // fewer than a page left: once deleted, the list is read again from page 1, where the
        // mails behind the deleted ones now are
        waitFor(() -> countOf("MailList") == 2);
        settle();
        assertEquals("1", server.last("MailList").param("Page"));
        // The reload returns only m2, so m1 is gone and edit mode has closed.
        assertFalse(texts(lv).contains("邮件1"));
        assertTrue(texts(lv).contains("邮件2"));
        assertEquals(View.GONE, inbox.findViewById(R.id.edit_Layout).getVisibility());
    }

    @Test
    public void deleteNeedsASelectionAndTheSentBoxDeletesWithItsOwnMethod() {
        server.reply("MailSendList", list(1, rows(1, 1, "1")));
        EmailActivity sent = start(EmailActivity.class, new Intent().putExtra("type", "2"));
        request("MailSendList");
        // all_btn enters edit mode without selecting anything, so the next delete is refused with
        // a toast and no maildelete call is made.
        sent.findViewById(R.id.all_btn).performClick();
        sent.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择要删除的项！", toast());
        // server.last gives null when the stub has recorded no call for that method.
        assertEquals(null, server.last("maildelete"));

        settle();
        ListView lv = listOf(sent);
        click(lv, 1);
        server.reply("maildelete", "{\"Status\":\"1\"}");
        sent.findViewById(R.id.delete_btn).performClick();
        // The sent box deletes through maildelete, and the inbox method MailDel must not be
        // called.
        assertEquals("m1", request("maildelete").param("ids"));
        assertEquals(null, server.last("MailDel"));
    }

    @Test
    public void selectAllMarksEveryMailAndASecondTapClearsThem() {
        server.reply("MailList", list(2, rows(1, 2, "1")));
        EmailActivity inbox = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        TextView selectAll = inbox.findViewById(R.id.add_email);
        // Entering edit mode changes the label to plain 全选. Each later tap on it switches between
        // selecting all rows, shown as 全选(2), and none, shown as 全选(0).
        inbox.findViewById(R.id.all_btn).performClick();
        assertEquals("全选", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选(2)", selectAll.getText().toString());
        selectAll.performClick();
        assertEquals("全选(0)", selectAll.getText().toString());
        // A third tap selects both mails again, so the delete below sends m1,m2.
        selectAll.performClick();

        server.reply("MailDel", "{\"Status\":\"1\"}");
        server.reply("MailList", list(0, ""));
        inbox.findViewById(R.id.delete_btn).performClick();
        assertEquals("m1,m2", request("MailDel").param("ids"));
        // After the delete, edit mode closes and the label goes back to 写邮件.
        assertEquals("写邮件", selectAll.getText().toString());
    }

    // ---- read ----

    @Test
    public void readAMailAndOpenItsAttachment() {
        server.reply("MailList", list(1, rows(1, 1, "0")));
        EmailActivity inbox = start(EmailActivity.class, new Intent().putExtra("type", "1"));
        request("MailList");
        ListView lv = listOf(inbox);
        // The row is m1 with IsNew "0", so its mark is visible before the tap. Opening it hides
        // the mark, as checked on row 1 afterwards.
        click(lv, 1);
        Intent open = nextStarted();
        assertEquals(EmailDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("m1", open.getStringExtra("FilesId"));
        assertEquals(View.GONE, row(lv, 1).findViewById(R.id.img).getVisibility());

        server.reply("MailShow", "{\"Status\":\"1\",\"Title\":\"周报\",\"EditDate\":\"2026-12-01 09:00\","
                + "\"ToUserId\":\"7\",\"Content\":\"/api/html/mail.aspx?id=m1\"}");
        EmailDetailActivity detail = start(EmailDetailActivity.class, open);
        assertEquals("m1", request("MailShow").param("id"));
        assertEquals("周报", ((TextView) detail.findViewById(R.id.Title)).getText().toString());
        assertEquals("2026-12-01 09:00", ((TextView) detail.findViewById(R.id.EditDate)).getText().toString());
        WebView web = detail.findViewById(R.id.webView);
        // The last character of server.url() is removed because it is a trailing slash, as the
        // government test shows by appending a path with no leading slash. Content is a path on
        // the server, and the WebView loads it with the server address in front.
        String site = server.url().substring(0, server.url().length() - 1);
        assertEquals(site + "/api/html/mail.aspx?id=m1", shadowOf(web).getLastLoadedUrl());

        // The download listener passes the file address on to DownloadFileActivity as its url
        // extra.
        shadowOf(web).getDownloadListener().onDownloadStart(site + "/files/plan.doc", "", "", "application/msword", 10);
        Intent download = nextStarted();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(site + "/files/plan.doc", download.getStringExtra("url"));
    }

    // ---- reply, reply all, forward ----

    private Intent menuChoice(int itemId) {
        // Opens the detail of m1, shows the more menu from home_btn and taps the chosen item. It
        // returns the SendEmailUI intent, after checking that the menu closed and the mail id was
        // passed on.
        server.reply("MailShow", "{\"Status\":\"1\",\"Title\":\"周报\",\"EditDate\":\"d\",\"ToUserId\":\"7\",\"Content\":\"/m\"}");
        EmailDetailActivity detail = start(EmailDetailActivity.class, new Intent().putExtra("FilesId", "m1"));
        request("MailShow");
        detail.findViewById(R.id.home_btn).performClick();
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(itemId).performClick();
        assertFalse(menu.isShowing());
        Intent send = nextStarted();
        assertEquals(SendEmailUI.class.getName(), send.getComponent().getClassName());
        assertEquals("m1", send.getStringExtra("emailId"));
        return send;
    }

    /**
     * The mailinfo reply gives separate titles for forward and reply, the sender for a plain reply
     * and the whole receiver list for reply all.
     */
    private static final String MAIL_INFO = "{\"Status\":\"1\",\"FwdTitle\":\"转发：周报\",\"RecTitle\":\"回复：周报\","
            + "\"EditUserName\":\"李四\",\"Receive\":\"李四,王五\"}";

    @Test
    public void replyToAMail() {
        Intent intent = menuChoice(R.id.email_more_reply);
        // emailType 2 is a reply and takes the sender only, so the recipient picker image is
        // hidden.
        assertEquals(2, intent.getIntExtra("emailType", 0));
        server.reply("mailinfo", MAIL_INFO);
        SendEmailUI ui = start(SendEmailUI.class, intent);
        assertEquals("m1", request("mailinfo").param("id"));
        assertEquals("回复", ((TextView) ui.findViewById(R.id.head_title)).getText().toString());
        assertEquals("回复：周报", ((TextView) ui.findViewById(R.id.email_receipt_theme)).getText().toString());
        assertEquals("李四", ((TextView) ui.findViewById(R.id.email_receipt_people)).getText().toString());
        assertEquals(View.GONE, ui.findViewById(R.id.email_receipt_img).getVisibility());

        ((EditText) ui.findViewById(R.id.email_content)).setText("收到");
        server.reply("MailReply", "{\"Status\":\"1\",\"Message\":\"ok\"}");
        tap(ui, R.id.head_right);
        OaServerStub.Request r = request("MailReply");
        assertEquals("m1", r.param("id"));
        assertEquals("回复：周报", r.param("title"));
        assertEquals("收到", r.param("Content"));
        // typeVer is "2" here, and the carbon copy id is empty because no one was added.
        assertEquals("2", r.param("typeVer"));
        assertEquals("", r.param("CarbonUserId"));
        assertEquals("邮件已回复", toast());
        // A successful reply shows the server's message and closes the screen.
        assertTrue(ui.isFinishing());
    }

    @Test
    public void replyToAllWithCopyAndItsContentCheck() {
        Intent intent = menuChoice(R.id.email_more_reply_all);
        // Reply all is emailType 3 and fills the recipients from Receive.
        assertEquals(3, intent.getIntExtra("emailType", 0));
        server.reply("mailinfo", MAIL_INFO);
        SendEmailUI ui = start(SendEmailUI.class, intent);
        request("mailinfo");
        assertEquals("李四,王五", ((TextView) ui.findViewById(R.id.email_receipt_people)).getText().toString());

        // Sending with empty content is refused first, with the reply-content prompt.
        tap(ui, R.id.head_right);
        assertEquals("请编辑回复内容", toast());

        tap(ui, R.id.email_cc_img);
        Intent picker = nextStarted();
        assertEquals(PhoneBookUI.class.getName(), picker.getComponent().getClassName());
        // The picker is answered with result code 200, and the chosen person becomes the carbon
        // copy shown on screen.
        shadowOf(ui).receiveResult(picker, 200, picked(person("9", "赵六")));
        assertEquals("赵六", ((TextView) ui.findViewById(R.id.email_cc_people)).getText().toString());

        ((EditText) ui.findViewById(R.id.email_content)).setText("大家好");
        server.reply("MailReplyAll", "{\"Status\":\"1\"}");
        tap(ui, R.id.head_right);
        OaServerStub.Request r = request("MailReplyAll");
        // The carbon copy goes out as a name in CarbonUser and an id in CarbonUserId.
        assertEquals("赵六", r.param("CarbonUser"));
        assertEquals("9", r.param("CarbonUserId"));
        assertEquals("大家好", r.param("Content"));
    }

    @Test
    public void forwardNeedsRecipientsAndText() {
        Intent intent = menuChoice(R.id.email_more_forward);
        // Forward is emailType 1. It fills no recipients, so it checks recipients before content.
        assertEquals(1, intent.getIntExtra("emailType", 0));
        server.reply("mailinfo", MAIL_INFO);
        SendEmailUI ui = start(SendEmailUI.class, intent);
        request("mailinfo");
        assertEquals("转发", ((TextView) ui.findViewById(R.id.head_title)).getText().toString());
        assertEquals("转发：周报", ((TextView) ui.findViewById(R.id.email_receipt_theme)).getText().toString());

        tap(ui, R.id.head_right);
        assertEquals("请选择收件人", toast());

        tap(ui, R.id.email_receipt_img);
        Intent picker = nextStarted();
        // The picker is started with flag 2 and check boxes shown, so several people can be
        // chosen.
        assertEquals(2, picker.getIntExtra("flag", 0));
        assertTrue(picker.getBooleanExtra("isShowCheck", false));
        shadowOf(ui).receiveResult(picker, 200, picked(person("8", "李四"), person("9", "王五")));
        tap(ui, R.id.head_right);
        assertEquals("请编辑转发内容", toast());

        ((EditText) ui.findViewById(R.id.email_content)).setText("请阅");
        server.reply("MailForward", "{\"Status\":\"1\",\"Message\":\"转发成功\"}");
        tap(ui, R.id.head_right);
        OaServerStub.Request r = request("MailForward");
        assertEquals("李四,王五", r.param("ReceiveUser"));
        // Names and ids are joined with ASCII commas here, whereas the write screen joins them
        // with full-width commas.
        assertEquals("8,9", r.param("ReceiveUserId"));
        assertEquals("转发：周报", r.param("title"));
        assertEquals("转发成功", toast());
        assertTrue(ui.isFinishing());
    }

    @Test
    public void replyRefusedByTheServerKeepsTheScreen() {
        server.reply("mailinfo", MAIL_INFO);
        // The screen is started directly with reply type and mail id, without going through the
        // menu.
        SendEmailUI ui = start(SendEmailUI.class, new Intent().putExtra("emailType", 2).putExtra("emailId", "m1"));
        request("mailinfo");
        ((EditText) ui.findViewById(R.id.email_content)).setText("收到");
        server.reply("MailReply", "{\"Status\":\"0\",\"Message\":\"回复失败\"}");
        tap(ui, R.id.head_right);
        request("MailReply");
        assertEquals("回复失败", toast());
        // A refused reply keeps the screen open so the text is not lost.
        assertFalse(ui.isFinishing());
    }

    // ---- write ----

    private static String picture(int width, int height) throws Exception {
        // Writes a real JPEG of the given size to a temporary file. The gallery stream and the
        // upload then have actual image bytes to work with.
        File f = File.createTempFile("pick", ".jpg");
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void writeANewMailWithRecipientsAndTwoPictures() throws Exception {
        // A controller is kept so the screen can be brought back to the front after the photo
        // picker.
        ActivityController<WriteEmailActivity> c = Robolectric.buildActivity(WriteEmailActivity.class).setup();
        WriteEmailActivity write = c.get();
        assertEquals("张三", ((TextView) write.findViewById(R.id.RoleName)).getText().toString());
        write.findViewById(R.id.email_add).performClick();
        Intent picker = nextStarted();
        assertEquals(PhoneBookUI.class.getName(), picker.getComponent().getClassName());
        assertTrue(picker.getBooleanExtra("isShowCheck", false));
        shadowOf(write).receiveResult(picker, 200, picked(person("8", "李四"), person("9", "王五")));
        // The write screen joins chosen names with a full-width comma.
        assertEquals("李四，王五", ((TextView) write.findViewById(R.id.text)).getText().toString());

        // two pictures from the gallery through SelectPhotoActivity
        write.findViewById(R.id.image_pic).performClick();
        Intent photos = nextStarted();
        assertEquals(SelectPhotoActivity.class.getName(), photos.getComponent().getClassName());
        SelectPhotoActivity select = start(SelectPhotoActivity.class, photos);
        // Each pass opens the gallery from SelectPhotoActivity and answers with a content Uri
        // whose stream is a distinct picture. The first pass uses 320 by 240 and the second 160 by
        // 120.
        for (int i = 1; i <= 2; i++) {
            select.findViewById(R.id.add_photo).performClick();
            Intent gallery = nextStarted();
            Uri image = Uri.parse("content://media/external/images/media/" + i);
            shadowOf(app.getContentResolver()).registerInputStream(image, new FileInputStream(picture(320 / i, 240 / i)));
            shadowOf(select).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
        }
        select.findViewById(R.id.finish_btn).performClick();
        // The chosen pictures are kept in the static Bimp.drr list, which WriteEmailActivity reads
        // when it comes back.
        assertEquals(2, Bimp.drr.size());
        // A full stop-and-restart cycle is run so the write screen refreshes its grid from
        // Bimp.drr, as happens on returning from another activity.
        c.pause().stop().restart().start().resume();
        settle();
        GridView grid = write.findViewById(R.id.noScrollgridview);
        // The grid holds one more cell than the two pictures.
        assertEquals(3, grid.getAdapter().getCount());

        ((EditText) write.findViewById(R.id.Title)).setText("通知");
        ((EditText) write.findViewById(R.id.Content)).setText("明天开会");
        server.reply("mailwrite", "{\"Status\":\"1\",\"Message\":\"发送成功\"}");
        write.findViewById(R.id.send_email).performClick();
        OaServerStub.Request r = request("mailwrite");
        // The write request is a POST that carries the key in lowercase, unlike the mailbox count
        // request.
        assertEquals("POST", r.httpMethod);
        assertEquals("7", r.param("userid"));
        assertEquals("k7", r.param("key"));
        assertEquals("李四，王五", r.param("ToUsersName"));
        assertEquals("8，9", r.param("ToUsersId"));
        assertEquals("通知", r.param("Title"));
        assertEquals("明天开会", r.param("Content"));
        // Because the two source pictures differ in size, their uploaded entries should differ.
        // Equal values would mean one picture was sent twice.
        assertTrue(r.files.get("Pic1") > 0);
        assertNotEquals("each picture is sent as itself", r.files.get("Pic1"), r.files.get("Pic2"));
        assertEquals("发送成功", toast());
        assertTrue(write.isFinishing());
        // Bimp.drr is static, so it must be emptied after sending or the next mail would start
        // with these pictures.
        assertTrue("the next mail starts without these pictures", Bimp.drr.isEmpty());
    }

    @Test
    public void writeChecksRecipientsSubjectAndTextInTurn() {
        WriteEmailActivity write = start(WriteEmailActivity.class);
        View send = write.findViewById(R.id.send_email);
        // The checks run in order: recipients, then subject, then content, and each empty field
        // stops the send with its own toast.
        send.performClick();
        assertEquals("请选择收件人", toast());

        write.findViewById(R.id.email_add).performClick();
        Intent picker = nextStarted();
        // a cancelled picker changes nothing
        shadowOf(write).receiveResult(picker, Activity.RESULT_CANCELED, null);
        send.performClick();
        assertEquals("请选择收件人", toast());

        write.findViewById(R.id.email_add).performClick();
        shadowOf(write).receiveResult(nextStarted(), 200, picked(person("8", "李四")));
        send.performClick();
        assertEquals("请输入主题", toast());
        ((EditText) write.findViewById(R.id.Title)).setText("通知");
        send.performClick();
        assertEquals("请输入邮件内容", toast());
        // None of the refused sends may reach the server.
        assertEquals(null, server.last("mailwrite"));
    }

    // ---- EmailReplyActivity (nothing reaches it; started as its code expects) ----

    @Test
    public void oldReplyScreenSendsTheReplyAndReopensTheMail() {
        server.reply("MailShow", "{\"Status\":\"1\",\"Title\":\"周报\",\"EditDate\":\"d\",\"ToUserId\":\"8\",\"Content\":\"/m\"}");
        // The detail screen is started first so the test can check that the reply closes it.
        EmailDetailActivity detail = start(EmailDetailActivity.class, new Intent().putExtra("FilesId", "m1"));
        request("MailShow");
        // The reply screen expects the mail id in "id" and the receiver in "ToUserId".
        EmailReplyActivity reply = start(EmailReplyActivity.class,
                new Intent().putExtra("id", "m1").putExtra("ToUserId", "8"));
        reply.findViewById(R.id.btn_ok).performClick();
        assertEquals("回复内容不能为空!", toast());

        ((EditText) reply.findViewById(R.id.content)).setText("收到");
        server.reply("MailReply", "{\"Status\":\"1\",\"Message\":\"回复成功\"}");
        reply.findViewById(R.id.btn_ok).performClick();
        OaServerStub.Request r = request("MailReply");
        // This screen sends the id as FilesId, unlike SendEmailUI, which sends it as id.
        assertEquals("m1", r.param("FilesId"));
        assertEquals("8", r.param("ToUserId"));
        assertEquals("收到", r.param("Content"));
        assertEquals("回复成功", toast());
        // After success it opens the mail again with its FilesId and closes both itself and the
        // older detail screen.
        Intent reopened = nextStarted();
        assertNotNull(reopened);
        assertEquals("m1", reopened.getStringExtra("FilesId"));
        assertTrue(detail.isFinishing());
        assertTrue(reply.isFinishing());
    }
}
