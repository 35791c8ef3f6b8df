/*
 * Tests the daily reminder and the background pictures. The reminder's time of day is steered by
 * swapping the default time zone: at() turns a wanted local clock into a zone offset, and tearDown
 * restores the real zone. The reminder is fired through the NotifyWorker run directly, a time-tick
 * broadcast, the scheduled alarm and DataController.checkForNotification, each checked against the
 * notification manager's posted list. The picture tests open the image picker and clip screens
 * from the main screen through pickAndClip, then check the stored paths and the decoded bitmap
 * sizes.
 */
package com.pridator.qdiary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.widget.*;

import androidx.work.*;

import com.velsadex.slib.R.id;
import com.velsadex.slib.activity.*;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.*;

/** The daily reminder (18:30 to 21:00) and the background pictures (the list's and today's). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReminderTest {
    /**
     * Captured before a test changes it, since zone() replaces the process-wide default.
     */
    private final TimeZone mZone = TimeZone.getDefault();
    private Application mApp;
    private NotificationManager mNm;
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        // sInstance is cleared, so SNotifyController.getInstance() in a test doesn't return one
        // left from an earlier test.
        AppHarness.clear(SNotifyController.class, "sInstance");
        mApp = (Application) RuntimeEnvironment.getApplication();
        mNm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mZone);
    }

    @Test
    public void remindsOnceADayInsideTheWindowWithTheSwitchOn() throws Exception {
        // Before any screen opens, exactly one unique work is already enqueued under this name.
        assertEquals(1, WorkManager.getInstance(mApp).getWorkInfosForUniqueWork("notifyWork30006").get().size());
        // Shifts the zone so the local clock reads about 18:00, half an hour before the window.
        int offset = at(18 * 60);
        zone(offset);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        // After a round trip through the background, the stored items hold the default reminder:
        // enabled, from today with no end, 1110 to 1260 minutes, that is 18 * 60 + 30 = 18:30 to
        // 21 * 60 = 21:00.
        mMain.pause().stop().restart().start().resume();
        assertEquals("[{\"id\":1,\"type\":1,\"v\":1,\"d\":" + STimestamp.getDepoch() + ",\"e\":" + STimestamp.depNull()
                + ",\"c0\":1110,\"c1\":1260}]", SConfigsBase.get("NOTIFY_ITEMS", ""));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        // The next alarm is at today's 18:30: the day's start in seconds plus 1110 * 60, converted
        // to milliseconds.
        assertEquals((STimestamp.getDayBeginEpoch(STimestamp.getDepoch()) + 1110 * 60) * 1000L,
                alarms.peekNextScheduledAlarm().triggerAtTime);

        // Runnable::run runs the worker's tasks on the calling thread, so doWork completes before
        // the assert.
        Application.NotifyWorker worker = new Application.NotifyWorker(mApp, new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, List.of(), new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null));
        worker.doWork();
        assertEquals(0, shadowOf(mNm).size()); // 18:00, before the window

        zone(offset + 60); // 19:00, the same day
        // Inside the window but with notifications turned off, a tick posts nothing.
        SNotification.setEnabled(mApp, false);
        tick();
        assertEquals(0, shadowOf(mNm).size());

        SNotification.setEnabled(mApp, true);
        // With notifications back on, firing the alarm and idling the main looper posts the
        // reminder.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(mNm).getAllNotifications().get(0);
        assertEquals(mApp.getString(R.string.notify_title) + mApp.getString(R.string.notify_content),
                shadowOf(n).getContentTitle() + "" + shadowOf(n).getContentText());
        assertEquals(R.drawable.ic_notification, n.getSmallIcon().getResId());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, mNm.getNotificationChannel(n.getChannelId()).getImportance());
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        mNm.cancelAll();
        // After today's reminder, neither the worker nor a tick posts another one on the same day.
        worker.doWork();
        tick();
        assertEquals(0, shadowOf(mNm).size()); // once a day
    }

    @Test
    public void itemDaysAndOnceADay() {
        // -720 minutes is UTC-12, and today is read in that zone.
        zone(-720);
        int today = STimestamp.getDepoch();
        item(1, today + 1, STimestamp.depNull());
        item(2, today - 5, today - 1);
        DataController.checkForNotification(mApp);
        // Item 1 starts tomorrow and item 2 ended yesterday, so neither is due today.
        assertEquals(0, shadowOf(mNm).size()); // one starts tomorrow, one has ended

        item(3, today, STimestamp.depNull());
        DataController.checkForNotification(mApp);
        assertEquals(1, shadowOf(mNm).size());
        mNm.cancelAll();
        // The same instant at UTC+12 is exactly one day later locally, so item 3, which has no
        // end, fires again.
        zone(720);
        DataController.checkForNotification(mApp);
        assertEquals(1, shadowOf(mNm).size()); // the next day
    }

    @Test
    public void pickedBackgroundIsClippedKeptAndShown() throws Exception {
        // A 600 px picture for the picker; its path becomes the stored background.
        String pic = EditTest.picture(600).getPath();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        AppHarness.flush();
        DiaryListView list = mMain.get().findViewById(R.id.slv_main_list);
        // Tapping the list's top item opens the fragment that holds the picture button.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHarness.flush();
        mMain.get().findViewById(R.id.sib_bgf_pic).performClick();
        pickAndClip(false); // OK with nothing picked leaves the background as it was
        assertEquals("", Configs.getTodayMyBgUri());
        mMain.get().findViewById(R.id.sib_bgf_pic).performClick();
        pickAndClip(true);
        assertEquals(pic, Configs.getTodayMyBgUri());
        // At xhdpi (2 px per dp) the clip is 480 px high, while the fragment's image shows the
        // full 600 px picture.
        assertEquals(480, BitmapFactory.decodeFile(Configs.getTodayMyBgClip()).getHeight()); // 240 dp
        assertEquals(600, width(mMain.get().findViewById(R.id.iv_bgf_bg)));

        // a tap on the fragment's body closes it; the list's top item shows the clip (360 dp)
        mMain.get().findViewById(R.id.lay_bgf_body).performClick();
        AppHarness.flush();
        assertTrue(mMain.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof EmptyFragment);
        // 720 px is the 360 dp width at 2 px per dp.
        assertEquals(720, width(list.getChildAt(0).findViewById(R.id.item_iv_bg)));
    }

    /** TodayBgFragment's "My background": the picked picture is copied into the app, kept and shown. */
    @Test
    public void todaysOwnBackgroundIsCopiedKeptAndShown() throws Exception {
        EditTest.picture(600);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        mMain.get().startFragment(TodayBgFragment.class);
        AppHarness.flush();
        mMain.get().findViewById(R.id.sib_ftb_options).performClick();
        // Item 1 of the options dialog leads to the picker.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        pickAndClip(true);
        String copy = Configs.getTodayMyBgUri();
        // The picture is stored as a copy named todayMyBg in the app's files dir, not at its own
        // path, and the copy keeps the full 600 px width.
        assertEquals(new File(mApp.getFilesDir(), "todayMyBg").getPath(), copy);
        assertEquals(600, BitmapFactory.decodeFile(copy).getWidth());
        assertEquals(600, width(mMain.get().findViewById(R.id.iv_ftb_bg)));
    }

    /** From the picker that main opened: picks the first picture (or none), OK, then OK on the clip. */
    private void pickAndClip(boolean pick) {
        Activity picker = EditTest.follow(mMain, SImagePickerActivity.class);
        // The first picture in the grid is chosen; OK then returns to main. Without a pick, no
        // clip screen follows.
        if (pick) ((GridView) picker.findViewById(id.slib_ipk_gv_images)).performItemClick(null, 0, 0);
        picker.findViewById(id.slib_ipk_stb_ok).performClick();
        EditTest.back(mMain, picker, 1);
        if (!pick) return;
        Activity clip = EditTest.follow(mMain, SImageClipActivity.class);
        clip.findViewById(id.slib_icp_stb_ok).performClick();
        EditTest.back(mMain, clip, 1);
    }

    private static int width(ImageView iv) {
        // Reads the width of the bitmap an ImageView holds; the view's drawable must be a
        // BitmapDrawable.
        return ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth();
    }

    private void tick() {
        // A minute tick as the system would send it; idling the main looper lets its receivers
        // run.
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves an enabled item open all day, from start to end (days). */
    private static void item(int id, int start, int end) {
        SNotifyController.Item it = new SNotifyController.Item();
        it.id = id;
        it.v = 1;
        it.d = start;
        it.e = end;
        // c1 is the window's end in minutes of the day, so 1440 reaches the day's end; c0 is left
        // unset.
        it.c1 = 24 * 60;
        SNotifyController.getInstance().save(it);
    }

    /** Sets the local time zone to offset minutes; -720 and 720 are a day apart. */
    private static void zone(int offset) {
        // The offset is in minutes; SimpleTimeZone takes milliseconds.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "T"));
    }

    /** The zone offset at which the clock shows about clock (minutes of the day) now. */
    private static int at(int clock) {
        // System.currentTimeMillis() / 60000 % 1440 is the UTC minute of the day now, and the
        // difference is wrapped into -720 to 719. For example, at 10:00 UTC (600) with clock 1080
        // (18:00): (1080 - 600 + 720) mod 1440 = 1200, and 1200 - 720 = 480, which is UTC+8.
        // Seconds are dropped, hence "about".
        return Math.floorMod(clock - (int) (System.currentTimeMillis() / 60000 % 1440) + 720, 1440) - 720;
    }
}
