package com.velsadex.slib.calendar;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.db.SDbQuery;

/**
 * The status of each day (the newest diary's id, 0 when none), cached a month at a time. The
 * months are loaded through the callbacks the data layer sets; the cache is touched on the main
 * thread only.
 */
public class SStatusController {
    private static final int PREPARE_MONTHS = 12;

    /** Loads a range in the data layer's queue and calls back on the main thread. */
    public interface QueuedUpdater {
        void update(int key, int startDepoch, int endDepoch, DoneCallback callback);
    }

    /** Loads a range at once on an open database (on the data layer's thread). */
    public interface DirectUpdater {
        SparseIntArray update(SDbQuery db, int key, int startDepoch, int endDepoch);
    }

    public interface DoneCallback {
        void onDone(SparseIntArray status);
    }

    private static SStatusController sMajor;

    private final SparseArray<SparseIntArray> mMonths = new SparseArray<>();
    private final SHandler mHandler = new SHandler();
    private QueuedUpdater mQueued;
    private DirectUpdater mDirect;

    public static SStatusController major() {
        if (sMajor == null) sMajor = new SStatusController();
        return sMajor;
    }

    public void setUpdateCallback(QueuedUpdater queued, DirectUpdater direct) {
        mQueued = queued;
        mDirect = direct;
    }

    /** (Re)loads the current month and the months before it that the month bar shows. */
    public void prepare() {
        int month = STimestamp.getMonthBeginDepoch(STimestamp.getDepoch());
        for (int i = 0; i < PREPARE_MONTHS; i++) {
            load(month, null);
            month = STimestamp.getMonthBeginDepoch(month - 1);
        }
    }

    /** Loads the month if it is not loaded yet, then calls back with its days. */
    public void check(int monthBeginDepoch, DoneCallback callback) {
        SparseIntArray days = mMonths.get(monthBeginDepoch);
        if (days == null) {
            load(monthBeginDepoch, callback);
        } else if (callback != null) {
            callback.onDone(days);
        }
    }

    /** The newest diary's id on that day, 0 when none or not loaded. */
    public int get(int depoch) {
        SparseIntArray days = mMonths.get(STimestamp.getMonthBeginDepoch(depoch));
        return days == null ? 0 : days.get(depoch, 0);
    }

    /**
     * Reloads the day's month at once on the data layer's thread; the main thread gets it, and
     * queues the other loaded months again (an edited diary may have left one of them).
     */
    public void update(SDbQuery db, int depoch) {
        if (mDirect == null) return;
        int month = STimestamp.getMonthBeginDepoch(depoch);
        SparseIntArray days = mDirect.update(db, month, month, nextMonth(month));
        mHandler.post(() -> {
            mMonths.put(month, days);
            for (int i = 0; i < mMonths.size(); i++)
                if (mMonths.keyAt(i) != month) load(mMonths.keyAt(i), null);
        });
    }

    private void load(int month, DoneCallback callback) {
        if (mQueued == null) return;
        mQueued.update(month, month, nextMonth(month), days -> {
            mMonths.put(month, days);
            if (callback != null) callback.onDone(days);
        });
    }

    private static int nextMonth(int monthBegin) {
        return STimestamp.getMonthBeginDepoch(monthBegin + 31);
    }
}
