/*
 * Drives MainActivity's diary list through its filters under Robolectric: a search text, a picked
 * calendar day, a picked month on the month bar, and the date picker behind the title label. It
 * also checks the CalendarView's paging and selection rules, and how SStatusController and
 * DataController track which days and months hold a diary. setUp seeds three diaries, one on this
 * month's first day and two in last month. open() must run before showBar(), rows() or title(),
 * which read the started activity. Touches are synthesized by tapDay, swipe and touch, which map a
 * day to a cell of the calendar's grid.
 */
package com.pridator.qdiary;

import static com.pridator.qdiary.AppHarness.clear;
import static com.pridator.qdiary.AppHarness.flush;
import static com.pridator.qdiary.AppHarness.freshData;
import static com.pridator.qdiary.AppHarness.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Filtering the list: search, calendar day, month bar; and the date jump. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FilterTest {
    /**
     * Day numbers (depochs) taken when each test instance is built. mLastMonth is the month start
     * of the day before this month's first, so it is always the previous month.
     */
    private final int mToday = STimestamp.getDepoch();
    private final int mThisMonth = STimestamp.getMonthBeginDepoch(mToday);
    private final int mLastMonth = STimestamp.getMonthBeginDepoch(mThisMonth - 1);
    private DataController mDc;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // sMajor is cleared before the data is rebuilt, so that SStatusController.major() in a
        // test works on this test's data.
        clear(SStatusController.class, "sMajor");
        mDc = freshData();
        // Offsets count days from a month's start: mLastMonth + 9 is its 10th day and mLastMonth +
        // 11 its 12th, and both of those diaries contain "park".
        save("walk on the first", mThisMonth, 8);
        save("rainy park", mLastMonth + 9, 8);
        save("park again", mLastMonth + 11, 8);
    }

    private MainActivity open() {
        // setup() runs the activity through create, start and resume, and flush() follows before
        // anything reads the screen.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        flush();
        return mMain;
    }

    /**
     * Opens the filter bar from the main screen's filter button, which must be visible, and fails
     * unless the bar ends up showing.
     */
    private FilterBar showBar() {
        View filterBtn = mMain.findViewById(R.id.sib_main_filter);
        assertEquals(View.VISIBLE, filterBtn.getVisibility());
        filterBtn.performClick();
        flush();
        FilterBar bar = mMain.findViewById(R.id.ftb_main_filter);
        assertTrue(bar.isShowing());
        return bar;
    }

    /**
     * Contents of the list's diary rows in list order; items with no data or no record are
     * skipped.
     */
    private List<String> rows() {
        DiaryListView list = mMain.findViewById(R.id.slv_main_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getItemListSize(); i++) {
            DiaryListView.ItemData data = DiaryListView.getData(list.getItem(i));
            if (data != null && data.rcd != null) rows.add(data.rcd.content);
        }
        return rows;
    }

    private String title() {
        return ((TextView) mMain.findViewById(R.id.tv_main_title)).getText().toString();
    }

    @Test
    public void searchNarrowsTheListAndCollapsesTheCalendar() {
        open();
        FilterBar bar = showBar();
        View calendar = bar.findViewById(R.id.flt_cal_calendar);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        TextView search = bar.findViewById(R.id.flt_ste_search);
        search.setText("park");
        flush();
        // Both matches come newest first, and the diary without "park" is gone.
        assertEquals(List.of("park again", "rainy park"), rows());
        assertEquals("Look up: park", title());
        assertEquals(View.GONE, calendar.getVisibility());

        // Clearing the search restores every diary and the plain title.
        bar.findViewById(R.id.flt_sib_clear).performClick();
        flush();
        assertEquals("", search.getText().toString());
        assertEquals(3, rows().size());
        assertEquals("QDiary", title());
    }

    @Test
    public void dayStatusFollowsAMovedDiaryAndMonthHasRecordTakesTheWholeMonth() {
        // last is the final day of the month before last month, and m2 is that month's first day,
        // so moving y to mLastMonth crosses a month boundary.
        int last = mLastMonth - 1, m2 = STimestamp.getMonthBeginDepoch(last);
        SStatusController status = SStatusController.major();
        status.prepare();
        Record y = save("y", last, 8);
        flush();
        assertEquals(y.id, status.get(last));
        // Any day of the month answers for the month: m2 + 5 finds the diary saved on the month's
        // last day.
        assertTrue(mDc.monthHasRecord(m2 + 5));

        // moved to the next month's first day: both days follow
        y.time = STimestamp.getDayBeginEpoch(mLastMonth);
        mDc.saveRecord(STimestamp.getCurEpoch(), y, null);
        flush();
        // After the move, the old day reports 0, and the month that held only y has no diary left.
        assertEquals(0, status.get(last));
        assertEquals(y.id, status.get(mLastMonth));
        assertFalse(mDc.monthHasRecord(m2));
    }

    @Test
    public void theCalendarSelectsDaysInRangeUpToTodayAndPagesUpToTodaysMonth() {
        CalendarView calendar = new CalendarView(RuntimeEnvironment.getApplication());
        List<Integer> events = new ArrayList<>(); // picked days, -1 for a blank tap, and pages
        calendar.setEventHandler(new SCalendarView.EventHandler() {
            public void onBlankClicked() { events.add(-1); }
            public void onPageChanged(int month) { events.add(month); }
            public void onScrollStatusChanged(boolean idle) { }
            public boolean onSelected(int depoch, int e1, int e2) { return events.add(depoch); }
        });
        // Selectable days start on the 6th of last month; depNull leaves the range open at the
        // end.
        calendar.setDepochRange(mLastMonth + 5, STimestamp.depNull());
        // 700 by 560 px gives cells 100 px wide and rows 70 px high for tapDay.
        calendar.layout(0, 0, 700, 560);
        assertTrue(calendar.isTodayInCurPage());
        tapDay(calendar, mThisMonth, mToday);
        tapDay(calendar, mThisMonth, mToday + 1); // tomorrow, when it is on the page
        swipe(calendar, -1); // no page after today's month
        swipe(calendar, 1);
        assertFalse(calendar.isTodayInCurPage());
        swipe(calendar, 1); // none before the range's month
        tapDay(calendar, mLastMonth, mLastMonth + 4); // before the range
        tapDay(calendar, mLastMonth, mLastMonth + 5);
        tapDay(calendar, mLastMonth, mThisMonth); // on the page, of another month
        calendar.returnToday();
        assertTrue(calendar.isTodayInCurPage());
        // The expected order is: the first page change to this month; today selected; the tap on
        // tomorrow's cell blank; the page change to last month; the day before the range blank;
        // the range's first day selected; this month's first day, shown on last month's page,
        // blank; and the page change back. The forward swipe and the second back swipe add
        // nothing.
        assertEquals(List.of(mThisMonth, mToday, -1, mLastMonth, -1, mLastMonth + 5, -1, mThisMonth), events);
    }

    private static void swipe(View calendar, int direction) {
        // A positive direction drags from 20% to 80% of the width, which pages back a month. A
        // negative one drags the other way and pages forward.
        float w = calendar.getWidth(), from = direction > 0 ? 0.2f : 0.8f;
        touch(calendar, w * from, 300, w * 0.5f, 300, w * (1 - from), 300);
    }

    /** Taps the calendar's cell of depoch, on the page of month. */
    private static void tapDay(View calendar, int month, int depoch) {
        // (month + 4) % 7 is how far the month's first day sits into its week row, so first is the
        // depoch in the grid's top-left cell. For month 10 the remainder is 0 and first is 10; for
        // month 11 first is also 10.
        int first = month - (month + 4) % 7;
        float w = calendar.getWidth() / 7f, h = calendar.getHeight() / 8f;
        // The column is the offset mod 7 and the row is the offset div 7, shifted past the top two
        // of eight rows and aimed at the cell centre. With 700 by 560 and depoch = first + 9, x =
        // 100 * 2.5 = 250 and y = 70 * 3.5 = 245.
        float x = w * ((depoch - first) % 7 + 0.5f), y = h * ((depoch - first) / 7 + 2.5f);
        touch(calendar, x, y, x, y);
    }

    /** A down at the first point, moves and an up at the last, 10 ms apart. */
    private static void touch(View view, float... xy) {
        // Every event shares this down time. The event time grows by i * 5, which is 10 ms per
        // point since i steps by two. With two points this is a plain tap: a down and an up.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
    }

    @Test
    public void aDayWithADiaryFiltersTheListAndBackUndoesItStepByStep() {
        MainActivity main = open();
        FilterBar bar = showBar();
        CalendarView calendar = bar.findViewById(R.id.flt_cal_calendar);
        View backToday = bar.findViewById(R.id.flt_sib_back_today);
        assertEquals(View.GONE, backToday.getVisibility());
        // The back-to-today button shows only when the calendar is off today's page.
        swipe(calendar, 1); // to last month: the back-to-today button shows
        assertEquals(View.VISIBLE, backToday.getVisibility());
        flush();
        // a day without a diary does nothing
        tapDay(calendar, mLastMonth, mLastMonth + 10);
        assertTrue(bar.isShowing());
        tapDay(calendar, mLastMonth, mLastMonth + 9);
        flush();
        assertFalse(bar.isShowing());
        assertEquals(List.of("rainy park"), rows());
        // The day filter leaves only the 10th's diary, and the title becomes that day's date
        // string.
        assertEquals(STimestamp.getDepochDateString(mLastMonth + 9, false), title());

        // a search typed and the bar hidden: the text goes, the day stays
        bar = showBar();
        ((TextView) bar.findViewById(R.id.flt_ste_search)).setText("again");
        // Hiding the bar drops the typed "again". Had it been kept on top of the day filter, no
        // row would remain, since "rainy park" lacks it.
        bar.findViewById(R.id.flt_sib_back).performClick();
        flush();
        assertEquals(List.of("rainy park"), rows());

        // back: the fragment, then the bar, then the filter
        showBar();
        main.startFragment(BgFragment.class);
        flush();
        assertTrue(fragment(main) instanceof BgFragment);
        // Each back press undoes one layer. The open fragment gives way to EmptyFragment, then the
        // bar hides with the day filter kept, then the filter itself goes and all three diaries
        // return.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        flush();
        assertTrue(fragment(main) instanceof EmptyFragment);
        assertTrue(bar.isShowing());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        flush();
        assertFalse(bar.isShowing());
        assertEquals(List.of("rainy park"), rows());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        flush();
        assertEquals(3, rows().size());
        assertEquals("QDiary", title());
    }

    private static Object fragment(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void aMonthOfTheBarFiltersTheList() {
        open();
        FilterBar bar = showBar();
        bar.findViewById(R.id.flt_sib_switch).performClick();
        assertEquals(View.VISIBLE, bar.findViewById(R.id.flt_mbv_month_bar).getVisibility());
        ViewGroup months = bar.findViewById(R.id.mbv_lay_body);
        // Of the twelve month buttons, only indices 10 and 11 are enabled; index 10 is last month,
        // as its click below shows.
        for (int i = 0; i < 12; i++)
            assertEquals(i >= 10, months.getChildAt(i).isEnabled());
        // scrolled to the current month's end: no back-to-today button
        flush();
        // Scrolled fully right, the back-to-today button stays hidden.
        bar.<HorizontalScrollView>findViewById(R.id.flt_mbv_month_bar).scrollTo(months.getWidth(), 0);
        assertEquals(View.GONE, bar.findViewById(R.id.flt_sib_back_today).getVisibility());
        months.getChildAt(10).performClick();
        flush();
        assertFalse(bar.isShowing());
        // The month filter keeps both of last month's diaries, newest first, and the title shows
        // the year and month.
        assertEquals(List.of("park again", "rainy park"), rows());
        assertEquals(STimestamp.getDepYearMonthString(mLastMonth, false), title());
    }

    @Test
    public void theMonthLabelJumpsToThePickedDay() {
        // Twenty more diaries on every other day: day i lands at mLastMonth - 40 + 2i, which runs
        // from 38 days before last month's start up to its first day.
        for (int i = 1; i <= 20; i++) save("day " + i, mLastMonth - 40 + i * 2, 8);
        MainActivity main = open();
        DiaryListView list = main.findViewById(R.id.slv_main_list);
        main.findViewById(R.id.lay_main_lab).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // a day without a diary: the list goes to the next one
        Calendar c = Calendar.getInstance();
        // mLastMonth - 19 falls between day 10 (offset -20) and day 11 (offset -18).
        // getDayBeginEpoch is in seconds, hence the * 1000 for Calendar.
        c.setTimeInMillis(STimestamp.getDayBeginEpoch(mLastMonth - 40 + 21) * 1000L);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        flush();
        // With no diary on the picked day, the first visible row is the next later one, day 11.
        assertEquals("day 11", DiaryListView.getData(list.getItem(list.getFirstVisiblePosition())).rcd.content);
    }
}
