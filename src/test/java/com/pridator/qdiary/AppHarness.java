package com.pridator.qdiary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.velsadex.slib.calendar.STimestamp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Helpers the app's tests share (not a test itself). */
final class AppHarness {
    private AppHarness() {
    }

    /** Sets cls's static field name to null, so its singleton is made anew. */
    static void clear(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A new data controller on a new, empty database. */
    static DataController freshData() throws Exception {
        clear(DataController.class, "sInstance");
        Context context = RuntimeEnvironment.getApplication();
        context.deleteDatabase("slf.qingqing");
        return DataController.major(context);
    }

    /** Saves a diary with this content on day depoch at hour o'clock. */
    static Record save(String content, int depoch, int hour) {
        Record record = new Record();
        record.content = content;
        record.time = STimestamp.getDayBeginEpoch(depoch) + hour * 3600;
        DataController.major(null).saveRecord(STimestamp.getCurEpoch(), record, null);
        return record;
    }

    /** Lets the data queue finish and the main looper run what it posted, a few rounds. */
    static void flush() {
        for (int round = 0; round < 5; round++) {
            boolean[] done = {false};
            DataController.major(null).queryDiaryNumber(n -> done[0] = true);
            while (!done[0]) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.yield();
            }
            idle(100);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next activity started by from, past its permission requests. */
    static Intent nextStarted(Activity from) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
