/*
 * Full-screen pager over one record's images, opened through startActivityForResult with a diary
 * id and a start index. parseIntentExtra loads the record asynchronously through
 * DataController.queryRecord and finishes the activity when the extras are missing, the id is
 * negative or no record comes back. update() then fills the SPhotoViewer; it runs again on each
 * onResume but does nothing until the record has arrived.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.SPhotoViewer;

public class FullImagesActivity extends SActivityBase {
    private static final String TAG = "FullImagesActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_DIARY_ID  = "EXTRA_DIARY_ID";
    private static final String EXTRA_INDEX = "EXTRA_INDEX";

    private Record mRecord;
    private int mIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "[xxqq] onCreate -----------> ");

        // Settings inherited from SActivityBase, assigned before setContentView.
        fullscreen = true;
        passwordProtectLayResId = R.id.lay_fvw_password_protect;
        containInterstitialAds = true;
        overrideOpenTransition(R.anim.anim_activity_zoom_enter, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_full_images, R.id.full_images_main_view);

        parseIntentExtra();
    }

    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing id reads as -1 and falls through to finish(); a missing index opens the
            // first image.
            int diaryId = extras.getInt(EXTRA_DIARY_ID, -1);
            mIndex = extras.getInt(EXTRA_INDEX, 0);
            if (diaryId >= 0) {
                Log.i(TAG, "[xxqq] start to queryRecord -----------> " + diaryId);
                DataController.major(this).queryRecord(diaryId, record -> {
                    if (record == null) {
                        finish();
                    } else {
                        mRecord = record;
                        Log.i(TAG, "[xxqq] start to queryRecord ok, ready to update");
                        update();
                    }
                });
                // Skips the finish() below, so the activity stays open until the query answers.
                return;
            }
        }

        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        // Set on each pause, so leaving uses the zoom exit that matches the zoom enter set in
        // onCreate.
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_zoom_exit);
    }

    private void update() {
        if (mRecord == null) {
            return;
        }
        Log.i(TAG, "[xxqq] update IN -----------");
        SPhotoViewer photoViewer = findViewById(R.id.spv_fvw_pager);
        // Rebuilds the viewer from the record's images on every call and jumps to the saved index;
        // a tap on any image closes the activity.
        photoViewer.init(this, mRecord.images, new SPhotoViewer.EventHandler() {
            @Override
            public void onClick(int pos, String path) {
                finish();
            }
        });
        photoViewer.setCurPos(mIndex);
    }

    public static void startActivityForResult(SActivityBase activity, int diaryId, int index) {
        if (activity != null) {
            Intent intent = new Intent(activity, FullImagesActivity.class);
            intent.putExtra(EXTRA_DIARY_ID, diaryId);
            intent.putExtra(EXTRA_INDEX, index);
            activity.startActivityForResult(intent, null);
        }
    }

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, "[....] " + (s == null ? "null" : s));
        }
    }
}
