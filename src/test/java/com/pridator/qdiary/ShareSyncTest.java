/*
 * Drives the share and sync screens under Robolectric against data that is reset before each test.
 * Diaries are saved through DataController. Then MainActivity, ShareActivity, AccountActivity and
 * SyncActivity are each built from the intent that the screen before it started, and the tests
 * read their views and click their buttons. setUp must run first, because save uses the
 * DataController it stores.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.idle;
import static com.pridator.qdiary.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Screens from other versions that stay in the build: ShareActivity and SyncActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareSyncTest {
    private DataController mDc;

    @Before
    public void setUp() throws Exception {
        mDc = AppHarness.freshData();
    }

    private Record save(String content, int day, int hour) {
        Record r = new Record();
        r.content = content;
        // The time is half past the given hour on that day of March 2024. For example, day 5 and
        // hour 9 give 09:30 on 2024-03-05, which is the clock text that the assertions below
        // expect.
        r.time = STimestamp.getDayBeginEpoch(STimestamp.getDepoch(2024, 3, day)) + hour * 3600 + 1800;
        mDc.saveRecord(STimestamp.getCurEpoch(), r, null);
        // Returns the same Record it saved, so a test can change it and save it again.
        return r;
    }

    @Test
    public void aDiaryIsShownAndSharedAsAPicture() {
        Record r = save("a day to share", 5, 9);
        r.images.add("/sdcard/DCIM/gone.png");
        // Saves the record again, now with one image path, so the share screen has a picture to
        // check and show.
        mDc.saveRecord(STimestamp.getCurEpoch(), r, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        // A one-element array, because the lambda can only change state it reaches through an
        // effectively final variable.
        int[] checks = {0};
        LocalImagesTask.getInstance(main).checkAll(main, () -> checks[0]++);
        assertEquals(1, checks[0]);

        new RecordItem(r, "", "", "").share(main);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, nextStarted(main)).setup().get();
        // Building ShareActivity runs one more image check, which raises the count from 1 to 2.
        assertEquals(2, checks[0]); // its pictures checked
        assertEquals("a day to share", ((TextView) share.findViewById(R.id.tv_share_content)).getText().toString());
        assertEquals("09:30", ((TextView) share.findViewById(R.id.tv_share_time)).getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.sib_share_image).getVisibility());
        // Clicking share must start a chooser whose wrapped intent is typed image/png; that shows
        // the diary leaves as a rendered picture, not as text.
        share.findViewById(com.velsadex.slib.R.id.slib_share_stb_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals("image/png", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // no id, and an id that is not positive: the screen closes
        assertTrue(Robolectric.buildActivity(ShareActivity.class, new Intent(main, ShareActivity.class)).setup().get().isFinishing());
        // Passes id 0, which is not positive, so this screen must also finish at once.
        ShareActivity.startActivityForResult(main, 0);
        assertTrue(Robolectric.buildActivity(ShareActivity.class, nextStarted(main)).setup().get().isFinishing());
    }

    @Test
    public void syncListsEachDiaryAndUploadsTheSettingsOnceASecondAfterTheLastTap() throws Exception {
        save("short note", 4, 20);
        save("abcdefghijklmnopqrstuvwxy", 5, 9);
        flush();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals(View.GONE, account.findViewById(R.id.lay_set_sync).getVisibility());
        // The sync row is hidden on the account screen, so the private opener is called through
        // reflection instead of a click.
        Method open = AccountActivity.class.getDeclaredMethod("openSyncActivity");
        open.setAccessible(true);
        open.invoke(account);
        SyncActivity sync = Robolectric.buildActivity(SyncActivity.class, nextStarted(account)).setup().get();
        ListView list = sync.findViewById(com.velsadex.slib.R.id.slib_sync_lv_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        // Rows run newest first. Content is cut to 20 characters plus "...", so the 25 letters a
        // to y become "abcdefghijklmnopqrst...", while the 10-character "short note" stays whole.
        assertEquals(List.of("2024-03-05 09:30 abcdefghijklmnopqrst...", "2024-03-04 20:30 short note"), rows);

        // an upload reads the device's settings first
        SConfigsBase.setFontSize(18);
        // Params starts at 0 and the device's value is 18, so an upload shows up as Params
        // becoming 18.
        Params.current().fontSize = 0;
        View syncBtn = sync.findViewById(com.velsadex.slib.R.id.slib_sync_stb_sync);
        syncBtn.performClick();
        // Tap at 0 ms, then tap again at 500 ms. The second tap restarts the one-second wait, so
        // nothing runs until 1500 ms.
        idle(500);
        syncBtn.performClick();
        idle(999);
        assertEquals(0, Params.current().fontSize);
        // At 1000 ms after the last tap the upload runs and reads the device's font size.
        idle(1);
        assertEquals(18, Params.current().fontSize);
        // Reset to 0 and wait 3 seconds: the value staying 0 proves the two taps gave only one
        // upload.
        Params.current().fontSize = 0;
        idle(3000);
        assertEquals(0, Params.current().fontSize);
    }
}
