package com.velsadex.slib.core;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.info.SConfigsBase;

import java.util.concurrent.TimeUnit;

/**
 * The app's Application: on top of the ad start-up (MultiDex, Flurry, the ad SDK) it opens the
 * library's settings and schedules the reminder worker as unique periodic work. No library
 * manifest is merged, so WorkManager's own start-up does not run: WorkManager starts on demand
 * with this Application's configuration (the first getInstance in the process).
 */
public abstract class SApplication extends com.velsadex.slib.ad.android.SApplication
        implements Configuration.Provider {
    private static final int NOTIFY_INTERVAL_MINUTES = 15;

    @Override
    public void onCreate() {
        super.onCreate();
        SConfigsBase.init(this);
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(notifyWorkName(), ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(notifyWorkerClass(), NOTIFY_INTERVAL_MINUTES, TimeUnit.MINUTES).build());
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public abstract Class<? extends SAdSdkBase> adSdkClass();

    public abstract Class<? extends SPaySdkBase> paySdkClass();

    public abstract String notifyWorkName();

    public abstract Class<? extends Worker> notifyWorkerClass();
}
