/*
 * Exercises the forum screens end to end under Robolectric. It covers browsing boards and pages,
 * reading a post and its attachment, replying, the more menu, the lists of my posts and my
 * replies, and a new post with pictures. The helpers stub the board reply, start screens the way
 * the home grid does, and reach list rows through the adapter wrapped under the pull-to-refresh
 * header, whose presence shifts every click position by one. posts builds list replies of any
 * size, so paging can be checked against a total count. Each test first asks the stub for the
 * requests a screen sent, then checks the rows, toasts and intents that followed.
 */
package com.pelsano.activity.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.activity.DownloadFileActivity;
import com.pelsano.activity.activity.ReplyActivity;
import com.pelsano.activity.photo.SelectPhotoActivity;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.server.OaServerStub.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The BBS (AppEn "BBS"): boards, posts and replies, and my posts, my replies and a new post. */
@RunWith(RobolectricTestRunner.class)
public class BbsJobsTest extends OaTestSupport {

    /**
     * The first board is the catch-all with id 1; the new-post screen leaves it out of its type
     * choices.
     */
    private static final String BOARDS = "{\"Status\":\"1\",\"Data\":[{\"BBSClassId\":\"1\",\"BBSClassName\":\"全部\"},"
            + "{\"BBSClassId\":\"2\",\"BBSClassName\":\"技术交流\"},{\"BBSClassId\":\"3\",\"BBSClassName\":\"生活\"}]}";

    /**
     * Builds a list reply whose CountNum is the total the screen pages against and whose Data
     * holds posts from through to, both inclusive. Post i gets id 100 + i, title 帖子i, i * 3 views
     * and i replies, and only post 1 is pinned. For example, posts(12, 11, 12) is the last page of
     * twelve posts, holding posts 111 and 112.
     */
    private static String posts(int count, int from, int to) {
        StringBuilder sb = new StringBuilder("{\"Status\":\"1\",\"CountNum\":\"" + count + "\",\"Data\":[");
        for (int i = from; i <= to; i++) {
            if (i > from) sb.append(',');
            // The appended digit i % 9 + 1 stays between 1 and 9 for any i, so the field keeps a
            // single-digit ending.
            sb.append("{\"BBSForumId\":\"").append(100 + i).append("\",\"Title\":\"帖子").append(i)
                    .append("\",\"EditDate\":\"2024-05-0").append(i % 9 + 1).append("\",\"EditUserName\":\"张三\",")
                    .append("\"Clicks\":\"").append(i * 3).append("\",\"ReCount\":\"").append(i)
                    .append("\",\"isTop\":\"").append(i == 1 ? 1 : 0).append("\",\"isHot\":\"0\",\"isGood\":\"0\"}");
        }
        return sb.append("]}").toString();
    }

    @Before
    public void setUp() {
        // Every screen here reads user id 7 from the logged-in session.
        loggedIn();
    }

    /** BBSActivity as the home grid starts it (NewIndexUI.toPushActivity, AppEn "BBS"). */
    private BBSActivity openBbs() {
        // Only the boards are stubbed here, so the caller must stub bbslist first; the screen asks
        // for the first page right after the boards arrive.
        server.reply("bbsclass", BOARDS);
        Intent grid = gridIntent();
        BBSActivity bbs = start(BBSActivity.class, grid);
        // Waiting on both requests in turn means the screen has its boards and its first page
        // before the test goes on.
        request("bbsclass");
        request("bbslist");
        return bbs;
    }

