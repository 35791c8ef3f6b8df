/*
 * Runs the app's start once so it can be looked at; nothing is asserted. It starts a loopback
 * account server and points SLoginApi at it through a system property, and it seeds three diaries
 * when asked. It then follows LaunchActivity through every screen the app opens until one stays on
 * top. Finally it prints the main screen's title, list rows and empty text, and draws the window
 * to target/qdiary-main.png. run calls settle after each started screen, so queued data work and
 * timers have run before the next screen is read.
 */
package com.pridator.qdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.login.SLoginApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import accountservice.AccountServer;

import java.io.FileOutputStream;
import java.time.Duration;

/** The app's start (README, "Start"); not one of the tests. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; url() then reports the port actually bound.
        AccountServer server = new AccountServer(0);
        System.setProperty(SLoginApi.URL_PROPERTY, server.url());
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Boolean.getBoolean reads the system property qdiary.demo. Only "true" resets the data
        // and seeds it; otherwise the data already stored is shown.
        if (Boolean.getBoolean("qdiary.demo")) {
            AppHarness.freshData();
            // Days are counted back from today. The list therefore ends on today's diary, and the
            // entry from 40 days ago always falls in an earlier month with its own header.
            int today = STimestamp.getDepoch();
            AppHarness.save("Rain all morning; read by the window.", today - 40, 8);
            AppHarness.save("Walked to the lake with Anna.", today - 1, 18);
            AppHarness.save("Started this diary.", today, 9);
        }
        MainActivity main = (MainActivity) run(null, new Intent(app, LaunchActivity.class));
        settle();

        TextView title = main.findViewById(R.id.tv_main_title);
        System.out.println("Title: " + title.getText() + (title.isShown() ? "" : " (shown once the list scrolls)"));
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        // Index 0 is the top item, so the loop starts at 1. Items with no record are month
        // headers.
        for (int i = 1; i < list.getItemListSize(); i++) {
            DiaryListView.ItemData d = DiaryListView.getData(list.getItem(i));
            System.out.println(d.rcd == null ? "  == " + d.yearMonth : String.format("  %-3s%-4s%s  %s",
                    d.day, d.weekday, d.rcd.getClockString(), d.rcd.content));
        }
        if (main.findViewById(R.id.lay_main_empty).isShown())
            System.out.println("Empty text: " + ((TextView) main.findViewById(R.id.tv_main_empty)).getText());

        View decor = main.getWindow().getDecorView();
        // The bitmap takes the size of the laid-out decor view, which follows the screen set in
        // @Config.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/qdiary-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/qdiary-main.png");
        server.stop();
    }

    /** Starts intent's activity, allows what it asks, follows what it opens; returns the one on top. */
    private static Activity run(Activity from, Intent intent) throws Exception {
        // Only intents that name a component reach here. Intents without one are handled in the
        // loop below as permission requests.
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        System.out.println("Started: " + cls.getSimpleName());
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Activity top = activity;
        // Takes each activity this screen started, in order, and calls settle after each one so
        // its effects land before the next is read.
        for (Intent next; (next = shadow.getNextStartedActivity()) != null; settle()) {
            ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
            if (next.getComponent() != null) {
                // top keeps the screen that the nested run left on top, which is what the first
                // call returns when its own screen closes.
                top = run(activity, next);
            } else if (asked != null) {
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                // new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
                // permission asked for is reported as granted.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
            }
        }
        // The splash screen counts down; a screen that closes hands its result back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Three outcomes: a screen still open is the top; a first screen that closed (for example
        // LaunchActivity after opening MainActivity) yields the deepest top; any other closed
        // screen passes its result back to its caller, which becomes the top.
        if (!activity.isFinishing())
            return activity;
        if (from == null)
            return top;
        System.out.println("Closed: " + cls.getSimpleName());
        shadowOf(from).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
        return from;
    }

    /** Lets the data queue finish, then the main looper and the clock run. */
    private static void settle() {
        // The flag sits in an array so the callback lambda can set it.
        boolean[] done = {false};
        DataController.major(RuntimeEnvironment.getApplication()).queryDiaryNumber(n -> done[0] = true);
        // Spins the main looper until the diary-number query answers. Thread.yield gives other
        // threads a turn between passes.
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
