/*
 * Drives the app under Robolectric as the tests need it. server() points the stored base URL
 * preferences and the ad domain system property at the shared StandInServer. start() runs the
 * welcome screen and follows its started intent into MainActivity, and follow() with settle()
 * moves from one started screen to the next and waits for that screen's requests to finish.
 * texts() and screenshot() read back what a screen shows. Every start path calls server() first,
 * so the preferences already hold the server's URLs when an activity first reads them.
 */
package com.jalvinia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvinia.activity.MainActivity;
import com.jalvinia.activity.WelcomeActivity;
import com.jalvinia.utils.PreUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as Android would: the server stand-in, then the launcher, followed to the next screen. */
public class AppRun {

    /**
     * Returns StandInServer.shared() and rewrites both URL preferences on every call, so a later
     * call made only to reach the store writes the same values again. The v2 path is stored as
     * BASE_URL and the v1 path as USER_BASE_URL.
     */
    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.shared();
        PreUtils.setString(RuntimeEnvironment.getApplication(), "BASE_URL", StandInServer.BASE + "/api/v2");
        PreUtils.setString(RuntimeEnvironment.getApplication(), "USER_BASE_URL", StandInServer.BASE + "/api/v1");
        System.setProperty("valvorix.ad.domain", StandInServer.BASE); // the ad SDK's server
        return server;
    }

    /** Launcher → MainActivity, with the main looper run until the screen has loaded. */
    public static MainActivity start() throws Exception {
        server();
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the main looper by three seconds so work the welcome screen posted or delayed
        // runs before its started intent is read.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        MainActivity main = follow(welcome.get(), MainActivity.class);
        return main;
    }

    /** Builds the activity that {@code from} started last, asserting its class. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        // Takes the started intent off the shadow's list. If nothing was started, next is null and
        // getComponent() throws instead of failing the assertion with a message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Builds a new activity from the captured intent so its extras reach onCreate; setup()
        // drives it through create and resume.
        T activity = Robolectric.buildActivity(cls, next).setup().get();
        settle();
        return activity;
    }

    /** Lets background requests to the stand-in finish and their callbacks run. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms give background threads about one second to answer. Idling the
        // main looper after each sleep runs the callbacks they posted, in order.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Depth-first, in child order: adds the text of every visible TextView whose text is
     * non-empty, Buttons and EditTexts included since they extend TextView. A view that is not
     * VISIBLE drops its whole subtree, even children that are visible themselves.
     */
    public static void texts(View v, List<String> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Measures and lays out the decor view at exactly 480 by 800 so the drawing matches the
     * bitmap's size. The quality argument of 100 has no effect because PNG is lossless.
     */
    public static void screenshot(Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
