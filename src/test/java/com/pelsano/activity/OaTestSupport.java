package com.pelsano.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorroro.UserInfoManager;
import com.dorroro.bean.PhoneBookBean;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.db.MaopAppBeanManager;
import com.dorroro.ui.NewIndexUI;
import com.dorroro.ui.PhoneBookUI;
import com.pelsano.activity.pic.Bimp;
import com.pelsano.server.OaServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

/** Shared set-up of the tests: the OA server stand-in, the app's own server settings, and waiting for replies. */
public abstract class OaTestSupport {
    protected OaServerStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new OaServerStub().start();
        pointAppAt(app, server);
        clearStatics();
    }

    @After
    public void stopServer() {
        server.stop();
        clearStatics();
    }

    /**
     * The database helper is a static singleton, so its tables outlive a test, as do the picked pictures (Bimp.drr):
     * each test starts and ends with them empty.
     */
    private static void clearStatics() {
        MaopAppBeanManager.getInstance().deleteAll();
        MaopAccountManager.getInstance().deleteAll();
        Bimp.drr.clear();
    }

    /** The settings that NetWorkSetActivity and a login reply write, pointed at the stand-in. */
    public static void pointAppAt(Application app, OaServerStub server) {
        String site = server.url().substring(0, server.url().length() - 1);
        app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putString("networkAddr", site + app.getString(R.string.Addr))
                .putString("networkUrl", site)
                .putString("imageServerUrl", site)
                .commit();
        UserInfoManager.getInstance().baseUrl(site);
    }

    /** A stored session, as a successful login leaves it. */
    protected void loggedIn() {
        SharedPreferences.Editor e = app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit();
        e.putString("UserId", "7").putString("Key", "k7").putString("EnteCode", "E1").putString("userkey", "1")
                .putString("RealName", "张三").putString("UserName", "zhangsan").commit();
        UserInfoManager.getInstance().userId("7");
        UserInfoManager.getInstance().signKey("k7");
        UserInfoManager.getInstance().enteCode("E1");
    }

    /** Runs the main looper until the condition holds (replies come from a background thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until the server has answered a request for the method and the app has handled the reply. */
    protected OaServerStub.Request request(String method) {
        waitFor(() -> server.last(method) != null);
        settle();
        return server.last(method);
    }

    /** Lets the replies in flight reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent == null ? new Intent(app, cls) : intent.setClass(app, cls));
        return c.setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, null);
    }

    /** The next screen the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** What the home grid sends for a function (NewIndexUI.toPushActivity). */
    protected static Intent gridIntent() {
        return new Intent().putExtra("title", "").putExtra("url", "").putExtra("type", 1).putExtra("DocClassId", "");
    }

    /** The next screen the app started, which must be cls. */
    protected Intent expectStarted(Class<?> cls) {
        Intent next = nextStarted();
        assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lets the home grid load one app from the server and taps its tile; returns the Intent it sent. */
    protected Intent tapHomeTile(String appEn, String appName, Class<?> expected) {
        server.reply("Application", "{\"Status\":1,\"Data\":[{\"AppName\":\"" + appName + "\",\"AppEn\":\"" + appEn
                + "\",\"Orders\":\"1\",\"IsDefault\":\"1\",\"IsEnable\":\"1\",\"Num\":\"0\",\"IsH5\":\"0\",\"WebUrl\":\"\","
                + "\"AppIco\":\"\",\"DocClassId\":\"\"}]}");
        server.reply("FocusPic", "{\"Status\":1,\"Data\":[]}");
        server.reply("AppVersion", "{\"Status\":0}");
        NewIndexUI home = Robolectric.buildActivity(NewIndexUI.class).setup().get();
        GridView grid = home.findViewById(R.id.index_grid);
        waitFor(() -> grid.getAdapter().getCount() >= 2);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, 0);
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && expected.getName().equals(next.getComponent().getClassName())) return next;
        }
        throw new AssertionError("no tile " + appEn);
    }

    /** The home screen's app grid, laid out 1080 pixels wide. */
    protected static GridView grid(Activity a) {
        GridView g = a.findViewById(R.id.index_grid);
        g.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        g.layout(0, 0, 1080, g.getMeasuredHeight());
        return g;
    }

    /** The grid tile showing the name, after layout. */
    protected static View tile(Activity a, String name) {
        GridView g = grid(a);
        for (int i = 0; i < g.getChildCount(); i++) {
            TextView t = g.getChildAt(i).findViewById(R.id.text_item);
            if (name.equals(t.getText().toString())) return g.getChildAt(i);
        }
        return null;
    }

    /** How many requests for the method the server has had. */
    protected int countOf(String method) {
        return (int) server.requests().stream().filter(r -> method.equals(r.method)).count();
    }

    /** ButterKnife ignores a click until a posted runnable re-enables clicks; a screen from an earlier test may never run it. */
    public static void debounceOff() {
        try {
            Field f = DebouncingOnClickListener.class.getDeclaredField("enabled");
            f.setAccessible(true);
            f.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A tap; ButterKnife's one-click-per-frame guard is reset first. */
    protected static void click(View v) {
        debounceOff();
        assertTrue(v.performClick());
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Scrolls the screen's list to its end as a user does: the whole list is on screen, then the scroll stops. */
    protected static void scrollToEnd(Activity a) {
        ListView lv = (ListView) a.findViewById(R.id.listview);
        lv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 1080, 100000);
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The people picker's (PhoneBookUI's) answer: the chosen people under "phoneCallback". */
    protected static Intent picked(PhoneBookBean.DataBean... people) {
        ArrayList<PhoneBookBean.DataBean> list = new ArrayList<>();
        for (PhoneBookBean.DataBean p : people) list.add(p);
        return new Intent().putParcelableArrayListExtra(PhoneBookUI.phoneCallback, list);
    }

    /** The wheel time picker that the screen shows under the tag, moved later by one step (or left as is) and confirmed. */
    protected static void pickTime(FragmentActivity a, String tag, boolean later) throws Exception {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        Dialog d = f.getDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        List<TextView> bar = new ArrayList<>();
        collect(d.getWindow().getDecorView(), pickers, bar);
        if (later) {
            Method set = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            for (int i = pickers.size() - 1; i >= 0; i--) { // minute, hour, day, month
                NumberPicker p = pickers.get(i);
                if (p.getValue() < p.getMaxValue()) {
                    set.invoke(p, p.getValue() + 1, true);
                    break;
                }
            }
        }
        for (TextView t : bar) {
            if ("确认".contentEquals(t.getText())) t.performClick();
        }
        settle();
    }

    private static void collect(View v, List<NumberPicker> pickers, List<TextView> texts) {
        if (v instanceof NumberPicker) {
            pickers.add((NumberPicker) v);
            return;
        }
        if (v instanceof TextView) texts.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), pickers, texts);
        }
    }

    /** All texts a view tree shows, one string. */
    public static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) sb.append(t).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }
}