    private static ListView list(Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    private static ListAdapter rows(Activity a) {
        // The list carries a pull-to-refresh header, so its own adapter is a wrapper and the rows
        // sit in the adapter beneath it.
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    }

    /** Taps a post as the list does: list positions count the pull-to-refresh header first. */
    private static void tapPost(Activity a, int index) {
        ListView lv = list(a);
        // Row index 1 is list position 2, so passing the bare index would open the wrong post.
        lv.performItemClick(rows(a).getView(index, null, lv), index + 1, index + 1);
    }

    private File picture(String name, int w, int h) throws Exception {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < w; x++) {
            // Each pixel's colour comes from its coordinates, masked to 24 bits and made opaque.
            // Pictures of different sizes therefore encode to different bytes, which makes a send
            // that repeats one file detectable.
            for (int y = 0; y < h; y++) bm.setPixel(x, y, 0xff000000 | (x * 7919 + y * 104729) & 0xffffff);
        }
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Picks pictures through SelectPhotoActivity as the grid's cells open it. */
    private void pickPictures(Activity sender, File... files) {
        GridView grid = (GridView) sender.findViewById(R.id.noScrollgridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent toPick = nextStarted();
        assertEquals(SelectPhotoActivity.class.getName(), toPick.getComponent().getClassName());
        SelectPhotoActivity pick = start(SelectPhotoActivity.class, toPick);
        for (File f : files) {
            pick.findViewById(R.id.add_photo).performClick();
            // The add button asks the system picker for a result; answering that request with the
            // file's URI returns the file as the chosen picture.
            Intent system = shadowOf(pick).getNextStartedActivityForResult().intent;
            shadowOf(pick).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        }
        // Finishing the picker leaves the chosen paths in Bimp.drr for the screen that sends them.
        pick.findViewById(R.id.finish_btn).performClick();
    }

    @Test
    public void browsePostsByBoardWithPaging() {
        server.reply("bbslist", posts(12, 1, 10));
        BBSActivity bbs = openBbs();
        assertEquals("内部论坛", text(bbs, R.id.head_title));
        Request first = server.last("bbslist");
        // The first page asks for board 1, the catch-all, ten posts at a time.
        assertEquals("1", first.param("ClassId"));
        assertEquals("1", first.param("Page"));
        assertEquals("10", first.param("PageSize"));
        assertEquals("7", first.param("userid"));
        assertTrue(texts(bbs.findViewById(R.id.hlistview)).contains("技术交流"));
        assertEquals(10, rows(bbs).getCount());
        String row = texts(rows(bbs).getView(0, null, list(bbs)));
        // Each row labels the poster, the view count (3 for post 1) and the reply count.
        assertTrue(row, row.contains("帖子1") && row.contains("发布人：张三") && row.contains("浏览人数：3")
                && row.contains("回复：1"));

        server.reply("bbslist", posts(12, 11, 12));
        // Reaching the end with ten of twelve posts shown asks for page 2, whose rows are appended
        // to make 12.
        scrollToEnd(bbs);
        waitFor(() -> countOf("bbslist") == 2);
        settle();
        assertEquals("2", server.last("bbslist").param("Page"));
        assertEquals(12, rows(bbs).getCount());

        server.reply("bbslist", posts(1, 20, 20));
        AdapterView<?> boards = (AdapterView<?>) bbs.findViewById(R.id.hlistview);
        // Picking another board starts over at page 1 and replaces the rows rather than adding to
        // them.
        boards.performItemClick(boards.getAdapter().getView(1, null, boards), 1, 1);
        waitFor(() -> countOf("bbslist") == 3);
        settle();
        assertEquals("2", server.last("bbslist").param("ClassId"));
        assertEquals("1", server.last("bbslist").param("Page"));
        assertEquals(1, rows(bbs).getCount());

        server.reply("bbslist", "{\"Status\":\"1\",\"CountNum\":\"0\",\"Data\":[]}");
        // A board with no posts hides the list and shows the empty-state picture.
        boards.performItemClick(boards.getAdapter().getView(2, null, boards), 2, 2);
        waitFor(() -> countOf("bbslist") == 4);
        settle();
        assertEquals(View.VISIBLE, bbs.findViewById(R.id.tips_image).getVisibility());
        assertEquals(View.GONE, list(bbs).getVisibility());
    }

    @Test
    public void aPageThatFailedToLoadIsAskedForAgain() {
        server.reply("bbslist", posts(12, 1, 10));
        BBSActivity bbs = openBbs();
        // A failed page must not advance the page counter, so the next scroll asks for page 2
        // again rather than page 3.
        server.reply("bbslist", "busy"); // not JSON: the request fails
        scrollToEnd(bbs);
        waitFor(() -> countOf("bbslist") == 2);
        settle();
        assertEquals("2", server.last("bbslist").param("Page"));

        server.reply("bbslist", posts(12, 11, 12));
        scrollToEnd(bbs);
        waitFor(() -> countOf("bbslist") == 3);
        settle();
        assertEquals("2", server.last("bbslist").param("Page"));
        assertEquals(12, rows(bbs).getCount());
    }

    @Test
    public void readAPostAndOpenItsAttachment() {
        server.reply("bbslist", posts(2, 1, 2));
        BBSActivity bbs = openBbs();
        // Row 1 is post 2, whose id is 100 + 2.
        tapPost(bbs, 1);
        Intent toDetail = nextStarted();
        assertEquals(BBSDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        assertEquals("102", toDetail.getStringExtra("id"));

        server.reply("BBSShow", "{\"Status\":\"1\",\"Title\":\"帖子2\",\"EditDate\":\"2024-05-03\","
                + "\"Content\":\"/api/html/bbs/102.html\"}");
        BBSDetailActivity detail = start(BBSDetailActivity.class, toDetail);
        Request show = request("BBSShow");
        assertEquals("102", show.param("id"));
        assertEquals("7", show.param("UserId"));
        assertEquals("帖子2", text(detail, R.id.Title));
        assertEquals("2024-05-03", text(detail, R.id.EditDate));
        WebView web = (WebView) detail.findViewById(R.id.webView);
        // The site root is the stub's URL without its trailing slash, so the path joins it with a
        // single slash.
        String site = server.url().substring(0, server.url().length() - 1);
        assertEquals(site + "/api/html/bbs/102.html", shadowOf(web).getLastLoadedUrl());

        // A download started from the page is handed, with its URL, to the download screen.
        shadowOf(web).getDownloadListener().onDownloadStart(site + "/files/plan.doc", "agent", "", "application/msword", 10);
        Intent download = nextStarted();
        assertEquals(DownloadFileActivity.class.getName(), download.getComponent().getClassName());
        assertEquals(site + "/files/plan.doc", download.getStringExtra("url"));
    }

    @Test
    public void replyToAPostWithTheEmptyReplyCheck() {
        server.reply("BBSShow", "{\"Status\":\"1\",\"Title\":\"帖子2\",\"EditDate\":\"2024-05-03\",\"Content\":\"/x.html\"}");
        BBSDetailActivity detail = start(BBSDetailActivity.class, new Intent().putExtra("id", "102"));
        request("BBSShow");
        // The post screen's reply button opens the reply form for the same post id.
        detail.findViewById(R.id.home_btn).performClick();
        Intent toReply = nextStarted();
        assertEquals(ReplyActivity.class.getName(), toReply.getComponent().getClassName());
        assertEquals("102", toReply.getStringExtra("id"));

        ReplyActivity reply = start(ReplyActivity.class, toReply);
        reply.findViewById(R.id.btn_ok).performClick();
        // An empty reply is stopped with a toast, and no request goes out.
        assertEquals("回复内容不能为空!", ShadowToast.getTextOfLatestToast());
        settle();
        assertNull(server.last("BBSReply"));

        server.reply("BBSReply", "{\"Status\":\"1\",\"Message\":\"回复成功\"}");
        ((TextView) reply.findViewById(R.id.content)).setText("赞同");
        reply.findViewById(R.id.btn_ok).performClick();
        Request r = request("BBSReply");
        assertEquals("102", r.param("id"));
        assertEquals("赞同", r.param("Content"));
        assertEquals("7", r.param("UserId"));
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        Intent back = nextStarted();
        assertEquals(BBSDetailActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("102", back.getStringExtra("id"));
        // On success the form shows the server's message, reopens the post screen for the same id,
        // and both the old post screen and the form close.
        assertTrue(detail.isFinishing());
        assertTrue(reply.isFinishing());
    }

    @Test
    public void aReplyStillClosesWhenThePostScreenWasDestroyedMeanwhile() {
        server.reply("BBSShow", "{\"Status\":\"1\",\"Title\":\"帖子2\",\"EditDate\":\"2024-05-03\",\"Content\":\"/x.html\"}");
        org.robolectric.android.controller.ActivityController<BBSDetailActivity> detail = org.robolectric.Robolectric
                .buildActivity(BBSDetailActivity.class, new Intent(app, BBSDetailActivity.class).putExtra("id", "102")).setup();
        request("BBSShow");
        // The post screen is destroyed before the form opens, so the form cannot count on it still
        // existing.
        detail.pause().stop().destroy(); // the system may destroy the screen under the reply form

        ReplyActivity reply = start(ReplyActivity.class, new Intent().putExtra("id", "102"));
        ((TextView) reply.findViewById(R.id.content)).setText("赞同");
        server.reply("BBSReply", "{\"Status\":\"1\",\"Message\":\"回复成功\"}");
        reply.findViewById(R.id.btn_ok).performClick();
        request("BBSReply");
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
        // Even then, the form reopens the post screen and closes itself.
        assertEquals(BBSDetailActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reply.isFinishing());
    }

    @Test
    public void theMoreMenuOpensNewPostMyPostsAndMyReplies() {
        server.reply("bbslist", posts(1, 1, 1));
        BBSActivity bbs = openBbs();
        bbs.findViewById(R.id.more).performClick();
        Intent toMenu = nextStarted();
        assertEquals(BBSTitleRightActivity.class.getName(), toMenu.getComponent().getClassName());

        int[] entries = {R.id.new_post, R.id.my_release, R.id.my_reply};
        Class<?>[] screens = {NewPostActivity.class, BBSMyreleActivity.class, BBSMyreplyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each entry closes the menu, so a fresh menu is started for every entry.
            BBSTitleRightActivity menu = start(BBSTitleRightActivity.class, toMenu);
            menu.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void myPostsAndMyReplies() {
        server.reply("bbsclass", BOARDS);
        server.reply("myrelebbs", posts(1, 5, 5));
        BBSMyreleActivity mine = start(BBSMyreleActivity.class);
        Request r = request("myrelebbs");
        assertEquals("1", r.param("ClassId"));
        assertEquals("7", r.param("userid"));
        // The more button is hidden on the list of my posts.
        assertEquals(View.GONE, mine.findViewById(R.id.more).getVisibility());
        assertTrue(texts(rows(mine).getView(0, null, list(mine))).contains("帖子5"));
        tapPost(mine, 0);
        // Post 5 has id 105, which shows the tap opened the tapped post.
        assertEquals("105", nextStarted().getStringExtra("id"));

        server.reply("myreplybbs", posts(1, 6, 6));
        BBSMyreplyActivity replies = start(BBSMyreplyActivity.class);
        assertEquals("1", request("myreplybbs").param("Page"));
        assertTrue(texts(rows(replies).getView(0, null, list(replies))).contains("帖子6"));
        server.reply("myreplybbs", posts(1, 7, 7));
        AdapterView<?> boards = (AdapterView<?>) replies.findViewById(R.id.hlistview);
        // Board row 2 is the third board, id 3, and the list is replaced by its single post.
        boards.performItemClick(boards.getAdapter().getView(2, null, boards), 2, 2);
        // The wait is on ClassId rather than on a request count, since only the board tap asks for
        // board 3.
        waitFor(() -> "3".equals(server.last("myreplybbs").param("ClassId")));
        settle();
        assertEquals(1, rows(replies).getCount());
        tapPost(replies, 0);
        assertEquals("107", nextStarted().getStringExtra("id"));
    }

    @Test
    public void noBoardsAtAllLeavesTheScreensUsable() {
        server.reply("bbsclass", "{\"Status\":\"1\",\"Data\":[]}");
        BBSMyreleActivity mine = start(BBSMyreleActivity.class);
        waitFor(() -> countOf("bbsclass") == 1);
        settle();
        BBSMyreplyActivity replies = start(BBSMyreplyActivity.class);
        waitFor(() -> countOf("bbsclass") == 2);
        settle();
        NewPostActivity post = start(NewPostActivity.class);
        waitFor(() -> countOf("bbsclass") == 3);
        settle();
        // With no boards, neither list screen requests posts, yet all three screens stay open.
        assertNull(server.last("myrelebbs"));
        assertNull(server.last("myreplybbs"));
        assertFalse(mine.isFinishing());
        assertFalse(replies.isFinishing());
        assertFalse(post.isFinishing());
    }

    @Test
    public void aNewPostWithPictures() throws Exception {
        server.reply("bbsclass", BOARDS);
        NewPostActivity post = start(NewPostActivity.class);
        request("bbsclass");
        // The type starts on the second board because the first, the catch-all, is not a post
        // type.
        assertEquals("技术交流", text(post, R.id.type)); // the first board (all posts) is not a type

        post.findViewById(R.id.layout1).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog holds the two boards left after the catch-all, so item 1 is the third board,
        // id 3.
        assertEquals(2, types.getListView().getAdapter().getCount());
        shadowOf(types).clickOnItem(1);
        assertEquals("生活", text(post, R.id.type));

        pickPictures(post, picture("b1.png", 40, 30), picture("b2.png", 200, 150));
        // Bimp.drr is a static list, so the picked pictures are shared with the sending screen.
        assertEquals(2, Bimp.drr.size());

        ((TextView) post.findViewById(R.id.title)).setText("周末活动");
        ((TextView) post.findViewById(R.id.content)).setText("一起爬山");
        server.reply("bbsadd", "{\"Status\":\"1\",\"Message\":\"发布成功\"}");
        post.findViewById(R.id.send_btn).performClick();
        Request r = request("bbsadd");
        assertEquals("POST", r.httpMethod);
        assertEquals("7", r.param("userid"));
        // ClassId 3 is the board chosen in the dialog, not the one shown first.
        assertEquals("3", r.param("ClassId"));
        assertEquals("周末活动", r.param("Title"));
        assertEquals("一起爬山", r.param("Content"));
        assertEquals(2, r.files.size());
        // Each file under Pic1 and Pic2 must hold its own picture's data.
        assertNotEquals("each picture is sent as itself", r.files.get("Pic1"), r.files.get("Pic2"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertTrue(post.isFinishing());
        // Sending clears Bimp.drr; because the list is static, it would otherwise carry these
        // pictures into the next post.
        assertTrue("the next post starts without these pictures", Bimp.drr.isEmpty());
    }

    @Test
    public void aNewPostNeedsTitleTypeAndContent() {
        // With no board reply the request fails, the screen shows the network toast, and no type
        // is ever set.
        NewPostActivity post = start(NewPostActivity.class); // no reply for bbsclass: the types never come
        request("bbsclass");
        assertEquals("您的网络不给力呀", ShadowToast.getTextOfLatestToast());
        post.findViewById(R.id.send_btn).performClick();
        // Checks run in the order title, type, content, and each one stops the send with its own
        // toast.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        ((TextView) post.findViewById(R.id.title)).setText("t");
        post.findViewById(R.id.send_btn).performClick();
        assertEquals("请选择类型", ShadowToast.getTextOfLatestToast());

        server.reply("bbsclass", BOARDS);
        NewPostActivity typed = start(NewPostActivity.class);
        waitFor(() -> countOf("bbsclass") == 2);
        settle();
        ((TextView) typed.findViewById(R.id.title)).setText("t");
        typed.findViewById(R.id.send_btn).performClick();
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        settle();
        // With content missing, nothing is posted and the screen stays open.
        assertNull(server.last("bbsadd"));
        assertFalse(typed.isFinishing());
    }

    @Test
    public void aRejectedSessionGoesToLogin() {
        // Status 0 means the server rejected the session, and its Message is shown as the toast.
        server.reply("bbsclass", "{\"Status\":\"0\",\"Message\":\"登录已失效\"}");
        start(BBSActivity.class);
        request("bbsclass");
        assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
        // A rejected session sends the user to the login screen.
        assertEquals("com.pelsano.activity.activity.LoginActivity", nextStarted().getComponent().getClassName());
    }
}
