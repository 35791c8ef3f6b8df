/*
 * Checks DataController's day, month, paging and text queries against a real database, emptied
 * before each test. Each save, delete and query goes through the controller's asynchronous queue.
 * The helpers make each one blocking by pumping the main looper until the callback fills an
 * AtomicReference. query joins the returned contents with commas, newest first, so one string
 * assertion checks both which diaries came back and their order.
 */
package com.pridator.qdiary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private DataController mDc;

    @Before
    public void setUp() throws Exception {
        // a fresh controller on a fresh database for each test
        mDc = AppHarness.freshData();
    }

    /** Polls the main looper until the data queue's callback has come back. */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 1000 rounds (about 5 s of sleeps) and returns whatever ref holds by then,
        // which can be null.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return ref.get();
    }

    private Record save(int day, int month, int hour, String content) throws InterruptedException {
        Record r = new Record();
        r.content = content;
        r.setTime(2024, month, day);
        // After the date, the clock is set to hour:30, so "mar1-9" is March 1 at 9:30.
        r.setTime(hour, 30);
        AtomicReference<Boolean> done = new AtomicReference<>();
        mDc.saveRecord(STimestamp.getCurEpoch(), r, () -> done.set(true));
        await(done);
        return r;
    }

    private void delete(Record r) throws InterruptedException {
        AtomicReference<Boolean> done = new AtomicReference<>();
        mDc.delRecord(STimestamp.getCurEpoch(), r, () -> done.set(true));
        await(done);
    }

    private String query(int start, int end, String search, int offset, int limit)
            throws InterruptedException {
        AtomicReference<List<Record>> result = new AtomicReference<>();
        mDc.queryRecords(start, end, search, offset, limit, result::set);
        List<String> texts = new ArrayList<>();
        for (Record r : await(result)) texts.add(r.content);
        return String.join(",", texts);
    }

    @Test
    public void dayAndMonthRanges() throws InterruptedException {
        int none = STimestamp.depNull();
        save(29, 2, 12, "feb29");
        Record a = save(1, 3, 9, "mar1-9");
        Record b = save(1, 3, 20, "mar1-20");
        save(31, 3, 23, "mar31");
        save(1, 4, 0, "apr1");
        int mar1 = STimestamp.getDepoch(2024, 3, 1);
        // March has 31 days, so mar1 + 31 is April 1, which is its own month start; the month
        // query treats that end as exclusive and leaves out apr1.
        int apr1 = STimestamp.getMonthBeginDepoch(mar1 + 31);

        // one day (no end, or an end not after the start; the search text is then ignored)
        assertEquals("mar1-20,mar1-9", query(mar1, none, null, 0, 30));
        assertEquals("mar1-20,mar1-9", query(mar1, mar1, "apr", 0, 30));
        // a month, and a page of everything
        assertEquals("mar31,mar1-20,mar1-9", query(mar1, apr1, null, 0, 30));
        // All five diaries newest first are apr1, mar31, mar1-20, mar1-9, feb29; offset 1 with
        // limit 2 skips apr1 and takes the next two.
        assertEquals("mar31,mar1-20", query(none, none, null, 1, 2));
        // The day's status holds the id of b, the later of March 1's two diaries; once b is
        // deleted it names a.
        assertEquals(b.id, SStatusController.major().get(mar1));

        delete(b);
        assertEquals("mar1-9", query(mar1, none, null, 0, 30));
        // A limit of 0 returns the whole range rather than nothing.
        assertEquals("mar31,mar1-9", query(mar1, apr1, null, 0, 0));
        // A negative offset, a zero limit and an empty search return every diary not deleted.
        assertEquals("apr1,mar31,mar1-9,feb29", query(none, none, "", -1, 0));
        assertEquals(a.id, SStatusController.major().get(mar1));
    }

    @Test
    public void searchText() throws InterruptedException {
        int none = STimestamp.depNull();
        // Quotes, a semicolon and SQL words in this content must be stored and matched as plain
        // text.
        String quoted = "park bench'); DROP TABLE records; --";
        save(2, 5, 8, "Walk in the park");
        save(3, 5, 8, "Rainy DAY at home");
        save(4, 5, 8, quoted);
        delete(save(5, 5, 8, "park again"));

        // The deleted "park again" is left out, and May 4 comes before May 2.
        assertEquals(quoted + ",Walk in the park", query(none, none, "park", 0, 30));
        assertEquals("Rainy DAY at home", query(none, none, "day", 0, 30));
        assertEquals(quoted, query(none, none, "');", 0, 30));
        assertEquals("", query(none, none, "again", 0, 30));
    }
}
