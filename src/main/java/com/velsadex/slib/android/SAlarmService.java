/*
 * Keeps one pending alarm for the next reminder window while the app runs. start() registers a
 * receiver and builds the alarm's PendingIntent once, then arms it. Each time the alarm fires, the
 * receiver runs the reminder check and arms the next start, since AlarmManager.set fires once.
 * stop() cancels and unregisters, so a later start() sets everything up again.
 */
package com.velsadex.slib.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.velsadex.slib.core.SNotifyController;

/**
 * The alarm that wakes the reminder while the app runs: it goes off at the next start of a
 * reminder's window and runs SNotifyController.check. start() (re)arms it and stop() ends it.
 */
public class SAlarmService {
    private static final String ACTION = "com.velsadex.slib.REMINDER_ALARM";

    private Context mContext;
    private Class<?> mActivityClass;
    private PendingIntent mAlarm;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SNotifyController.check(context, mActivityClass);
            // Re-arming here chains the one-shot alarms from window to window.
            arm();
        }
    };

    /** context: the activity that a reminder opens. */
    public void start(Context context) {
        // mContext doubles as the running flag, so repeated start() calls only re-arm.
        if (mContext == null) {
            mContext = context.getApplicationContext();
            mActivityClass = context.getClass();
            IntentFilter filter = new IntentFilter(ACTION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else
                mContext.registerReceiver(mReceiver, filter);
            mAlarm = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION).setPackage(mContext.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE);
        }
        arm();
    }

    public void stop() {
        if (mContext == null) return;
        ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).cancel(mAlarm);
        mContext.unregisterReceiver(mReceiver);
        mContext = null;
    }

    private void arm() {
        // nextStart() is in seconds, hence the factor of 1000; a value of 0 or less arms nothing.
        long at = SNotifyController.getInstance().nextStart();
        if (mContext != null && at > 0)
            ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, at * 1000L, mAlarm);
    }
}
