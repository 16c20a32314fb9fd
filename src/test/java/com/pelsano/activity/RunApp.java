/*
 * Runs the app's launch sequence as a single Robolectric test, first pointing the app at an
 * OaServerStub. main runs that test through JUnitCore with preinstrumented jars turned off, prints
 * any failure traces and exits 0 only on success. run() builds and sets up each started activity
 * in turn, lets its replies land, and records the screen with show(). It then polls for the next
 * started activity and stops after the fourth screen, or when none starts within about five
 * seconds.
 */
package com.pelsano.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pelsano.server.OaServerStub;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the launcher activity under Robolectric, pointed at the OA server stand-in, and follows it from
 * screen to screen (splash, then login), printing each screen with its texts and writing a PNG of it to
 * target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner, so the property is already in place
        // when the runner prepares its Android classes.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result r = JUnitCore.runClasses(RunApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // A nonzero status lets a script tell a failed walk from a completed one; the traces are
        // printed first.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OaServerStub server = new OaServerStub().start();
        OaTestSupport.pointAppAt(app, server);
        System.out.println("OA server stand-in at " + server.url());
        // The launcher intent comes from the app's own manifest; if it is null the loop body never
        // runs and the server is simply stopped.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // n numbers the screens 1 to 4 and also names the PNG files; the loop ends early once a
        // wait finds no started activity.
        for (int n = 1; next != null && n <= 4; n++) {
            // asSubclass throws ClassCastException if the started component is not an Activity,
            // which fails the run.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(cls, next).setup().get();
            OaTestSupport.settle();
            show(a, n);
            // Cleared so that, if the polling below finds nothing within five seconds, the loop
            // ends instead of rebuilding the same screen.
            next = null;
            // Each settle() idles the main looper about 30 times with 10 ms sleeps, so a splash
            // delay or a server reply can start the next screen between checks.
            for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; ) {
                OaTestSupport.settle();
                next = shadowOf(app).getNextStartedActivity();
            }
        }
        server.stop();
    }

    private static void show(Activity a, int n) throws Exception {
        View decor = a.getWindow().getDecorView();
        System.out.println("screen " + n + ": " + a.getClass().getName());
        System.out.println("  texts: " + OaTestSupport.texts(decor));
        // The decor view reports zero size when it has not been laid out; the drawing then falls
        // back to 320×470 pixels, because createBitmap rejects a zero size.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 320, h = decor.getHeight() > 0 ? decor.getHeight() : 470;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File dir = new File("target/screenshots");
        dir.mkdirs();
        // For example, the second screen of an activity class Foo is written as screen2-Foo.png,
        // so the files sort in visiting order.
        File png = new File(dir, "screen" + n + "-" + a.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + png.getPath());
    }
}
