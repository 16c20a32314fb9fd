package com.pelsano.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorroro.UserInfoManager;
import com.dorroro.db.MaopAccountManager;
import com.dorroro.db.MaopAppBeanManager;
import com.pelsano.server.OaServerStub;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/** Shared set-up of the tests: the OA server stand-in, the app's own server settings, and waiting for replies. */
public abstract class OaTestSupport {
    protected OaServerStub server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new OaServerStub().start();
        pointAppAt(app, server);
        // the database helper is a static singleton, so its tables outlive a test: start each test empty
        MaopAppBeanManager.getInstance().deleteAll();
        MaopAccountManager.getInstance().deleteAll();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The settings that NetWorkSetActivity and a login reply write, pointed at the stand-in. */
    public static void pointAppAt(Application app, OaServerStub server) {
        String site = server.url().substring(0, server.url().length() - 1);
        app.getSharedPreferences("userinfo", 0).edit()
                .putString("networkAddr", site + app.getString(R.string.Addr))
                .putString("networkUrl", site)
                .putString("imageServerUrl", site)
                .commit();
        UserInfoManager.getInstance().baseUrl(site);
    }

    /** A stored session, as a successful login leaves it. */
    protected void loggedIn() {
        SharedPreferences.Editor e = app.getSharedPreferences("userinfo", 0).edit();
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
