/*
 * Runs a full-screen ad splash screen with the back key disabled and a slogan image chosen by app
 * language. A one-second tick counts down from onResume or a permission result, and on the sixth
 * tick showAd() runs. A tap on the ad container calls showAd() early, but only once the first tick
 * has passed. onPause cancels the tick and resets both counters, so the next resume restarts the
 * full countdown. close() acts once per showAd() and either finishes or first asks for the
 * password, whose result onActivityResult forwards.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.slib.R;
import com.velsadex.slib.android.SPermissions;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SScreen;

public abstract class SAdActivityBase extends SActivityBase {
    private static final String TAG = "SAdActivityBase";
    private static final boolean DEBUG = true;
    private static void log(String msg) {
        if(DEBUG) Log.i(TAG, msg);
    }

    public static final String EXTRA_PATTERN_ID = "EXTRA_PATTERN_ID";

    /**
     * Both are counts of one-second ticks. The countdown of 6 fires showAd() about six seconds
     * after begin(), and the disable count of 1 blocks taps for the first tick only.
     */
    private static final int DEF_COUNTDOWN_TIME = 6;
    private static final int DEF_DISABLE_TIME = 1;

    private Handler mHandler;
    private int mCountdownTime = DEF_COUNTDOWN_TIME;
    private int mDisableTime = DEF_DISABLE_TIME;

    /**
     * Set by close() and cleared by showAd(), so close() does its work only once for each showing.
     */
    private boolean mClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        fullscreen = true; //should set in onCreate
        disableBackKey = true;
        permissionUnforced = true;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_ad); //should after super.onCreate()

        findViewById(R.id.slib_aad_lay_ad_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the first tick brings mDisableTime to zero. A tap that
                // shows the ad ends the countdown.
                if(mDisableTime <= 0) {
                    mHandler.removeCallbacks(mRunnable);
                    showAd();
                }
            }
        });

        ImageView ivSlogan = findViewById(R.id.slib_aad_iv_ad_slogan);
        // The tag must match exactly in lower case. "pt-br" and "pt-pt" share one image, "ar"
        // matches without a region, and any other tag gets the default image.
        String lang = SAppInfo.getLang();
        log("LANG: " + lang);
        switch (lang) {
            case "de-de":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_de);
                break;
            case "es-es":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_es);
                break;
            case "fr-fr":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_fr);
                break;
            case "in-id":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_id);
                break;
            case "ja-jp":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_jp);
                break;
            case "ko-kr":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_ko);
                break;
            case "ms-my":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_ms);
                break;
            case "pt-br":
            case "pt-pt":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_pt);
                break;
            case "ru-ru":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_ru);
                break;
            case "th-th":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_th);
                break;
            case "tl-ph":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_tl);
                break;
            case "zh-cn":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_cn);
                break;
            case "zh-tw":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_tw);
                break;
            case "ar":
                ivSlogan.setImageResource(R.drawable.img_ad_slogan_ar);
                break;
            default:
                ivSlogan.setImageResource(R.drawable.img_ad_slogan);
                break;
        }
    }

    protected void onResume() {
        super.onResume();
        // Once the base class sets isOnResumeFinished, later resumes start no countdown and leave
        // the navigation bar alone.
        if(isOnResumeFinished) return;
        SScreen.hideNavigationBar(this);
        begin();
    }

    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        // Nulling the handler and restoring both defaults means the next begin() builds a new
        // Handler and counts a full six seconds again.
        if(mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
            mCountdownTime = DEF_COUNTDOWN_TIME;
            mDisableTime = DEF_DISABLE_TIME;
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removing the callback stops a pending tick from calling showAd() on a destroyed
        // activity.
        if(mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        disableBackKey = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the password check's result code on to the caller and end this screen.
        if(requestCode == SPasswordActivity.REQUEST_CHECK) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        SPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // The countdown starts again after the permission dialog returns, because the dialog's
        // pause cancelled it.
        begin();
    }

    private void begin() {
        // The handler is created lazily because onPause and onDestroy null it. It is built on the
        // thread running the lifecycle callback, so ticks run there too.
        if(mHandler == null) mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 1000L);
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from 6 and 1: the first tick gives 5 and 0, which enables taps. Each later
            // tick lowers only the countdown, and the sixth reaches 0 and calls showAd() without
            // posting again.
            mCountdownTime -= 1;
            if(mDisableTime > 0) mDisableTime -= 1;
            if(mCountdownTime <= 0) {
                showAd();
            } else {
                mHandler.postDelayed(mRunnable, 1000L);
            }
        }
    };

    protected void showAd() {
        // Subclasses call super.showAd() so that close() works again for the new showing.
        mClosed = false;
    }

    protected void close() {
        if(mClosed) return;
        mClosed = true;

        // Without protection or with an empty password the screen just finishes. Otherwise the
        // password screen opens, and onActivityResult passes its result code on and finishes.
        if(SConfigsBase.needPasswordProtection() && !SConfigsBase.getPassword().isEmpty()) {
            SPasswordActivity.startCheckPassword(this);
        } else {
            finish();
        }
    }
}
