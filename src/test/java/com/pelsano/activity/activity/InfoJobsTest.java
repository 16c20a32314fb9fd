/*
 * Robolectric tests that drive the news, rules, wage, message and notice screens against a
 * recorded server. Each test queues a JSON reply per server method with server.reply and starts an
 * activity. It then checks the parameters of the requests sent and the rows, toasts, web pages and
 * next intents that follow. The row and page helpers build list replies, click taps adapter
 * positions where position 0 is the list header, and scrolledToEnd stands in for a user scroll so
 * the next page is asked for. The @Before hook puts every test in a logged-in session.
 */
package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.view.HorizontalListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** News, rules, wage, internal messages and notices. */
@RunWith(RobolectricTestRunner.class)
public class InfoJobsTest extends OaTestSupport {

    @Before
    public void session() {
        // Runs before every test. The wage test's expected userid of "7" rests on the session set
        // up here.
        loggedIn();
    }

    /**
     * Appends the fields that every list row carries after the caller's own fields, so callers
     * pass only their id and title pairs, without braces. The caller's text must not be empty, or
     * the joining comma would sit right after the brace. For example, row("\"RulesId\":\"9\"")
     * gives {"RulesId":"9","TitleColor":...}.
     */
    private static String row(String fields) {
        return "{" + fields + ",\"TitleColor\":\"#333333\",\"istop\":\"0\",\"EditUserName\":\"王五\",\"SeeCount\":\"3\",\"EditDate\":\"2026-12-01\"}";
    }

    /**
     * Wraps the rows in a Status 1 reply. CountNum is the total the server claims, and it may
     * exceed the rows given: 10 rows with a count of 12 leave 2 rows for page 2. No rows gives an
     * empty Data array.
     */
    private static String page(int count, String... rows) {
        return "{\"Status\":\"1\",\"CountNum\":\"" + count + "\",\"Data\":[" + String.join(",", rows) + "]}";
    }

    private static ListView list(android.app.Activity a) {
        return (ListView) a.findViewById(R.id.listview);
    }

