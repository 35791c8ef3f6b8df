/*
 * Keeps reminder items as a JSON array in SConfigsBase under one key. The items are loaded once
 * into a lazily created singleton and rewritten whole on every save. check() reads today's depoch
 * and the local clock and returns early on any guard. Otherwise it posts through post() for the
 * first enabled item whose dates and clock window hold, storing today's depoch first. nextStart()
 * reports when the soonest window of an enabled item next opens. ResLoader must be set before
 * check() posts, since post() takes icons and texts from it.
 */
package com.velsadex.slib.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SConfigsBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reminders: items kept in the settings, and check(), which posts one notification a day when
 * the clock is inside an enabled item's window.
 */
public class SNotifyController {
    private static final String KEY_ITEMS = "NOTIFY_ITEMS";
    /**
     * Holds the depoch on which check() last posted, which limits posting to once a day.
     */
    private static final String KEY_LAST = "NOTIFY_LAST_DEPOCH";
    /** SConfigsBase.setNotifyWays (unset: 3): bit 1 posts the notification, bit 2 gives it sound and vibration. */
    private static final String KEY_WAYS = "NOTIFY_WAYS";
    private static final String CHANNEL = "reminder";

    public interface ResLoader {
        int getSmallIconId();
        int getLargeIconId();
        int getDefaultTitleStrId();
        int getDefaultContentStrId(String motto);
    }

    /**
     * A reminder: v 1 enables it; it runs from depoch d to e (a null e: no end), each day between
     * the clocks (minutes of the day) c0 and c1.
     */
    public static class Item {
        public int id;
        public int type;
        public int v;
        public int d;
        public int e;
        public int c0;
        public int c1;
    }

    private static ResLoader sResLoader;
    private static SNotifyController sInstance;

    private final List<Item> mItems = new ArrayList<>();

    private SNotifyController() {
        // With no stored items, the default "[]" yields an empty array.
        Item[] items = new Gson().fromJson(SConfigsBase.get(KEY_ITEMS, "[]"), Item[].class);
        mItems.addAll(Arrays.asList(items));
    }

    public static void setResLoader(ResLoader resLoader) {
        sResLoader = resLoader;
    }

    public static SNotifyController getInstance() {
        if (sInstance == null) sInstance = new SNotifyController();
        return sInstance;
    }

    public boolean isEmpty() {
        return mItems.isEmpty();
    }

    /** Adds item, or replaces the one with its id. */
    public void save(Item item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).id == item.id) {
                mItems.set(i, item);
                // Nulling item marks it as placed, so the add below is skipped.
                item = null;
                break;
            }
        }
        if (item != null) mItems.add(item);
        SConfigsBase.put(KEY_ITEMS, new Gson().toJson(mItems));
    }

    /** The next start of an enabled item's window, in epoch seconds; 0 without one. */
    public long nextStart() {
        long now = STimestamp.getCurEpoch(), next = 0;
        int today = STimestamp.getDepoch();
        for (Item it : mItems) {
            if (it.v != 1) continue;
            // Uses today's window start if it is still ahead, else tomorrow's: with c0 540 (09:00)
            // and now 10:00, it takes tomorrow's 09:00. The earliest start over all items wins,
            // and 0 stands for none.
            long at = STimestamp.getDayBeginEpoch(today) + it.c0 * 60L;
            if (at <= now) at = STimestamp.getDayBeginEpoch(today + 1) + it.c0 * 60L;
            if (next == 0 || at < next) next = at;
        }
        return next;
    }

    public static void check(Context context, Class<?> activityToOpen) {
        int today = STimestamp.getDepoch();
        int clock = STimestamp.getClock(STimestamp.getCurEpoch());
        // Returns without posting when no ResLoader is set, SNotification.isEnabled is false, a
        // post was already made today, or bit 1 of the ways is clear.
        if (sResLoader == null || !SNotification.isEnabled(context) || SConfigsBase.get(KEY_LAST, 0) == today
                || (SConfigsBase.get(KEY_WAYS, 3) & 1) == 0)
            return;
        for (Item it : getInstance().mItems) {
            // c0 is inclusive and c1 exclusive: c0 540 and c1 600 match clocks 540 to 599 (09:00
            // to 09:59). A null e means the item has no end date.
            if (it.v == 1 && today >= it.d && (STimestamp.isDepNull(it.e) || today <= it.e)
                    && clock >= it.c0 && clock < it.c1) {
                // Today is stored before posting, so later check() calls on the same day stop at
                // the guard.
                SConfigsBase.put(KEY_LAST, today);
                post(context, activityToOpen);
                return;
            }
        }
    }

    private static void post(Context context, Class<?> activityToOpen) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean sound = (SConfigsBase.get(KEY_WAYS, 3) & 2) != 0;
        // Android O and later need a channel; its importance follows bit 2 of the ways, default
        // with sound and low without.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(sResLoader.getDefaultTitleStrId()),
                    sound ? NotificationManager.IMPORTANCE_DEFAULT : NotificationManager.IMPORTANCE_LOW));
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, activityToOpen),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The fixed id 1 means a new reminder replaces one that is still shown.
        nm.notify(1, new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(sResLoader.getSmallIconId())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), sResLoader.getLargeIconId()))
                .setContentTitle(context.getString(sResLoader.getDefaultTitleStrId()))
                .setContentText(context.getString(sResLoader.getDefaultContentStrId(null)))
                .setContentIntent(open)
                .setDefaults(sound ? Notification.DEFAULT_ALL : 0)
                .setAutoCancel(true)
                .build());
    }
}
