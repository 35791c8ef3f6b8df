/*
 * Shows a single diary record laid out for sharing, built on the base share activity.
 * startActivityForResult puts the record id into the intent, and onCreate reads it back after the
 * base setup. update loads the record from DataController, starts the local-images check for it,
 * and fills in the date, images, content, time, weather, mood and address. getInfoString supplies
 * a line of text that depends on how many days DataController reports.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.utils.SScreen;

public class ShareActivity extends SShareActivityBase {
    private static final String TAG = "ShareActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * Stays 0 when the intent has no extras and becomes -1 when the key is missing, so either case
     * makes update finish the activity.
     */
    private int mRecordId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntentExtra();
    }

    private void parseIntentExtra() {
        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            mRecordId = extra.getInt(EXTRA_ID, -1);
        }
    }

    @Override
    protected void update() {
        // Any id of zero or less ends the activity without loading anything.
        if (mRecordId <= 0) {
            finish();
            return;
        }

        DataController db = DataController.major(this);
        Record record = db.getRecord(mRecordId);
        // A record that is not found leaves the views unfilled and does not close the activity.
        if (record != null) {
            // Runs the image check for this record only; any handler that an earlier checkAll
            // stored stays in place.
            LocalImagesTask.getInstance(this).check(record);

            String ym = record.getYearMonthString();
            String date = record.getDayString();
            String week = record.getWeekdayString();
            ((TextView)findViewById(R.id.tv_share_ym)).setText(ym);
            ((TextView)findViewById(R.id.tv_share_date)).setText(date);
            ((TextView)findViewById(R.id.tv_share_week)).setText(week);

            LinearLayout layImages = findViewById(R.id.lay_share_images);
            ImageView ivImage = findViewById(R.id.sib_share_image);
            int imageCount = record.getImageCount();

            // Uses the same rule as the list row: no images hides both views, one image uses the
            // single view, and more use the grid. Unlike the list row, no tap listeners are
            // attached.
            if (layImages != null) {
                if (imageCount <= 0) {
                    layImages.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                } else if (imageCount <= 1) {
                    layImages.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    record.showImage(ivImage, 0, true);
                } else {
                    ivImage.setVisibility(View.GONE);
                    layImages.setVisibility(View.VISIBLE);
                    setupImages(layImages, record);
                }
            }

            ((TextView)findViewById(R.id.tv_share_content)).setText(record.content);
            ((TextView)findViewById(R.id.tv_share_time)).setText(record.getClockString());

            ImageView ivWeather = findViewById(R.id.iv_share_weather);
            // Weather and mood icons are hidden when their value is zero or less.
            if (record.weather > 0) {
                ivWeather.setVisibility(View.VISIBLE);
                Weather.showImage(ivWeather, record.weather);
            } else {
                ivWeather.setVisibility(View.GONE);
            }

            ImageView ivMood = findViewById(R.id.iv_share_mood);
            if (record.mood > 0) {
                ivMood.setVisibility(View.VISIBLE);
                Mood.showImage(ivMood, record.mood);
            } else {
                ivMood.setVisibility(View.GONE);
            }

            View posIcon = findViewById(R.id.iv_share_position);
            TextView tvPosition = findViewById(R.id.tv_share_position);
            // With an empty address, the position icon is made INVISIBLE rather than GONE, so it
            // keeps its space on the shared layout.
            if (!record.address.isEmpty()) {
                if (posIcon != null) posIcon.setVisibility(View.VISIBLE);
                if (tvPosition != null) tvPosition.setText(record.address);
            } else {
                if (posIcon != null) posIcon.setVisibility(View.INVISIBLE);
                if (tvPosition != null) tvPosition.setText("");
            }
        }
    }

    /**
     * Sizes the grid with the same 58dp side allowance and 4dp gap as the list row, and uses the
     * same rule of leaving the third cell of the first row blank for four images, but always
     * passes true as the third argument to showImage.
     */
    private void setupImages(LinearLayout layImages, Record record) {
        int sidePadding = 24 + 20 + 8 + 6;
        int edge = (SScreen.screenWidth - SScreen.dp2Px(sidePadding)) / 3;
        int m = SScreen.dp2Px(4);
        int h = edge - m;
        int imageCount = record.getImageCount();
        int index = 0;
        for (int i = 0; i < layImages.getChildCount(); i++) {
            LinearLayout lay = (LinearLayout)layImages.getChildAt(i);
            ViewGroup.LayoutParams lp = lay.getLayoutParams();
            lp.height = h;
            lay.setLayoutParams(lp);

            lay.setVisibility(View.GONE);

            for (int j = 0; j < lay.getChildCount(); j++) {
                ImageView iv = (ImageView)lay.getChildAt(j);
                // With four images the first row keeps its third cell empty
                if (imageCount == 4 && i == 0 && j == 2) {
                    iv.setVisibility(View.INVISIBLE);
                } else {
                    if (index < imageCount) {
                        lay.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.VISIBLE);
                        record.showImage(iv, index, true);
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                    index++;
                }
            }
        }
    }

    @Override
    protected String getInfoString() {
        DataController db = DataController.major(this);
        int days = db.getWithYouDays();
        // One day or fewer shows the logo text; otherwise the "XX" placeholder is replaced by the
        // count, so 12 days produces the string with "12" in place of "XX".
        if (days <= 1) {
            return getString(R.string.text_logo);
        } else {
            String withYou = getString(R.string.slib_with_you_info);
            return withYou.replace("XX", "" + days);
        }
    }

    public static void startActivityForResult(SActivityBase from, int recordId) {
        // Puts the record id under EXTRA_ID, which parseIntentExtra reads back, and then hands the
        // intent to the base class's static start method.
        Intent starter = new Intent(from, ShareActivity.class);
        starter.putExtra(EXTRA_ID, recordId);
        startActivityForResult(from, starter);
    }

    private static void log(String msg) {}

    /**
     * Both hooks are left empty, so nothing is hidden before sharing or shown again afterwards.
     */
    @Override
    protected void hideBeforeShare() {}

    @Override
    protected void showAfterShare() {}
}