    /**
     * Builds the row view through the adapter and passes position as both position and id.
     * Positions count the list header, so 1 is the first data row.
     */
    private static void click(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    /**
     * Reads AbsListView's private mOnScrollListener by reflection, because ListView has no getter
     * for it. It then calls the listener directly with SCROLL_STATE_IDLE, as a user scroll that
     * stops at the end would.
     */
    private static void scrolledToEnd(ListView lv) throws Exception {
        // count - 1 is the last position, which includes any footer.
        lv.setSelection(lv.getCount() - 1);
        Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
        f.setAccessible(true);
        // Measures and lays the list out tall enough (10000 px) to hold every row, so the list has
        // laid-out rows when the listener runs.
        lv.measure(0, 0);
        lv.layout(0, 0, 320, 10000);
        ((AbsListView.OnScrollListener) f.get(lv)).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void browseNewsByCategoryAndOpenOneClearsItsNewMark() {
        // Two categories are returned; the first list request must use the first one's id, "1".
        server.reply("newstap", "{\"Status\":\"1\",\"Data\":[{\"NewsClassId\":\"1\",\"NewsClassName\":\"通知\"},{\"NewsClassId\":\"2\",\"NewsClassName\":\"动态\"}]}");
        server.reply("newslist", page(1, row("\"NewsId\":\"41\",\"Title\":\"年会安排\",\"ImageIndex\":\"\",\"IsNew\":\"0\"")));
        NewsActivity a = start(NewsActivity.class, gridIntent());
        assertEquals("1", request("newslist").param("ClassId"));
        ListView lv = list(a);
        // Position 1 is the first data row, just after the header.
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("年会安排", ((TextView) first.findViewById(R.id.Title)).getText().toString());
        // The row arrives with IsNew "0" and its img showing.
        assertEquals(View.VISIBLE, first.findViewById(R.id.img).getVisibility());

        click(lv, 1);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("41", detail.getStringExtra("NewsId"));
        // Builds the row again after the click; opening the item hides its img.
        assertEquals(View.GONE, lv.getAdapter().getView(1, null, lv).findViewById(R.id.img).getVisibility());

        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.hlistview);
        // Tab position 1 is the second category, whose id is "2".
        tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
        // Polls until the latest newslist request carries the new category's id.
        waitFor(() -> "2".equals(server.last("newslist").param("ClassId")));
    }

    @Test
    public void newsPagesUntilTheTotalIsLoaded() throws Exception {
        server.reply("newstap", "{\"Status\":\"1\",\"Data\":[{\"NewsClassId\":\"1\",\"NewsClassName\":\"通知\"}]}");
        String[] rows = new String[10];
        // Ten rows, against a total of 12 in the reply below, leave 2 still to load.
        for (int i = 0; i < 10; i++) rows[i] = row("\"NewsId\":\"" + i + "\",\"Title\":\"t" + i + "\",\"ImageIndex\":\"\",\"IsNew\":\"1\"");
        server.reply("newslist", page(12, rows));
        NewsActivity a = start(NewsActivity.class, gridIntent());
        request("newslist");
        ListView lv = list(a);
        // The footer is shown while fewer rows than CountNum are loaded.
        assertEquals(1, lv.getFooterViewsCount());
        // The second page's reply is queued before the scroll, so the request for page 2 receives
        // these last two rows.
        server.reply("newslist", page(12, row("\"NewsId\":\"10\",\"Title\":\"t10\",\"ImageIndex\":\"\",\"IsNew\":\"1\""),
                row("\"NewsId\":\"11\",\"Title\":\"t11\",\"ImageIndex\":\"\",\"IsNew\":\"1\"")));
        scrolledToEnd(lv);
        waitFor(() -> "2".equals(server.last("newslist").param("Page")));
        // Lets the page-2 reply be applied to the list before scrolling again.
        settle();
        scrolledToEnd(lv);
        // After 12 of 12 rows the footer is removed.
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void aReplyForTheCategoryLeftIsNotShownUnderTheNewOne() {
        server.reply("newstap", "{\"Status\":\"1\",\"Data\":[{\"NewsClassId\":\"1\",\"NewsClassName\":\"通知\"},{\"NewsClassId\":\"2\",\"NewsClassName\":\"动态\"}]}");
        server.reply("newslist", page(1, row("\"NewsId\":\"41\",\"Title\":\"年会安排\",\"ImageIndex\":\"\",\"IsNew\":\"0\"")));
        NewsActivity a = start(NewsActivity.class, gridIntent());
        request("newslist");
        HorizontalListView tabs = (HorizontalListView) a.findViewById(R.id.hlistview);
        tabs.performItemClick(tabs.getAdapter().getView(1, null, tabs), 1, 1);
        // The second tap returns to category 1 before category 2's reply is applied.
        tabs.performItemClick(tabs.getAdapter().getView(0, null, tabs), 0, 0); // back before the reply came
        // Three requests are expected: the first load, category 2 and category 1.
        waitFor(() -> countOf("newslist") == 3);
        settle();
        assertEquals("1", server.last("newslist").param("ClassId"));
        // Every queued reply holds one row. A count of 1 shows that only one reply's row is in the
        // list and that no other reply's row was added.
        assertEquals(1, ((android.widget.HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void rejectedSessionSendsTheUserToLogin() {
        // Status "0" marks the session as rejected; its Message is shown in the toast.
        server.reply("newstap", "{\"Status\":\"0\",\"Message\":\"登录已过期\",\"Data\":[]}");
        start(NewsActivity.class, gridIntent());
        request("newstap");
        assertEquals("登录已过期", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void readANewsItemLoadsItsPageUnderTheSite() {
        // Content is a path relative to the site.
        server.reply("NewsShow", "{\"Status\":\"1\",\"Content\":\"/api/html/news/41.html\"}");
        NewsDetailActivity a = start(NewsDetailActivity.class, new Intent().putExtra("NewsId", "41"));
        assertEquals("41", request("NewsShow").param("id"));
        // The page URL is the stored networkUrl followed by the Content path.
        String site = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("networkUrl", "");
        assertEquals(site + "/api/html/news/41.html", shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void browseRulesAndOpenOne() {
        server.reply("rulesTap", "{\"Status\":\"1\",\"Data\":[{\"RulesClassId\":\"5\",\"RulesClassName\":\"人事\"}]}");
        // ${server} is replaced with the server address without its trailing slash, which is why
        // the test expects server.url() + "api/...".
        server.reply("ruleslist", "{\"Status\":\"1\",\"RulesShowUrl\":\"${server}/api/html/rules.aspx?a=1\",\"CountNum\":\"1\",\"Data\":["
                + row("\"RulesId\":\"9\",\"RulesTitle\":\"考勤制度\"") + "]}");
        RulesActivity a = start(RulesActivity.class, gridIntent());
        assertEquals("5", request("ruleslist").param("ClassId"));
        ListView lv = list(a);
        assertEquals("考勤制度", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.RulesTitle)).getText().toString());
        click(lv, 1);
        Intent detail = nextStarted();
        assertEquals(ContentActivity.class.getName(), detail.getComponent().getClassName());
        // The rule id is added with "&id=9", because RulesShowUrl already has a query.
        assertEquals(server.url() + "api/html/rules.aspx?a=1&id=9", detail.getStringExtra("url"));
        assertEquals("制度详情", detail.getStringExtra("title"));
    }

    @Test
    public void listPaySlipsAndOpenOne() {
        // Wage rows have their own fields, so row() is not used here.
        server.reply("Wage", page(1, "{\"BeloDate\":\"2026-11\",\"RealName\":\"张三\",\"DeptName\":\"财务\",\"PayWageTotal\":\"9000\",\"PayRealWage\":\"8000\",\"Content\":\"/api/html/wage/3.html\"}"));
        WageActivity a = start(WageActivity.class, gridIntent());
        assertEquals("7", request("Wage").param("userid"));
        ListView lv = list(a);
        // 8000 is the PayRealWage value; texts collects the text shown in the row.
        assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("8000"));
        click(lv, 1);
        Intent detail = nextStarted();
        // Unlike the news page, the Content path is passed on as given, without the site in front.
        assertEquals("/api/html/wage/3.html", detail.getStringExtra("url"));
        assertEquals("工资详情", detail.getStringExtra("title"));
    }

    private static String msg(String id) {
        // Title and content carry the id, so the search for 标题 matches both rows.
        return "{\"MsgId\":\"" + id + "\",\"Title\":\"标题" + id + "\",\"MsgContent\":\"内容" + id
                + "\",\"SendUserPic\":\"\",\"SendUserName\":\"李四\",\"SendDate\":\"2026-12-01\",\"IsNew\":\"0\"}";
    }

    @Test
    public void messagesListDeleteSelectedAndOpenAConversation() {
        server.reply("MsgList", page(2, msg("3"), msg("7")));
        server.reply("MsgDel", "{\"Status\":\"1\"}");
        MessageActivity a = start(MessageActivity.class);
        request("MsgList");
        ListView lv = list(a);
        // Turns on edit mode. Pressing delete with nothing selected must warn and send no MsgDel.
        a.findViewById(R.id.edit_btn).performClick();
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals("请先选择要删除的项！", ShadowToast.getTextOfLatestToast());
        assertNull(server.last("MsgDel"));

        // In edit mode, tapping position 2 (message 7) selects that row instead of opening it.
        click(lv, 2);
        // Queued before the delete, so the reload after it returns only message 3.
        server.reply("MsgList", page(1, msg("3")));
        a.findViewById(R.id.delete_btn).performClick();
        assertEquals("7", request("MsgDel").param("ids"));
        // fewer than a page left: page 1 is read again once the server has deleted the row
        waitFor(() -> countOf("MsgList") == 2);
        settle();
        assertEquals("1", server.last("MsgList").param("Page"));
        // The reload is sent after the MsgDel request, not alongside it.
        assertTrue(server.requests().indexOf(server.last("MsgDel")) < server.requests().indexOf(server.last("MsgList")));
        assertEquals(2, lv.getAdapter().getCount()); // header + the one left

        // After the reload, position 1 is message 3, and a tap opens its conversation.
        click(lv, 1);
        Intent conversation = nextStarted();
        assertEquals(MessageDetailActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("3", conversation.getStringExtra("MsgId"));
    }

    @Test
    public void messagesSearchShowsOnlyTheRowsOfTheLastText() {
        server.reply("MsgList", page(2, msg("3"), msg("7")));
        MessageActivity a = start(MessageActivity.class);
        request("MsgList");
        EditText search = a.findViewById(R.id.searchText);
        search.setText("标");
        // Two searches are sent; together with the first load that makes three MsgList requests.
        search.setText("标题"); // typed on before the first reply came
        waitFor(() -> countOf("MsgList") == 3);
        settle();
        assertEquals("标题", server.last("MsgList").param("QueryStr"));
        // The reply holds two rows, so 2 means only one reply's rows are listed and nothing was
        // added twice.
        assertEquals(2, ((android.widget.HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter().getCount());
    }

    @Test
    public void messageReplyNeedsTextAndGoesToTheOtherUser() {
        // ToUserId comes from this reply, not from the intent.
        server.reply("MsgContent", "{\"Status\":\"1\",\"ToUserId\":\"12\",\"CountNum\":\"1\",\"Data\":[{\"SendUserPic\":\"\",\"SendDate\":\"2026-12-01\",\"MsgContent\":\"你好\"}]}");
        server.reply("MsgReply", "{\"Status\":\"1\",\"Message\":\"回复成功\"}");
        MessageDetailActivity a = start(MessageDetailActivity.class, new Intent().putExtra("MsgId", "3").putExtra("SendUserName", "李四"));
        request("MsgContent");
        // The header title is the SendUserName extra.
        assertEquals("李四", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
        // Sending with an empty field only warns; no MsgReply is expected at this point.
        a.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_content)).setText("收到");
        a.findViewById(R.id.btn_send).performClick();
        // Wraps the recorded request so its fields can be read with get.
        OaServerRequest r = new OaServerRequest(request("MsgReply"));
        // The reply goes to user 12, the ToUserId from MsgContent.
        assertEquals("12", r.get("ToUserId"));
        assertEquals("收到", r.get("Content"));
    }

    @Test
    public void noticeShowsItsTitleAndPage() {
        // as AboutMyActivity sends it
        NotificationActivity a = start(NotificationActivity.class,
                new Intent().putExtra("title", "欢迎页").putExtra("content", "/api/Html/About/welcome.html"));
        assertEquals("欢迎页", ((TextView) a.findViewById(R.id.head_title)).getText().toString());
        String site = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("networkUrl", "");
        // The content extra is a path, loaded under the stored networkUrl just as on the news
        // detail page.
        assertEquals(site + "/api/Html/About/welcome.html", shadowOf((WebView) a.findViewById(R.id.content)).getLastLoadedUrl());
        // A notice with both extras keeps its screen open.
        assertFalse(a.isFinishing());
    }

    /** Reads parameters of a recorded request. */
    private static class OaServerRequest {
        /**
         * The recorded request; get(name) returns its param(name).
         */
        final com.pelsano.server.OaServerStub.Request r;

        OaServerRequest(com.pelsano.server.OaServerStub.Request r) {
            this.r = r;
        }

        String get(String name) {
            return r.param(name);
        }
    }
}
