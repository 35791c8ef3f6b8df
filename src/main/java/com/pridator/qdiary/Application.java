/*
 * Sets up the application at startup by passing the ad configuration string to the ad controller
 * and installing the icon and text resources that notifications use. It also names the ad and pay
 * SDK classes and the WorkManager worker, whose runs call DataController.checkForNotification
 * under a work name made unique by the app id.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.velsadex.slib.ad.business.SAdSdk;
import com.velsadex.slib.ad.business.SPaySdk;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.business.SAdSdkBase;
import com.velsadex.slib.business.SPaySdkBase;
import com.velsadex.slib.core.SApplication;
import com.velsadex.slib.core.SNotifyController;

public class Application extends SApplication {
    private static final boolean DEBUG = false;
    private static final String TAG = "Application";
    /**
     * Appended to the work name, which gives notifyWork30006.
     */
    private static final int APP_ID = 30006;

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        log("onCreate");
        String strConfig = AdConfigString.configString();

        SAdController.getInstance().setConfigString(strConfig);

        // Every getter returns a fixed resource id; getDefaultContentStrId ignores its motto
        // argument and returns the same string each time.
        SNotifyController.setResLoader(new SNotifyController.ResLoader() {
            @Override
            public int getSmallIconId() {
                return R.drawable.ic_notification;
            }

            @Override
            public int getLargeIconId() {
                return R.mipmap.ic_launcher_round;
            }

            @Override
            public int getDefaultTitleStrId() {
                return R.string.notify_title;
            }

            @Override
            public int getDefaultContentStrId(String motto) {
                return R.string.notify_content;
            }
        });
    }

    @Override
    public Class<? extends SAdSdkBase> adSdkClass() {
        return SAdSdk.class;
    }

    @Override
    public Class<? extends SPaySdkBase> paySdkClass() {
        return SPaySdk.class;
    }

    @Override
    public String notifyWorkName() {
        return "notifyWork" + APP_ID;
    }

    @Override
    public Class<? extends Worker> notifyWorkerClass() {
        return NotifyWorker.class;
    }

    public static final class NotifyWorker extends Worker {
        public NotifyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        /**
         * Reports success after every run, so WorkManager treats it as complete whatever the check
         * did.
         */
        @NonNull
        @Override
        public Result doWork() {
            DataController.checkForNotification(getApplicationContext());
            return Result.success();
        }
    }
}
