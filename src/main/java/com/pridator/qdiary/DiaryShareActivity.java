/*
 * Builds a shareable card for one diary record. The record id arrives through the EXTRA_ID extra.
 * update queries the record from DataController and fills the date, content, weather, mood,
 * address and image views, adding up the main area height as it goes. The total is stored in
 * mMainAreaHeight before updateDone, and mainAreaHeight returns it to SShareActivityBase.
 * updateInfo supplies an info string built from the day count that getWithYouDays reports.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SShareActivityBase;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextView;

public class DiaryShareActivity extends SShareActivityBase {
    private static final String TAG = "DiaryShareActivity";
    private static final boolean DEBUG = false;

    private static final String EXTRA_ID = "EXTRA_ID";

    /**
     * Stays 0 when the intent has no extras and becomes -1 when the extra is missing. update
     * finishes the activity for any value of 0 or below.
     */
    private int mRecordId;

    /**
     * Meaningful only after the query callback in update has run.
     */
    private int mMainAreaHeight;

    @Override
    protected int getLayoutRes() {
        return R.layout.lay_diary_share;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        parseIntentExtra();
    }

    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mRecordId = bundle.getInt(EXTRA_ID, -1);
        }
    }

    /**
     * Finishes without querying when the id is not positive. The height is a fixed 60 dp, plus the
     * content block, plus the image block, plus another 20 dp. For a record without images the
     * image part adds 0.
     */
    @Override
    protected void update(UpdateCallback callback) {
        if (mRecordId <= 0) {
            finish();
            return;
        }

        addResizableFontItem(R.id.tv_share_content);

        DataController.major(this).queryRecord(mRecordId, (record) -> {
            int height = 0;

            updateDates(record);
            height += SScreen.dp2Px(60.0f);
            height += updateContent(record);
            height += updateImages(record);
            height += SScreen.dp2Px(20.0f);

            // Stored before updateDone, so mainAreaHeight returns the finished sum.
            mMainAreaHeight = height;

            if (callback != null) {
                callback.updateDone();
            }
        });
    }

    @Override
    protected void hideBeforeShare() {
        // Do nothing.
    }

    @Override
    protected void showAfterShare() {
        // Do nothing.
    }

    @Override
    protected int mainAreaHeight() {
        return mMainAreaHeight;
    }

    private void updateDates(Record record) {
        String date;
        String week;
        String monthYear;

        if (record == null) {
            return;
        }

        monthYear = record.getYearMonthString();
        date = record.getDayString();
        week = record.getWeekdayString();

        ((TextView) findViewById(R.id.tv_share_ym)).setText(monthYear);
        ((TextView) findViewById(R.id.tv_share_date)).setText(date);
        ((TextView) findViewById(R.id.tv_share_week)).setText(week);
    }

    /**
     * Returns 34 dp plus the measured content text height plus 10 dp; at 1x density with 100 px of
     * text that is 34 + 100 + 10 = 144. When there is no address the pin is INVISIBLE rather than
     * GONE, so it keeps its space.
     */
    private int updateContent(Record record) {
        if (record == null) {
            return 0;
        }

        int height = SScreen.dp2Px(34.0f);

        ((TextView) findViewById(R.id.tv_share_time)).setText(record.getClockString());

        ImageView iv = findViewById(R.id.iv_share_weather);
        if (record.weather > 0) {
            iv.setVisibility(View.VISIBLE);
            Weather.showImage(iv, record.weather);
        } else {
            iv.setVisibility(View.GONE);
        }

        iv = findViewById(R.id.iv_share_mood);
        if (record.mood > 0) {
            iv.setVisibility(View.VISIBLE);
            Mood.showImage(iv, record.mood);
        } else {
            iv.setVisibility(View.GONE);
        }

        View vPos = findViewById(R.id.iv_share_position);
        TextView tvPos = findViewById(R.id.tv_share_position);
        if (!record.address.isEmpty()) {
            if (vPos != null) {
                vPos.setVisibility(View.VISIBLE);
            }
            if (tvPos != null) {
                tvPos.setText(record.address);
            }
        } else {
            if (vPos != null) {
                vPos.setVisibility(View.INVISIBLE);
            }
            if (tvPos != null) {
                tvPos.setText("");
            }
        }

        STextView tv = findViewById(R.id.tv_share_content);
        tv.setText(record.content);
        height += tv.calcActualHeight() + SScreen.dp2Px(10.0f);

        return height;
    }

    /**
     * Adds 0 for no images, a fixed 200 dp for one image, and the grid height from setupImages for
     * two or more.
     */
    private int updateImages(Record record) {
        if (record == null) {
            return 0;
        }

        int height = 0;

        LinearLayout lay = findViewById(R.id.lay_share_images);
        ImageView iv = findViewById(R.id.sib_share_image);
        int imgNum = record.getImageCount();

        if (lay != null) {
            if (imgNum <= 0) {
                lay.setVisibility(View.GONE);
                iv.setVisibility(View.GONE);
            } else if (imgNum <= 1) {
                lay.setVisibility(View.GONE);
                iv.setVisibility(View.VISIBLE);
                record.showImage(iv, 0, true);
                height = SScreen.dp2Px(200.0f);
            } else {
                iv.setVisibility(View.GONE);
                lay.setVisibility(View.VISIBLE);
                height = setupImages(lay, record);
            }
        }

        return height;
    }

    /**
     * Fills the grid the same way as the list, with the four-image skip, but sets no tap
     * listeners. Returns the height of the rows in use, ((imgNum - 1) / 3 + 1) times hPx: 2 or 3
     * images give one row and 4 to 6 give two.
     */
    private int setupImages(LinearLayout layImages, Record rcd) {
        int childNum = 0;
        LinearLayout layRow = null;
        ImageView ivPic = null;
        int wPx = 0;
        int hPx = 0;
        int imgNum = 0;
        int idx = 0;

        wPx = SScreen.screenWidth - SScreen.dp2Px(58.0f);
        hPx = wPx / 3 - SScreen.dp2Px(4.0f);
        imgNum = rcd.getImageCount();

        for (int i = 0; i < layImages.getChildCount(); i++) {
            layRow = (LinearLayout) layImages.getChildAt(i);

            ViewGroup.LayoutParams lp = layRow.getLayoutParams();
            lp.height = hPx;
            layRow.setLayoutParams(lp);

            layRow.setVisibility(View.GONE);

            childNum = layRow.getChildCount();
            for (int j = 0; j < childNum; j++) {
                ivPic = (ImageView)layRow.getChildAt(j);

                // With four images the last cell of the first row stays empty
                if (imgNum == 4 && i == 0 && j == 2) {
                    ivPic.setVisibility(View.INVISIBLE);
                    continue;
                }
                if (idx < imgNum) {
                    layRow.setVisibility(View.VISIBLE);
                    ivPic.setVisibility(View.VISIBLE);
                    rcd.showImage(ivPic, idx, true);
                } else {
                    ivPic.setVisibility(View.INVISIBLE);
                }
                idx++;
            }
        }

        return ((imgNum - 1) / 3 + 1) * hPx;
    }

    @Override
    protected void updateInfo(UpdateInfoCallback callback) {
        // Uses the logo text for 1 day or fewer. Otherwise it puts the day count in place of XX in
        // the template, so 12 days gives the template with 12 there.
        DataController.major(this).getWithYouDays((days) -> {
            String str;

            if (days <= 1) {
                str = getString(R.string.text_logo);
            } else {
                str = getString(R.string.slib_with_you_info).replace("XX", "" + days);
            }
            if (callback != null) {
                callback.doUpdate(str);
            }
        });
    }

    /**
     * Puts the record id under EXTRA_ID, where parseIntentExtra reads it back in onCreate.
     */
    public static void startActivityForResult(SActivityBase activity, int id) {
        Intent intent = new Intent(activity, DiaryShareActivity.class);
        intent.putExtra(EXTRA_ID, id);

        startActivityForResult(activity, intent);
    }

    private static void log(String log) {
        if (DEBUG) {
            Log.d(TAG, log);
        }
    }
}
