/*
 * Runs the account and settings screen. onCreate wires each row of the layout to its action once,
 * and onResume refreshes statistics, switches, the font label and the optional rows each time the
 * screen comes back. Notification and font changes reach Params through a delayed upload. The back
 * key goes first to the password switcher and then to the backup task before default handling. The
 * backup task is bound to this activity in onCreate and released in onDestroy.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SAuthorsWorksActivity;
import com.velsadex.slib.activity.SRedDotManager;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.business.SAdController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDonateDlg;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.platform.SBackupRestoreTask;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.platform.SFont;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;
import com.velsadex.slib.widget.STextView;

public class AccountActivity extends SActivityBase {
    /**
     * With DEBUG true, every log() call writes at info level under TAG.
     */
    private static final boolean DEBUG = true;
    private static final String TAG ="AccountActivity";

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    /**
     * Label resources for the sync modes, in order: off, Wi-Fi only, Wi-Fi and mobile data.
     */
    private static final int[] SYNC_STRING_RES = {R.string.slib_off, R.string.slib_wifi_only, R.string.slib_wifi_data};

    /**
     * Holds the pending delayed upload; null when none is waiting, because both uploadParams and
     * the runnable clear it.
     */
    private SHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.passwordProtectLayResId = R.id.lay_set_password_protect;
        this.setContentView(R.layout.activity_account, R.id.account_main_view);
        SScreen.setStatusBarLightTheme(this, true);

        // init login
        SLogin.init(this, R.drawable.img_def_avatar, (params) -> Params.current().onUpdated(this, params));

        // init backup and restore
        SBackupRestoreTask.major().setDc(DataController.major(this));
        // Each register pairs a red-dot key with the text view that shows it; the three views then
        // get their titles at size 15 in the major text color.
        rdm.register(SRedDotManager.KEY_BACKUP, R.id.rdtv_set_backup);

        // call register for controls
        rdm.register(SRedDotManager.KEY_FAQ, R.id.rdtv_set_faq);
        rdm.register(SRedDotManager.KEY_AUTHORS_WORKS, R.id.rdtv_set_auth_work);

        ((SRedDotTextView)findViewById(R.id.rdtv_set_backup)).setText(this.getString(R.string.slib_backup_and_restore), 15, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_set_faq)).setText(this.getString(R.string.slib_faq), 15, R.color.colorMajorText);
        ((SRedDotTextView)findViewById(R.id.rdtv_set_auth_work)).setText(this.getString(R.string.slib_authors_works), 15, R.color.colorMajorText);

        findViewById(R.id.sib_set_back).setOnClickListener((v) -> finish());

        SImageSwitcher sisNotification = findViewById(R.id.sis_set_notification);
        // Stores the new notification setting, re-reads it into the switch through updateNotify,
        // and queues an upload of the changed parameters.
        sisNotification.setOnSideChangedListener((isSideB) -> {
            SNotification.setEnabled(this, !isSideB);
            updateNotify();
            uploadParams();
        });

        findViewById(R.id.lay_set_backup).setOnClickListener((v) -> openBackupDialog());
        findViewById(R.id.lay_set_font).setOnClickListener((v) -> openFontSizeDialog());

        SPwdProtSwitcher ppsSetPassword = findViewById(R.id.pps_set_password);
        ppsSetPassword.setHost(this, null);

        findViewById(R.id.lay_set_share).setOnClickListener((v) -> share());
        findViewById(R.id.lay_set_score).setOnClickListener((v) -> score());

        findViewById(R.id.lay_set_authors_works).setOnClickListener((v) -> SAuthorsWorksActivity.startActivity(this));
        findViewById(R.id.lay_set_faq).setOnClickListener((v) -> SFaq.startActivity(this));

        findViewById(R.id.lay_set_terms_of_use).setOnClickListener((v) -> {
            Intent intent = new Intent(this, STermsOfUseActivity.class);
            this.startActivity(intent);
        });

        // Binds the backup task to this activity; onDestroy makes the matching release call before
        // the base class is destroyed.
        SBackupRestoreTask.major().onCreate(this);

        findViewById(R.id.lay_set_ver).setOnClickListener((v) -> {});
        TextView tvVer = findViewById(R.id.tv_set_ver);
        tvVer.setText(SAppInfo.getVer(this));
        setupIcp();
    }

    /**
     * Runs on every return to the screen, so statistics, settings and row visibility changed
     * elsewhere are read again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SLogin.onResume(this);
        // Hands the privacy row and its divider to the ad controller on each resume rather than
        // once in onCreate.
        SAdController.getInstance().privacySettingsUpdate(this, R.id.lay_set_privacy_settings, R.id.v_set_privacy_settings_line);
        setupThankCoffee();
        updateAuthorsWorks();
        update();
    }

    @Override
    protected void onDestroy() {
        SBackupRestoreTask.major().onDestroy(this);
        super.onDestroy();
    }

    /**
     * Back is consumed by the password switcher first and then by the backup task; the first one
     * that returns true stops the event. Only if neither does is it passed to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SPwdProtSwitcher ppsSetPassword = findViewById(R.id.pps_set_password);
            // findViewById returns null when the current layout has no such view, so the switcher
            // is checked before use.
            if (ppsSetPassword != null) {
                if (ppsSetPassword.onBackPressed()) return true;
            }
            if (SBackupRestoreTask.major().onBackPressed()) return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A null parameter string is logged as NULL but is still passed on to Params.
     */
    @Override
    protected void onAccParamsUpdated(String params) {
        log("onAccParamsUpdated " + ((params == null)? "NULL" : params));
        Params.current().onUpdated(this, params);
    }

    private void setupSync() {
        findViewById(R.id.lay_set_sync).setOnClickListener((v) -> openSyncActivity());
    }

    /**
     * The row and its divider are hidden together when the ICP string is empty. Otherwise the
     * string is shown underlined, and tapping it opens the government filing site in a browser.
     */
    private void setupIcp() {
        View layIcp = findViewById(R.id.lay_set_icp);
        View vLine = findViewById(R.id.lay_set_icp_line);
        String icp = SAppInfo.getAppIcp(this);
        if (icp.isEmpty()) {
            layIcp.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        } else {
            layIcp.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
            TextView tvIcp = findViewById(R.id.tv_set_icp);
            tvIcp.setText(icp);
            STextView.setUnderline(tvIcp, true);
            layIcp.setOnClickListener((v) -> SNet.openBrowser(this, "https://beian.miit.gov.cn"));
        }
    }

    /**
     * Each call cancels any pending upload and posts a new one 1000 ms later. Two changes made
     * half a second apart therefore produce a single upload, about one second after the second
     * change.
     */
    private void uploadParams() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableUploadParams);
            mHandler = null;
        }
        mHandler = new SHandler();
        mHandler.postDelayed(mRunnableUploadParams, 1000);
    }

    /**
     * Clears mHandler before uploading, so a later uploadParams call does not try to cancel an
     * upload that has already run.
     */
    private final Runnable mRunnableUploadParams = new Runnable() {
        @Override
        public void run() {
            mHandler = null;
            Params.current().upload();
        }
    };

    /**
     * The password switcher is refreshed last, after the stat, notification, sync and font rows.
     */
    private void update() {
        updateStat();
        updateNotify();
        updateSync();
        updateFont();

        SPwdProtSwitcher ppsSetPassword = findViewById(R.id.pps_set_password);
        ppsSetPassword.update();
    }

    /**
     * The streak counts only while the last entry is from today or yesterday. With today as day
     * 100, a last record on day 99 shows writeDays, while day 98 or a null timestamp shows 0.
     */
    private void updateStat() {
        DataController.major(this).queryStat((stat) -> {
            // Statistics arrive in a callback; a null result leaves the previous numbers on
            // screen.
            if (stat == null) return;
            ((TextView)findViewById(R.id.tv_set_diaries)).setText("" + stat.diaryNumber);
            ((TextView)findViewById(R.id.tv_set_words)).setText("" + stat.wordCount);
            ((TextView)findViewById(R.id.tv_set_combo)).setText("" + (!STimestamp.ISNULL(stat.lastRecordTime) && STimestamp.getDepoch(stat.lastRecordTime) >= STimestamp.getDepoch() - 1 ? stat.writeDays : 0));
        });
    }

    /**
     * The switch shows side B while notifications are enabled and side A otherwise.
     */
    private void updateNotify() {
        SImageSwitcher sisNotification = findViewById(R.id.sis_set_notification);
        if (SNotification.isEnabled(this)) {
            sisNotification.setToSideB();
        } else {
            sisNotification.setToSideA();
        }
    }

    /**
     * The sync row and its divider are hidden on every update, whatever listener setupSync may
     * have set.
     */
    private void updateSync() {
        View laySync = findViewById(R.id.lay_set_sync);
        View vLine = findViewById(R.id.lay_set_sync_line);
        laySync.setVisibility(View.GONE);
        vLine.setVisibility(View.GONE);
    }

    private void updateFont() {
        ((TextView)findViewById(R.id.tv_set_font_set)).setText(SFont.getSizeDisplay());
    }

    private void openBackupDialog() {
        SBackupRestoreTask.major().openBackupDialog(this, rdm, false);
    }

    private void openSyncActivity() {
        SyncActivity.startActivityForResult(this);
    }

    /**
     * The picked size is not used here; the label is re-read from SFont and an upload is queued.
     */
    private void openFontSizeDialog() {
        SFont.showPickerDlg(this, (size) -> {
            updateFont();
            uploadParams();
        });
    }

    /**
     * The row and its divider are hidden whenever the ad controller reports ad control as
     * forbidden, and shown again otherwise, so the rows follow the controller on each resume.
     */
    private void updateAuthorsWorks() {
        View layAuthorsWorks = findViewById(R.id.lay_set_authors_works);
        View vAuthorsWorksLine = findViewById(R.id.lay_set_authors_works_line);

        if (SAdController.getInstance().adCtrlForbidden()) {
            layAuthorsWorks.setVisibility(View.GONE);
            vAuthorsWorksLine.setVisibility(View.GONE);
        } else {
            layAuthorsWorks.setVisibility(View.VISIBLE);
            vAuthorsWorksLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click listener is set even when the row is hidden, so it takes effect once donations
     * become available on a later resume.
     */
    private void setupThankCoffee() {
        View layThanks = findViewById(R.id.lay_set_thanks);
        View vLine = findViewById(R.id.lay_set_thanks_line);
        if (SDonateDlg.available()) {
            layThanks.setVisibility(View.VISIBLE);
            vLine.setVisibility(View.VISIBLE);
        } else {
            layThanks.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }
        layThanks.setOnClickListener((v) -> thanksCoffee());
    }

    private void thanksCoffee() {
        SDonateDlg.showDialog(this, (result) -> {});
    }

    private void share() {
        SShare.shareApp(this, R.string.app_name);
    }

    /**
     * The app is marked as already scored as soon as the store page is opened, whether or not a
     * rating is left.
     */
    private void score() {
        SNet.visitMarketDetail(this);
        Configs.setAlreadyScored(true);
    }
}
