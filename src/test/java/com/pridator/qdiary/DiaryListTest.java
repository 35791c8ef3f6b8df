/*
 * Drives MainActivity's diary list as a user would. Diaries are saved straight through
 * DataController, and the activity is started with the data queue flushed. Rows are then found,
 * scrolled to and clicked, and each screen they open is built from the intent MainActivity
 * started. The rows and describe helpers turn list items into short strings, so paging, month
 * headers and day labels can be checked with one list comparison. Two tests skip the running
 * screen: they call MainActivity's private item builders through reflection and feed DiaryListView
 * items directly, to pin down the line-type, preload and near-position rules.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.widget.SPhotoViewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The diary list on MainActivity and what its rows open, tried as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiaryListTest {
    private final Context mApp = RuntimeEnvironment.getApplication();
    /**
     * Today as a day number, used where the date matters to the screen: the share time line and
     * the days-since count.
     */
    private final int mToday = STimestamp.getDepoch();
    /**
     * A fixed day in a leap year; mMar5 - 5 is February 29 and mMar5 - 6 February 28, which the
     * grouping tests depend on.
     */
    private final int mMar5 = STimestamp.getDepoch(2024, 3, 5);

    /** A fresh data controller (and FileProvider roots) for this test's folders, none left over. */
    @Before
    @After
    public void freshData() throws Exception {
        // Runs both before and after each test, so no DataController singleton outlives a test.
        // The FileProvider path cache is cleared too, because each test gets its own app folders
        // and stale roots would point share URIs at the old ones.
        AppHarness.clear(DataController.class, "sInstance");
        java.lang.reflect.Field f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((java.util.Map<?, ?>) f.get(null)).clear();
    }

    private static Record diary(int depoch, int hour, String content, String... images) {
        Record record = new Record();
        // hour may be negative: -3 gives 21:00 on the day before depoch.
        record.time = STimestamp.getDayBeginEpoch(depoch) + hour * 3600L;
        record.content = content;
        record.images.addAll(List.of(images));
        return record;
    }

    private void save(Record record) {
        // The callback is null; callers rely on start() or flush() to let the queued save finish.
        DataController.major(mApp).saveRecord(STimestamp.getCurEpoch(), record, null);
    }

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        // Drops whatever MainActivity started while coming up, so the next started activity a test
        // reads is the one its own click caused.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** "# month" for a header, "day content" for a diary. */
    private static List<String> rows(DiaryListView list) {
        List<String> rows = new ArrayList<>();
        // Starts at 1 to skip the list's top item at position 0.
        for (int i = 1; i < list.getItemListSize(); i++) {
            DiaryListView.ItemData d = DiaryListView.getData(list.getItem(i));
            rows.add(d.rcd == null ? "# " + d.yearMonth : d.day + " " + d.rcd.content);
        }
        return rows;
    }

    /** View viewId of the row of the diary with this content, scrolled onto the screen. */
    private static <T extends View> T inRow(MainActivity main, String content, int viewId) {
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        for (int i = 0; i < list.getItemListSize(); i++) {
            DiaryListView.ItemData d = DiaryListView.getData(list.getItem(i));
            if (d.rcd != null && content.equals(d.rcd.content)) {
                // Scrolling and then idling the looper lays the row out, so it has a child view.
                // The child index is the item position minus the first visible position.
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(viewId);
            }
        }
        throw new AssertionError(content);
    }

    @Test
    public void secondPageJoinsTheFirstPagesMonth() {
        // 40 diaries 12 hours apart, March 20 9:00 back to February 29 21:00: the first page of 30
        // ends with the first of March 5's two diaries.
        for (int i = 0; i < 40; i++)
            save(diary(mMar5 + 15 - i / 2, i % 2 == 0 ? 9 : -3, "d" + i));
        MainActivity main = start();
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        // Top item, one March header and the first page of 30 diaries.
        assertEquals(1 + 1 + 30, list.getItemListSize());

        // Scrolling to the last item makes the list load the next page, which flush lets finish.
        list.scrollToPosition(list.getItemListSize() - 1);
        flush();
        List<String> rows = rows(list);
        assertEquals(1 + 2 + 40, list.getItemListSize());
        // rows[0] is the March header, so rows[30] is d29, the first page's last diary. d30 on
        // page two shows an empty day label because it continues March 5 rather than starting it
        // again.
        assertEquals(List.of("5 d29", " d30", "4 d31"), rows.subList(30, 33));
        // The February header is inserted before d39, pushing d39 from rows[40] to rows[41].
        assertEquals(List.of("# 2024-03", "# 2024-02", "29 d39"), List.of(rows.get(0), rows.get(40), rows.get(41)));
    }

    @Test
    public void deleteAsksThenSoftDeletes() {
        save(diary(mMar5, 9, "keep"));
        save(diary(mMar5 + 1, 9, "gone"));
        MainActivity main = start();
        OptionsBubble bubble = main.findViewById(R.id.lay_main_options_bub);
        View options = inRow(main, "gone", R.id.item_sib_options);
        // The options button toggles the bubble: the first click shows it and the second hides it.
        options.performClick();
        assertTrue(bubble.isShowing());
        options.performClick();
        assertFalse(bubble.isShowing());

        // Cancelling first must keep the row; confirming next must remove "6 gone" (mMar5 + 1 is
        // March 6) from the list.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            inRow(main, "gone", R.id.item_sib_options).performClick();
            bubble.findViewById(R.id.stb_opb_del).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Delete this diary?", shadowOf(dialog).getMessage());
            dialog.getButton(button).performClick();
            flush();
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE, rows(main.findViewById(R.id.slv_main_list)).contains("6 gone"));
        }
        // The database is read directly: the row still exists, with flag "-" and an update time
        // within a minute of now, so the delete only marks it.
        try (Cursor c = SQLiteDatabase.openDatabase(mApp.getDatabasePath("slf.qingqing").getPath(), null, 0)
                .rawQuery("SELECT flag, upd_at FROM records WHERE content = 'gone'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("-", c.getString(0));
            assertTrue(Math.abs(c.getLong(1) - STimestamp.getCurEpoch()) < 60);
        }
    }

    @Test
    public void shareHandsTheChooserAPngOfTheDiary() throws Exception {
        // At xhdpi the density is 2, so 22 becomes a text size of 44 px on the share card.
        SConfigsBase.setFontSize(22);
        Record diary = diary(mToday, 0, "By the lake");
        diary.address = "Lake Road 1";
        save(diary);
        MainActivity main = start();
        inRow(main, "By the lake", R.id.item_sib_options).performClick();
        main.findViewById(R.id.stb_opb_share).performClick();
        // The share button's intent is kept and reused below to build the share screen a second
        // time.
        Intent toShare = shadowOf(main).getNextStartedActivity();
        DiaryShareActivity share = Robolectric.buildActivity(DiaryShareActivity.class, toShare).setup().get();
        flush();
        assertEquals("By the lake", text(share, R.id.tv_share_content));
        assertEquals(22 * 2f, ((TextView) share.findViewById(R.id.tv_share_content)).getTextSize(), 0.1f);
        // hour 0 gives the time "00:00".
        assertEquals("00:00 Lake Road 1", text(share, R.id.tv_share_time) + " " + text(share, R.id.tv_share_position));
        assertEquals(share.getString(R.string.text_logo), text(share, R.id.slib_share_tv_info));

        share.findViewById(R.id.slib_share_stb_share).performClick();
        // The share button starts a chooser; the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        try (InputStream png = mApp.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            byte[] head = new byte[4];
            // Bytes 1 to 3 of the PNG file signature are the letters "PNG", so reading four bytes
            // is enough to tell that the stream holds a PNG.
            png.read(head);
            assertEquals("PNG", new String(head, 1, 3));
        }

        // A diary 30 days ago: the info line counts the days since it.
        save(diary(mToday - 30, 9, "older"));
        // Built afresh from the same intent so the info line is worked out again with the older
        // diary saved.
        share = Robolectric.buildActivity(DiaryShareActivity.class, toShare).setup().get();
        flush();
        assertEquals("With you 30 days", text(share, R.id.slib_share_tv_info));
    }

    @Test
    public void longPressCopiesTheText() {
        save(diary(mMar5, 9, "Walk by the lake"));
        MainActivity main = start();
        ContentOptionsBubble bubble = main.findViewById(R.id.lay_main_content_options_bub);
        inRow(main, "Walk by the lake", R.id.item_cv_content).performLongClick();
        assertTrue(bubble.isShowing());
        bubble.findViewById(R.id.stb_cpb_copy).performClick();
        assertFalse(bubble.isShowing());
        ClipboardManager clip = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Walk by the lake", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tappedPictureOpensFullScreenAtIt() throws Exception {
        String[] pics = new String[3];
        for (int i = 0; i < 3; i++)
            new File(pics[i] = mApp.getFilesDir() + "/" + i + ".png").createNewFile();
        save(diary(mMar5, 9, "Three pictures", pics));
        MainActivity main = start();
        ViewGroup grid = inRow(main, "Three pictures", R.id.item_lay_images);
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        Intent toFull = shadowOf(main).getNextStartedActivity();
        FullImagesActivity full = Robolectric.buildActivity(FullImagesActivity.class, toFull).setup().get();
        flush();
        SPhotoViewer viewer = full.findViewById(R.id.spv_fvw_pager);
        assertEquals(pics[1], shown(viewer));

        // A swipe to the left shows the next picture; a tap closes the screen.
        touch(viewer, 500, 400, 300, 200);
        assertEquals(pics[2], shown(viewer));
        assertFalse(full.isFinishing());
        touch(viewer, 300, 300);
        // Down and up at the same spot are a tap; idling a second lets any delayed tap handling
        // run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(full.isFinishing());
    }

    /** A touch moving through xs, 10 ms a step. */
    private static void touch(View view, int... xs) {
        long t = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            // The first x is ACTION_DOWN, the last ACTION_UP and any between ACTION_MOVE; each
            // event is 10 ms after the one before, at y 300.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 300, 0));
        }
    }

    private static String shown(SPhotoViewer viewer) {
        return shadowOf(((BitmapDrawable) viewer.getDrawable()).getBitmap()).getCreatedFromPath();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemsGroupByMonthAndDayAcrossPages() throws Exception {
        // Only created, not set up: the test calls the private builders through reflection and
        // needs no layout.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        Method make = MainActivity.class.getDeclaredMethod("makeDiaryItems", List.class);
        Method preload = MainActivity.class.getDeclaredMethod("diaryListPreload", List.class);
        make.setAccessible(true);
        preload.setAccessible(true);
        // March 20 at 21:00 and 9:00, March 19, and February 28 (mMar5 - 6 in 2024).
        List<SListView.Item> page = (List<SListView.Item>) make.invoke(main, List.of(diary(mMar5 + 15, 21, ""),
                diary(mMar5 + 15, 9, ""), diary(mMar5 + 14, 9, ""), diary(mMar5 - 6, 9, "")));
        // Line types: 1 short (the same day follows), 2 full (a new day or month), 0 at the page's end.
        assertEquals(List.of("# 2024-03", "20 Wed 1", "  2", "19 Tue 2", "# 2024-02", "28 Wed 0"), describe(page));
        // For these six items the preload position is 4; with a top item prepended it moves by one
        // to 5, and a null list gives -1.
        assertEquals(4, preload.invoke(main, page));
        page.add(0, DiaryListView.newTopItem());
        assertEquals(5, preload.invoke(main, page));
        assertEquals(-1, preload.invoke(main, (Object) null));
        // The next page goes on from the last diary's month and day.
        page = (List<SListView.Item>) make.invoke(main, List.of(diary(mMar5 - 6, 8, ""), diary(mMar5 - 7, 9, "")));
        assertEquals(List.of("  2", "27 Tue 0"), describe(page));
    }

    private static List<String> describe(List<SListView.Item> items) {
        List<String> out = new ArrayList<>();
        for (SListView.Item item : items) {
            DiaryListView.ItemData d = DiaryListView.getData(item);
            out.add(d.rcd == null ? "# " + d.yearMonth : d.day + " " + d.weekday + " " + d.lineType);
        }
        return out;
    }

    @Test
    public void nearPositionAndNoRecords() {
        DiaryListView list = new DiaryListView(mApp);
        // A new list, and lists holding only a top item or only a top-margin item, all count as
        // having no records.
        assertTrue(list.hasNoRecords());
        List<SListView.Item> items = new ArrayList<>(List.of(DiaryListView.newTopItem()));
        list.setDataCallback(30, 5, (offset, limit, callback) -> callback.onDataLoad(items), loaded -> -1);
        assertTrue(list.hasNoRecords());
        items.set(0, DiaryListView.newTopMarginItem());
        list.setDataCallback(30, 5, (offset, limit, callback) -> callback.onDataLoad(items), loaded -> -1);
        assertTrue(list.hasNoRecords());

        items.add(DiaryListView.newYmItem(true, "2024-03"));
        for (int day : new int[] {20, 10, 5})
            items.add(DiaryListView.newItem(diary(mMar5 - 5 + day, 9, ""), "2024-03", "" + day, ""));
        list.setDataCallback(30, 5, (offset, limit, callback) -> callback.onDataLoad(items), loaded -> -1);
        assertFalse(list.hasNoRecords());
        // The diary on the picked day, else the nearest after it; -1 past the newest.
        for (int[] p : new int[][] {{10, 3}, {12, 2}, {4, 4}, {21, -1}})
            assertEquals(p[1], list.getNearPosition(mMar5 - 5 + p[0]));
    }
}
