/*
 * Drives the older home page, its app centre, the grid adapter over the local app table, and
 * MainActivity's start-up under Robolectric against the stubbed server. Most tests share oldHome.
 * It logs in, stubs every endpoint the page calls and waits until the grid holds the default apps
 * plus the add tile. The controller it keeps lets a test pause and resume that same page later.
 * Assertions read the requests the stub recorded and the intents the screens started, drained in
 * order through nextStarted.
 */
package com.pelsano.activity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorroro.push.OnePixelActivity;
import com.pelsano.activity.OaTestSupport;
import com.pelsano.activity.R;
import com.pelsano.activity.adapter.GridAdapter;
import com.pelsano.activity.database.DataBaseService;
import com.pelsano.activity.email.EmailBoxActivity;
import com.pelsano.activity.service.AdvanceLoadX5Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The older home page and app centre that nothing reaches, their local tables, and the start-up parts of MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeScreensTest extends OaTestSupport {

    /**
     * Mail and expense are marked default, so they fill the home grid; news is enabled but not
     * default, which leaves it for the app centre to add. Expense is the one H5 app, so its WebUrl
     * carries the server placeholder that the page replaces with the stub's address.
     */
    private static final String APPS = "{\"Status\":\"1\",\"Data\":["
            + "{\"AppName\":\"内部邮箱\",\"AppEn\":\"Mail\",\"Orders\":\"1\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"3\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"新闻\",\"AppEn\":\"News\",\"Orders\":\"2\",\"IsDefault\":\"0\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\",\"AppIco\":\"\"},"
            + "{\"AppName\":\"报销\",\"AppEn\":\"Expense\",\"Orders\":\"3\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"12\",\"IsH5\":\"1\",\"WebUrl\":\"${server}/h5/expense\",\"AppIco\":\"\"}]}";

    /**
     * Kept so a test can move the very page oldHome built through pause and resume, which is how a
     * return from another screen is driven.
     */
    private org.robolectric.android.controller.ActivityController<NewIndexActivity> homeController;

    /**
     * Each endpoint is stubbed before the activity is built, since the page sends its requests
     * during setup. The count of 3 is two default apps plus the add tile. AppVersion's VersionCode
     * 336 later reappears as appVer in opened H5 links.
     */
    private NewIndexActivity oldHome() {
        loggedIn();
        server.reply("Application", APPS);
        server.reply("PhoneBook", "{\"Status\":\"1\",\"Data\":[]}");
        server.reply("FocusPic", "{\"Status\":\"1\",\"Data\":[{\"mobilePic\":\"/upload/b1.png\"}]}");
        server.reply("NewNum", "{\"Status\":\"1\"}");
        server.reply("AppVersion", "{\"Status\":1,\"VersionCode\":336}");
        homeController = Robolectric.buildActivity(NewIndexActivity.class, new Intent(app, NewIndexActivity.class)).setup();
        NewIndexActivity home = homeController.get();
        request("Application");
        waitFor(() -> grid(home).getAdapter().getCount() == 3);
        return home;
    }

    @Test
    public void olderHomePageShowsTheServerAppsAndOpensThemByAppEn() {
        NewIndexActivity home = oldHome();
        // User id 7, key k7 and enterprise code E1 come from the session that loggedIn sets up.
        assertEquals("7", server.last("PhoneBook").param("UserId"));
        assertEquals("k7", server.last("FocusPic").param("Key"));
        assertEquals("1", server.last("Application").param("typeVer"));
        assertNotNull(server.last("NewNum"));
        // Only default apps are shown, followed by one add tile. texts joins the views' texts with
        // " | ", so mail shows its count of 3 while expense's count of 12 appears as N.
        assertEquals("内部邮箱 | 3 | 报销 | N | 添加应用 | ", texts(grid(home)));

        tile(home, "内部邮箱").findViewById(R.id.image_item).performClick();
        Intent mail = nextStarted();
        assertEquals(EmailBoxActivity.class.getName(), mail.getComponent().getClassName());
        // A native app is opened by its AppEn, passed as fkey.
        assertEquals("Mail", mail.getStringExtra("fkey"));

        tile(home, "报销").findViewById(R.id.image_item).performClick();
        Intent web = nextStarted();
        assertEquals(ContentActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("报销", web.getStringExtra("title"));
        // The link is WebUrl with the placeholder replaced by the server address, followed by user
        // id, key, typeVer, app version and enterprise code as query parameters.
        assertEquals(server.url() + "h5/expense?userid=7&Key=k7&typeVer=1&appVer=336&EnteCode=E1", web.getStringExtra("url"));
    }

    @Test
    public void olderAppCentreAddsAnAppToTheOlderHomePage() {
        NewIndexActivity home = oldHome();
        tile(home, "添加应用").findViewById(R.id.image_item).performClick();
        Intent toCentre = nextStarted();
        assertEquals(AppCenterActivity.class.getName(), toCentre.getComponent().getClassName());

        AppCenterActivity centre = start(AppCenterActivity.class, toCentre);
        ListView list = centre.findViewById(R.id.listview);
        assertEquals(3, list.getAdapter().getCount());
        View news = null;
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String name = ((TextView) row.findViewById(R.id.text_item)).getText().toString();
            // Only an app not yet on the home page can be added; every other row has its button
            // disabled.
            if ("新闻".equals(name)) news = row;
            else assertFalse(name, row.findViewById(R.id.btn_open).isEnabled());
        }
        assertTrue(news.findViewById(R.id.btn_open).isEnabled());
        news.findViewById(R.id.btn_open).performClick();
        assertTrue(centre.isFinishing());
        // Adding records the AppEn in the AppEns string set of the userinfo preferences and closes
        // the centre.
        assertTrue(app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getStringSet("AppEns", null).contains("News"));

        homeController.pause().resume(); // back from the app centre
        // The page rebuilds its grid on resume, so the added app appears only after the return.
        waitFor(() -> texts(grid(home)).contains("新闻"));
    }

    @Test
    public void olderHomePageDeleteModeRemovesAnAppAndARefreshKeepsItRemoved() {
        NewIndexActivity home = oldHome();
        GridView g = grid(home);
        // A long press on a tile switches the grid into delete mode; the add tile gets no delete
        // mark.
        g.getOnItemLongClickListener().onItemLongClick(g, tile(home, "内部邮箱"), 0, 0);
        assertEquals(View.GONE, tile(home, "添加应用").findViewById(R.id.jian).getVisibility());
        tile(home, "内部邮箱").findViewById(R.id.jian).performClick();
        assertNull(tile(home, "内部邮箱"));
        // Deleting also removes the row from the local app table, leaving two of the three stored
        // apps.
        assertEquals(2, new DataBaseService(app).getAllApp().size());

        int before = server.requests().size();
        home.onClick(null); // the page's own reload (allApp, FocusPic, NewNum)
        // A reload sends three requests, so waiting for three more than before means the reload
        // has finished asking.
        waitFor(() -> server.requests().size() >= before + 3);
        settle();
        assertNull(tile(home, "内部邮箱"));
        // The reload must not bring back the deleted app, and it must keep the others.
        assertNotNull(tile(home, "报销"));
    }

    @Test
    public void olderHomePageReloadWithFewerAppsKeepsOneAddTile() {
        NewIndexActivity home = oldHome();
        // The regex cuts the news entry out of the reply, so the server now sends two apps while
        // three are stored locally.
        server.reply("Application", APPS.replaceFirst("\\{\"AppName\":\"新闻\"[^}]*\\},", ""));
        int before = server.requests().size();
        home.onClick(null); // the page's own reload, now with one app fewer than stored
        waitFor(() -> server.requests().size() >= before + 3);
        settle();
        // Fewer apps than stored must still leave exactly one add tile.
        assertEquals("内部邮箱 | 3 | 报销 | N | 添加应用 | ", texts(grid(home)));
    }

    @Test
    public void gridAdapterShowsTabContentWithBadgesOpensByFkeyAndDeletes() {
        loggedIn();
        DataBaseService service = new DataBaseService(app);
        service.createTable();
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Rows are keyed by the first argument, which the adapter later hands on as fkey.
        service.insertTable("3", "1", "内部邮箱", icon);
        service.insertTable("5", "1", "工资查询", icon);
        Activity host = Robolectric.setupActivity(Activity.class);
        List<Map<String, Object>> rows = service.getData();
        // With this count list, the mail row shows a badge of 4 and the wage row shows none.
        GridAdapter adapter = new GridAdapter(host, rows, Arrays.asList("0", "0", "4", "0"));
        GridView g = new GridView(host);
        View mail = adapter.getView(0, null, g);
        View wage = adapter.getView(1, null, g);
        assertEquals("内部邮箱 | 4 | ", texts(mail));
        assertEquals("工资查询 | ", texts(wage));

        mail.findViewById(R.id.image_item).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(EmailBoxActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("3", opened.getStringExtra("fkey"));

        adapter.setIsShowDelete(true);
        mail = adapter.getView(0, null, g);
        // Even in delete mode the wage row shows no delete mark, so only the mail row can be
        // deleted here.
        assertEquals(View.GONE, adapter.getView(1, null, g).findViewById(R.id.jian).getVisibility());
        mail.findViewById(R.id.jian).performClick();
        List<Map<String, Object>> left = service.getData();
        assertEquals(1, left.size());
        // The delete goes straight to the table, so a fresh read holds only the wage row.
        assertEquals("工资查询", left.get(0).get("text_item"));
    }

    @Test
    public void mainActivityPreparesTheLocalTablesAndTheScreenOffPixel() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        DataBaseService service = new DataBaseService(app);
        assertTrue(service.tabbleIsExist("tab_content"));
        assertTrue(service.tabbleIsExist("allApp"));
        // MainActivity creates all three local tables when it starts.
        assertTrue(service.tabbleIsExist("allApps"));

        // the screen goes off: the receiver MainActivity registered opens the one-pixel screen
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        Intent pixel = null;
        // Every started intent is drained, because MainActivity may start others; the one with the
        // pixel action is kept.
        for (Intent i; (i = nextStarted()) != null; ) {
            if ("hs.act.OnePiexlActivity".equals(i.getAction())) pixel = i;
        }
        assertNotNull(pixel);
        // Resolving through the package manager checks that the manifest routes the action to
        // OnePixelActivity.
        assertEquals(OnePixelActivity.class.getName(),
                app.getPackageManager().resolveActivity(pixel, 0).activityInfo.name);
        OnePixelActivity onePixel = Robolectric.buildActivity(OnePixelActivity.class, pixel).setup().get();
        assertEquals(1, onePixel.getWindow().getAttributes().width);
        // the screen comes on: the receiver broadcasts "finish" and the pixel screen closes
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle();
        assertTrue(onePixel.isFinishing());
        // Closing the pixel screen must leave MainActivity running.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theApplicationStartsTheX5PreloadAndFilesWaitForIt() {
        // the service itself is not run here: the X5 core (TBS) cannot load on this host, and its SDK
        // would go on to fetch the core from its maker's servers
        Intent service = shadowOf(app).getNextStartedService();
        // The application queues the preload service at start. Since the service never runs here,
        // isUseX5 is still false.
        assertEquals(AdvanceLoadX5Service.class.getName(), service.getComponent().getClassName());
        assertFalse(DataApplication.getInstance().isUseX5);
    }
}
