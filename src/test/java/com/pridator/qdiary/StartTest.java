/*
 * Checks the start path step by step. LaunchActivity must hand over to MainActivity, and
 * MainActivity must open the splash screen. After the splash screen gets its permission answer and
 * its countdown runs, the test hands its result back by hand and then reads the list. Data is
 * reset in setUp, three diaries from two months are saved before any screen is built, and flush
 * follows both the saves and the handed-back result so queued data work has landed.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.freshData;
import static com.pridator.qdiary.AppHarness.nextStarted;
import static com.pridator.qdiary.AppHarness.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start, as Android runs it: Application, LaunchActivity, MainActivity with the splash
 * screen over it; then the saved diaries are listed newest first under their month headers,
 * after the top item.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Before
    public void setUp() throws Exception {
        freshData();
    }

    @Test
    public void listsSavedDiariesNewestFirstUnderMonthHeaders() {
        // The saves are out of order (March 5, February 10, March 20), so the expected order can
        // only come from sorting, not from insertion.
        save("march 5", STimestamp.getDepoch(2024, 3, 5), 9);
        save("february 10", STimestamp.getDepoch(2024, 2, 10), 9);
        save("march 20", STimestamp.getDepoch(2024, 3, 20), 9);
        flush();

        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent toMain = nextStarted(launch);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();

        // The splash screen counts down and closes; its result goes back to MainActivity.
        Intent toSplash = nextStarted(main);
        assertEquals(SAdActivity.class.getName(), toSplash.getComponent().getClassName());
        SAdActivity splash = Robolectric.buildActivity(SAdActivity.class, toSplash).setup().get();
        // The user answers its permission question; then the countdown runs.
        splash.onRequestPermissionsResult(10001, new String[0], new int[0]);
        // Eight seconds on the main looper's clock; the next assertion proves the countdown has
        // ended within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertTrue(splash.isFinishing());
        // Robolectric does not deliver a finished activity's result on its own, so the splash
        // screen's code is passed to MainActivity here, with no data.
        shadowOf(main).receiveResult(toSplash, shadowOf(splash).getResultCode(), null);
        flush();

        DiaryListView list = main.findViewById(R.id.slv_main_list);
        assertTrue(DiaryListView.isTopItem(list.getItem(0)));
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < list.getItemListSize(); i++) {
            DiaryListView.ItemData data = DiaryListView.getData(list.getItem(i));
            rows.add(data.rcd == null ? "# " + data.yearMonth : data.rcd.content);
        }
        // Each month header, shown as "# yyyy-MM", comes before that month's diaries, and months
        // run newest first.
        assertEquals(List.of("# 2024-03", "march 20", "march 5", "# 2024-02", "february 10"), rows);
        // Asking for the index one past the last item gives null.
        assertNull(list.getItem(list.getItemListSize()));
    }
}
