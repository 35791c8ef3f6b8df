/*
 * Drives the account screen under Robolectric on a fixed small xhdpi screen. Each test seeds
 * diaries or settings through AppHarness, builds activities, taps their rows, and checks texts,
 * dialogs, toasts, started intents, stored settings and posted notifications. setUp gives every
 * test fresh data. tearDown resets the DataController singleton, so the next class opens its own
 * database. The backup test calls setUp again partway through to start over on an empty database.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.clear;
import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.freshData;
import static com.pridator.qdiary.AppHarness.nextStarted;
import static com.pridator.qdiary.AppHarness.save;
import static com.pridator.qdiary.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.SRedDotManager;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SNotifyController;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The account screen, row by row, as a user tries it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountActivityTest {
    /**
     * The application context, used to reach the NotificationManager and to read whether reminders
     * are on.
     */
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        freshData();
    }

    /** The next test class gets a controller on its own database. */
    @After
    public void tearDown() throws Exception {
        // Resets DataController's static sInstance field, so no controller outlives this class.
        clear(DataController.class, "sInstance");
    }

    @Test
    public void statsFromTheListsTopItem() {
        // Diaries fall on today, yesterday and three days ago. Words: "hello world" counts 2, the
        // padded CJK text 3 and "one, two" 2, for 7 in all. The streak is 2, today and yesterday,
        // since no diary fills the day before yesterday.
        int today = STimestamp.getDepoch();
        save("hello world", today, 9);
        save("  一二三  ", today - 1, 9);
        save("one, two", today - 3, 9);
        flush();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        // Tapping the top item's avatar must start AccountActivity, and the intent it sent is
        // replayed to build that screen.
        list.getChildAt(0).findViewById(R.id.item_sib_avatar).performClick();
        Intent intent = nextStarted(main);
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        Activity acc = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        flush();
        assertEquals("3", text(acc, R.id.tv_set_diaries));
        assertEquals("7", text(acc, R.id.tv_set_words));
        assertEquals("2", text(acc, R.id.tv_set_combo));
        assertEquals("V1.8.68", text(acc, R.id.tv_set_ver));
        // Checks which optional rows show: the ICP row is gone, while the privacy settings and
        // authors' works rows are visible.
        assertEquals(View.GONE, acc.findViewById(R.id.lay_set_icp).getVisibility());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.lay_set_privacy_settings).getVisibility());
        assertEquals(View.VISIBLE, acc.findViewById(R.id.lay_set_authors_works).getVisibility());
    }

    @Test
    public void reminderSwitchIsKeptAndTheReminderFollowsIt() {
        // One reminder item is saved, so checkForNotification has something to post once reminders
        // are on.
        SNotifyController.Item item = new SNotifyController.Item();
        item.id = 1;
        item.v = 1;
        item.e = STimestamp.depNull();
        item.c1 = 24 * 60;
        SNotifyController.getInstance().save(item);
        NotificationManager nm = mContext.getSystemService(NotificationManager.class);

        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        // Reminders start on, so this first tap turns them off, and SNotification records that.
        c.get().findViewById(R.id.sis_set_notification).performClick();
        assertFalse(SNotification.isEnabled(mContext));
        // With the screen gone and reminders off, the check posts no notification.
        c.pause().stop().destroy();
        DataController.checkForNotification(mContext);
        assertEquals(0, shadowOf(nm).size());

        // After a restart the switch shows off, so a tap turns it on again.
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        acc.findViewById(R.id.sis_set_notification).performClick();
        assertTrue(SNotification.isEnabled(mContext));
        DataController.checkForNotification(mContext);
        // Turned on again, the same check posts exactly one notification.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void fontSizeIsPickedShownKeptAndUsed() {
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        acc.findViewById(R.id.lay_set_font).performClick();
        // The font dialog lists five sizes; item 3 is 20.
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(5, dlg.getListView().getCount());
        shadowOf(dlg).clickOnItem(3);
        // The row shows the new size at once.
        assertEquals("20", text(acc, R.id.tv_set_font_set));
        // Two seconds on the main looper run the delayed work that stores the size in Configs and
        // Params.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(20, Configs.getFontSize());
        assertEquals(20, Params.current().fontSize);

        // Converts 20 sp to pixels. On this xhdpi screen at the default font scale that is 20 * 2
        // = 40 px, and the editor, the list row and the share screen must all match it.
        float px = 20 * acc.getResources().getDisplayMetrics().scaledDensity;
        Activity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        assertEquals(px, ((TextView) edit.findViewById(R.id.ste_edit_input)).getTextSize(), 0.1);
        save("big", STimestamp.getDepoch(), 9);
        flush();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        // The list may begin with rows that are not diaries, so the first child holding a content
        // view is taken as the diary row.
        View row = null;
        for (int i = 0; row == null && i < list.getChildCount(); i++)
            row = list.getChildAt(i).findViewById(R.id.item_cv_content);
        assertEquals(px, ((TextView) row).getTextSize(), 0.1);
        // The share screen gets diary id 1 and must show the text "big" at the same size.
        Activity share = Robolectric.buildActivity(DiaryShareActivity.class,
                new Intent().putExtra("EXTRA_ID", 1)).setup().get();
        flush();
        assertEquals("big", text(share, R.id.tv_share_content));
        assertEquals(px, ((TextView) share.findViewById(R.id.tv_share_content)).getTextSize(), 0.1);
    }

    @Test
    public void backupThenRestoreBringsBackWhatIsMissing() throws Exception {
        int today = STimestamp.getDepoch();
        // diaries are told apart by the second they were made in
        save("first", today - 1, 9);
        // The one-second pause gives "second" a later creation second than "first".
        Thread.sleep(1000);
        Record second = save("second", today, 9);
        flush();
        ActivityController<AccountActivity> c = Robolectric.buildActivity(AccountActivity.class).setup();
        AccountActivity acc = c.get();
        // with no backup yet, restore fails
        acc.findViewById(R.id.lay_set_backup).performClick();
        // In the backup dialog, item 0 backs up and item 1 restores. With no backup file yet,
        // restore shows the failure toast and the diaries stay as they were.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        flush();
        assertEquals(acc.getString(R.string.slib_failed), ShadowToast.getTextOfLatestToast());
        // contents lists diaries newest first.
        assertEquals("second,first", contents());
        acc.findViewById(R.id.lay_set_backup).performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // back closes the dialog first, not the screen
        assertTrue(acc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(dlg.isShowing());
        assertFalse(acc.isFinishing());
        acc.findViewById(R.id.lay_set_backup).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        flush();
        assertEquals(acc.getString(R.string.slib_backup_done), ShadowToast.getTextOfLatestToast());
        // The backup lands as a non-empty backup.json in the app's external files directory.
        assertTrue(new File(acc.getExternalFilesDir(null), "backup.json").length() > 0);
        // deleted in the app since the backup: restore lists it again
        DataController.major(null).delRecord(STimestamp.getCurEpoch(), second, null);
        flush();
        assertEquals("first", contents());
        acc.findViewById(R.id.lay_set_backup).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        flush();
        // Restore adds back the missing diary without repeating "first".
        assertEquals("second,first", contents());
        c.pause().stop().destroy();

        // a new phone: the database is gone, and one new diary is written
        setUp();
        Thread.sleep(1000);
        save("third", today, 9);
        flush();
        // The loop restores twice; the second pass must leave the same three diaries, so restoring
        // again adds no copies.
        for (int round = 0; round < 2; round++) {
            acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
            acc.findViewById(R.id.lay_set_backup).performClick();
            shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
            flush();
            assertEquals(acc.getString(R.string.slib_restore_done), ShadowToast.getTextOfLatestToast());
            // The diary written locally stays, next to the two from the backup.
            assertEquals("third,second,first", contents());
        }
    }

    @Test
    public void shareTheAppThroughTheChooser() {
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        acc.findViewById(R.id.lay_set_share).performClick();
        // The share row starts a chooser titled with the app name. The chooser wraps a send intent
        // whose text begins with that name.
        Intent chooser = shadowOf(acc).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String name = acc.getString(R.string.app_name);
        assertEquals(name, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(name));
    }

    @Test
    public void rateOpensTheMarketPageAndIsRemembered() {
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        acc.findViewById(R.id.lay_set_score).performClick();
        // The rate row starts a view intent on the app's market page and records ALREADY_SCORED.
        Intent market = shadowOf(acc).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.pridator.qdiary", market.getDataString());
        assertTrue(SConfigsBase.get("ALREADY_SCORED", false));
    }

    @Test
    public void theThreeTextScreensOpenWithTheirText() {
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        int[][] rows = {{R.id.lay_set_authors_works, R.string.slib_authors_works_text},
                {R.id.lay_set_faq, R.string.slib_faq_text},
                {R.id.lay_set_terms_of_use, R.string.slib_terms_of_use_text}};
        for (int[] row : rows) {
            acc.findViewById(row[0]).performClick();
            Intent intent = shadowOf(acc).getNextStartedActivity();
            // The authors' works row opens SAuthorsWorksActivity. The FAQ and terms rows both open
            // STermsOfUseActivity, and the intent decides which text shows.
            Class<? extends Activity> cls = row[0] == R.id.lay_set_authors_works
                    ? SAuthorsWorksActivity.class : STermsOfUseActivity.class;
            Activity page = Robolectric.buildActivity(cls, intent).setup().get();
            assertEquals(acc.getString(row[1]), text(page, R.id.slib_txt_tv_text));
        }
    }

    @Test
    public void donationIsAnsweredUnpaid() {
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        View row = acc.findViewById(R.id.lay_set_thanks);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the donation dialog and running the looper ends with the unpaid toast.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(acc.getString(R.string.slib_donate_unpaid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void daysInARowCountOnlyUpToYesterday() {
        int today = STimestamp.getDepoch();
        save("a", today - 3, 9);
        save("b", today - 2, 9);
        flush();
        // Two consecutive days with nothing yesterday still give 0, since the run must reach
        // yesterday.
        assertEquals("0", text(Robolectric.buildActivity(AccountActivity.class).setup().get(), R.id.tv_set_combo));
        save("c", today - 1, 9);
        flush();
        // Yesterday's diary joins the two before it, so the run becomes 3.
        assertEquals("3", text(Robolectric.buildActivity(AccountActivity.class).setup().get(), R.id.tv_set_combo));
    }

    /** Keys are ids: FAQ (65536) and authors' works (131072) leave backup's dot (196608) on. */
    @Test
    public void redDotsShowUntilTheirRowIsFirstOpened() {
        // On fresh data the list's top item shows a red dot.
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        flush();
        View dot = ((DiaryListView) mc.get().findViewById(R.id.slv_main_list)).getChildAt(0)
                .findViewById(R.id.item_v_red_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        Activity acc = Robolectric.buildActivity(AccountActivity.class).setup().get();
        acc.findViewById(R.id.lay_set_faq).performClick();
        acc.findViewById(R.id.lay_set_authors_works).performClick();
        assertFalse(SRedDotManager.isShown(65536));
        assertFalse(SRedDotManager.isShown(131072));
        assertTrue(SRedDotManager.isShown(196608));
        // After the FAQ and authors' works rows are opened, the list keeps its dot, because
        // backup's key is still shown.
        mc.pause().resume();
        flush();
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Opening backup clears the last key, and after a resume the dot turns invisible.
        acc.findViewById(R.id.lay_set_backup).performClick();
        assertFalse(SRedDotManager.isShown(196608));
        mc.pause().resume();
        flush();
        assertEquals(View.INVISIBLE, dot.getVisibility());
    }

    /**
     * Joins the contents of the stored diaries with commas, in getRecords order.
     */
    private String contents() {
        StringBuilder sb = new StringBuilder();
        for (Record r : DataController.major(null).getRecords())
            sb.append(sb.length() == 0 ? "" : ",").append(r.content);
        return sb.toString();
    }
}
