/*
 * Concrete ad screen that adds permission requests and server-flag gating on top of
 * SAdActivityBase. On creation it adds phone-state and location permissions to permissionList only
 * when today's depoch differs from the stored one. showAd() blocks ads when the server flags
 * contain 'N', or contain 'H' on a channel other than "Huawei". When blocked, it waits a second,
 * records the show time and closes. Otherwise it hands the flags to STcSplashActivity.tryShowAd
 * and closes at once if that returns false.
 */
package com.velsadex.slib.ad.activity.ad;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.velsadex.slib.activity.SAdActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SAdActivity extends SAdActivityBase {
    private static final String TAG = "SAdActivity";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
        if(DEBUG) Log.i(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int today = SDateTime.getDepoch(SDateTime.getEpochTime());
        // The day is stored as soon as the permissions are added, so a refusal is not asked again
        // until the depoch value changes.
        if(today != SConfigsBase.getLastAskAdPermissionsDepoch()) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            SConfigsBase.setLastAskAdPermissionsDepoch(today);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super handles the password check's request first.
        super.onActivityResult(requestCode, resultCode, data);
        // super already finishes on the password-check code. Request 10002 instead reports result
        // 1 and goes through close(), which may still ask for the password.
        if(requestCode == 10002) {
            setResult(1);
            close();
        }
    }

    protected void showAd() {
        super.showAd();

        String flags = SConfigsBase.getServerFlags();
        log("flags: " + flags);
        // An 'N' anywhere in a non-empty flag string blocks every channel, so "NH" stops here
        // before the channel check.
        if(flags != null && !flags.isEmpty() && flags.indexOf('N') >= 0) {
            log("SAdActivity SYS Not allow any ads");
            new Handler().postDelayed(mRunnable, 1000);
            return;
        }

        String channel = SAppInfo.getChannel(this);
        // The channel comparison is exact and case-sensitive. With flags "H", channel "Huawei"
        // goes on to tryShowAd and any other channel is blocked.
        if(flags != null && !flags.isEmpty() && flags.indexOf('H') >= 0 && !channel.equals("Huawei")) {
            log("SAdActivity SYS Not allow any ads (Huawei channel)");
            new Handler().postDelayed(mRunnable, 1000);
            return;
        }

        if(!STcSplashActivity.tryShowAd(this, flags)){
            log("try show AD failed...");
            close();
        }
    }

    /**
     * This private runnable is separate from the base class's countdown runnable. It runs only
     * from the two blocked paths, so a failed tryShowAd closes without recording a show time.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            SConfigsBase.setLastShowAdTime(SDateTime.getEpochTime());
            close();
        }
    };
}
