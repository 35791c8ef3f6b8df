/*
 * Lets the user create or edit one diary record, keeping the working copy in mRecord while the
 * text, date, time, image, location, weather and mood controls change it. update, run from
 * onResume, loads that record by the id passed in the intent or creates a new one, and a buffered
 * draft for that id then replaces it if one exists. Most edits call saveBuffer, which posts
 * mSaveBufRunnable on a handler created on first use to write a draft to Configs;
 * releaseSaveBufRunnable cancels pending writes. Saving fetches a timestamp from Api, stores the
 * record through DataController and finishes with result 5. Leaving without saving either opens a
 * keep-or-discard prompt or clears the temporary draft and finishes with result 2.
 */
package com.pridator.qdiary;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SImagePickerActivity;
import com.velsadex.slib.ad.android.SLocation;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.dialog.STimePickerDlg;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.STipTextView;
import com.velsadex.slib.widget.SWaitingWindow;


public class EditActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "EditActivity";

    /**
     * Intent extra keys, written by startActivityForResult and read back by parseIntentExtra.
     */
    private static final String EXTRA_ID = "EXTRA_ID";
    private static final String EXTRA_DEPOCH = "EXTRA_DEPOCH";
    /**
     * Delay in milliseconds before typing triggers a draft write; the other edits write with no
     * delay.
     */
    private static final int SAVE_BUFFER_INTERVAL = 3000;

    /**
     * Id of the record being edited. A value of -1 or below means a new record, and save then
     * forces mRecord.id to -1.
     */
    private int mEditRecordId;
    /**
     * Day requested for a new record. It stays null when absent or equal to today, so
     * resumeBufferRecord then uses the current time.
     */
    private int mEditRecordDepoch = STimestamp.depNull();
    /**
     * Read again on every resume and used to mirror the bubble anchor X in right-to-left layouts.
     */
    private boolean mIsRtl;
    /**
     * Set by updateImages when there are images but the container has no size yet, and consumed by
     * mImgsLayoutListener.
     */
    private boolean mLayoutPending;
    private SLocation mLoc;
    private Api mApi;

    /**
     * mRecord is the working copy that every control edits. mEditRecord is a copy of the record as
     * loaded, which needSaveBuffer compares against.
     */
    private Record mRecord, mEditRecord;
    /**
     * Created by the first saveBuffer call and nulled by releaseSaveBufRunnable, so edits made
     * after a release get a fresh handler.
     */
    private SHandler mHandler;

    private ViewGroup mLayBody;
    private SWaitingWindow mWaitingWindow;
    private STipTextView mTtvTip;
    private WeatherBubble mWeatherBubble;
    private MoodBubble mMoodBubble;
    private SPromptWindow mPromptWindow;

    /**
     * Writes the current working copy as a temporary draft; saveBuffer posts it.
     */
    private final Runnable mSaveBufRunnable = new Runnable() {
        @Override
        public void run() {
            Configs.saveBufferRecordTemp(mRecord);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordProtectLayResId = R.id.lay_edit_password_protect;
        containInterstitialAds = true;
        adjustResize = true;
        overrideOpenTransition(R.anim.anim_activity_in_from_right, R.anim.anim_activity_stay_put);
        setContentView(R.layout.activity_edit, R.id.edit_main_view);
        SScreen.setStatusBarLightTheme(this, true);
        // Must run before onResume, because update reads mEditRecordId and mEditRecordDepoch.
        parseIntentExtra();
        mLoc = new SLocation(this);
        mApi = new Api(this);
        mLayBody = findViewById(R.id.edit_main_view);
        mLayBody.setOnClickListener(v -> closeAllBubbles());
        mWaitingWindow = new SWaitingWindow(mLayBody, 1);
        setupPromptWindow();

        // Every cell in the image grid opens the picker, whether it holds an image or the add
        // slot.
        LinearLayout layImages = findViewById(R.id.lay_edit_images);
        for (int i = 0; i < layImages.getChildCount(); i ++) {
            LinearLayout layImageLine = (LinearLayout) layImages.getChildAt(i);
            for (int j = 0; j < layImageLine.getChildCount(); j ++) {
                ImageView imgView = (ImageView) layImageLine.getChildAt(j);
                imgView.setOnClickListener(v -> openGallery());
            }
        }

        mTtvTip = findViewById(R.id.ttv_edit_tip);

        findViewById(R.id.sib_edit_back).setOnClickListener(v -> cancel());
        findViewById(R.id.stb_edit_save).setOnClickListener(v -> toSave());
        findViewById(R.id.lay_edit_frame).setOnClickListener(v -> closeAllBubbles());
        findViewById(R.id.lay_edit_tools).setOnClickListener(v -> closeAllBubbles());
        findViewById(R.id.sib_edit_img).setOnClickListener(v -> {
            closeAllBubbles();
            openGallery();
        });
        findViewById(R.id.tv_edit_position).setOnClickListener(v -> {
            closeAllBubbles();
            locateRefresh();
        });
        findViewById(R.id.tv_edit_date).setOnClickListener(v -> {
            editDate();
        });
        findViewById(R.id.tv_edit_time).setOnClickListener(v -> {
            editTime();
        });

        STextEditor ste = findViewById(R.id.ste_edit_input);
        ste.setOnClickListener(v -> closeAllBubbles());
        ste.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Ignores changes until update has loaded or created the record. The setText call
                // in updateContent also ends up here and writes the same text back into content.
                if (mRecord == null) {
                    return;
                }
                mRecord.content = charSequence.toString();
                updateSaveBtn();
                closeAllBubbles();
                // Each keystroke posts another delayed write of the whole record, 3000 ms later.
                saveBuffer(SAVE_BUFFER_INTERVAL);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Measures 10 ms later instead of inside this callback, so updateMaxLines reads
                // the editor's height and line count after the change rather than during it.
                new SHandler().postDelayed(EditActivity.this::updateMaxLines, 10);
            }
        });
        ste.open(this);

        // The location switcher is shown only when an SLocation exists and is not disabled; its
        // listener below returns early in the same cases.
        SImageSwitcher sis_pos = findViewById(R.id.sis_edit_pos);
        if (mLoc != null && !mLoc.disabled()) {
            sis_pos.setVisibility(View.VISIBLE);
        } else {
            sis_pos.setVisibility(View.GONE);
        }

        sis_pos.setOnSideChangedListener(isSideB -> {
            if (mRecord == null) {
                return;
            }
            if (mLoc == null || mLoc.disabled()) {
                return;
            }
            View layPos = findViewById(R.id.lay_edit_position);
            // Side B stops locating, drops the address and hides the position row. Side A shows
            // the row, closes the keyboard and starts a new location lookup.
            if (isSideB) {
                mLoc.stop();
                mRecord.address = "";
                layPos.setVisibility(View.INVISIBLE);
            }
            else {
                layPos.setVisibility(View.VISIBLE);
                STextEditor.closeSoftKeyboard(ste);
                locateRefresh();
            }
            closeAllBubbles();
        });

        setupWeatherBubble();
        setupMoodBubble();

        // Default result, so any finish that bypasses save reports 2.
        setResult(2);

        addResizableFontItem(R.id.ste_edit_input);
        updateResizableFonts();
    }

    /**
     * Reads the record id and the requested day. A missing bundle or missing keys give id -1 and a
     * null day.
     */
    private void parseIntentExtra() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            mEditRecordId = -1;
            mEditRecordDepoch = STimestamp.depNull();
            return;
        }

        mEditRecordId = bundle.getInt(EXTRA_ID, -1);
        mEditRecordDepoch = bundle.getInt(EXTRA_DEPOCH, STimestamp.depNull());
        int curDepoch = STimestamp.getDepoch();
        // A requested day equal to today counts as no day, so a new record takes the exact current
        // time instead of a rebuilt one.
        if (mEditRecordDepoch == curDepoch) {
            mEditRecordDepoch = STimestamp.depNull();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsRtl = SScreen.isRTL();
        // Refreshes every view from the record. On the first resume this call also loads or
        // creates the record.
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        overrideCloseTransition(R.anim.anim_activity_stay_put, R.anim.anim_activity_out_to_left);
        mTtvTip.release();
        closeAllBubbles();
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending draft write before the activity is destroyed.
        releaseSaveBufRunnable();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed. It closes the prompt when the prompt is showing; otherwise it
        // goes through cancel, as the back button does.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPromptWindow != null && mPromptWindow.isShowing()) {
                mPromptWindow.close();
            }
            else {
                cancel();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the editor's max lines so it fills the gap between the frame top and the tool bar. It
     * takes 9 dp off that gap, and 60 dp more when images show. It then divides the rest, less
     * another 9 dp, by the current per-line height and rounds. Example at density 3, with a 900 px
     * gap, images present, and an editor 300 px tall holding 5 lines: 900−27−180=693; line height
     * 60; (693−27)/60+0.5=11.6, giving 11 lines.
     */
    private void updateMaxLines() {
        final TextView et = findViewById(R.id.ste_edit_input);
        final View layFrame = findViewById(R.id.lay_edit_frame);
        final View layTools = findViewById(R.id.lay_edit_tools);
        // Skips the work until the editor has been laid out.
        if (et.getHeight() <= 0) {
            log("updateMaxLines ========================== xxxxxx");
            return;
        }
        log("updateMaxLines toolBar.getY() " + layTools.getY());
        float gapHeight = layTools.getY() - layFrame.getY();
        log("updateMaxLines gapHeight " + gapHeight);
        float textHeight = gapHeight - SScreen.dpToPx(9);
        if (mRecord != null && mRecord.getImageCount() > 0) {
            textHeight -= SScreen.dpToPx(60);
        }
        log("updateMaxLines h " + textHeight);
        log("updateMaxLines et.getMaxLines() " + et.getMaxLines());
        log("updateMaxLines et.getHeight() " + et.getHeight());
        log("updateMaxLines et.getLineHeight() " + et.getLineHeight());
        int lineHeight = 0;
        int lineCount = et.getLineCount();
        // Clamps the line count into the editor's min and max, so its height is divided by the
        // number of lines it actually shows.
        if (lineCount < et.getMinLines()) {
            lineCount = et.getMinLines();
        }
        if (lineCount > et.getMaxLines()) {
            lineCount = et.getMaxLines();
        }
        log("updateMaxLines et.getLineCount() " + lineCount);

        // Fallback used when the line count is zero. A computed result below 1 is raised to 1.
        int newMaxLines = 4;
        if (lineCount > 0) {
            lineHeight = et.getHeight() / lineCount;
            if (lineHeight > 0) {
                newMaxLines = (int) ((textHeight - SScreen.dpToPx(9))/ lineHeight + 0.5f);
            }
            if (newMaxLines < 1) {
                newMaxLines = 1;
            }
        }
        log("updateMaxLines maxLines " + newMaxLines);
        if (newMaxLines != et.getMaxLines()) {
            et.setMaxLines(newMaxLines);
        }
    }

    /**
     * On the first call, obtains the record, then refreshes each part of the screen from it. An
     * existing record is queried asynchronously, and this method runs again from the callback once
     * mRecord is set; a record that is not found finishes the activity. A new record is created
     * with id -1 and checked for a draft straight away.
     */
    private void update() {
        if (mRecord == null) {
            if (mEditRecordId > -1) {
                DataController.major(this).queryRecord(mEditRecordId, record -> {
                    if (record == null) {
                        setResult(2);
                        finish();
                        return;
                    }
                    mRecord = record;
                    // This copy is taken before resumeBufferRecord can swap in a draft, so
                    // needSaveBuffer compares against the stored version.
                    mEditRecord = new Record(mRecord);
                    resumeBufferRecord();
                    update();
                });
                return;
            }
            else {
                mRecord = new Record();
                mRecord.id = -1;
                resumeBufferRecord();
            }
        }

        updateInfo();
        updateContent();
        updateImages();
        updateLoc();
        updateSaveBtn();
    }

    /**
     * Replaces the working copy with a copy of any buffered draft for this record id. For a new
     * record the time is reset afterwards, even when a draft was restored. It becomes the current
     * time, or the requested day's begin epoch plus clock*60; for example, a clock of 570 adds
     * 34200.
     */
    private void resumeBufferRecord() {
        if (mRecord == null) {
            return;
        }
        Record bufRecord = Configs.checkoutBufferRecord(mRecord.id);
        if (bufRecord != null) {
            mRecord = new Record(bufRecord);
        }
        if (mEditRecordId <= -1) {
            long epoch = STimestamp.getCurEpoch();
            if (STimestamp.isDepNull(mEditRecordDepoch)) {
                mRecord.time = epoch;
            }
            else {
                int clock = STimestamp.getClock(epoch);
                mRecord.time = STimestamp.getDayBeginEpoch(mEditRecordDepoch) + clock * 60L;
            }
        }
    }

    private void updateInfo() {
        if (mRecord == null) {
            return;
        }
        ((TextView) findViewById(R.id.tv_edit_date)).setText(mRecord.getDateString());
        ((TextView) findViewById(R.id.tv_edit_time)).setText(mRecord.getClockString());
        Weather.showImage(findViewById(R.id.sib_edit_weather), mRecord.weather);
        Mood.showImage(findViewById(R.id.sib_edit_mood), mRecord.mood);
    }

    private void updateContent() {
        if (mRecord == null) {
            return;
        }
        STextEditor ste = findViewById(R.id.ste_edit_input);
        ste.setText(mRecord.content);
        // Places the cursor after the loaded text.
        ste.setSelection(mRecord.content.length());
    }

    /**
     * Shows or hides the image area and switches the tool icon. Cells are sized only once the
     * container has a nonzero size; until then the pending flag hands that work to the layout
     * listener.
     */
    private void updateImages() {
        if (mRecord == null) {
            return;
        }
        final LinearLayout layImgLines = findViewById(R.id.lay_edit_images_line);
        final LinearLayout layImgs = findViewById(R.id.lay_edit_images);
        final ImageView imgPic = findViewById(R.id.sib_edit_img);

        if (mRecord.getImageCount() <= 0) {
            layImgLines.setVisibility(View.GONE);
            layImgs.setVisibility(View.GONE);
            imgPic.setImageResource(R.drawable.img_pic_d);
            return;
        }
        layImgLines.setVisibility(View.VISIBLE);
        layImgs.setVisibility(View.VISIBLE);
        imgPic.setImageResource(R.drawable.img_pic_h);

        if (layImgs.getWidth() > 0 && layImgs.getHeight() > 0) {
            mLayoutPending = false;
            setupImages();
        }
        else {
            mLayoutPending = true;
        }

        layImgs.addOnLayoutChangeListener(mImgsLayoutListener);
    }

    // Acts only while images were set before the container had a size. It clears the flag so
    // setupImages runs once for that layout. One instance, so repeated adds keep one listener.
    private final View.OnLayoutChangeListener mImgsLayoutListener =
            (view, l, t, r, b, oldL, oldT, oldR, oldB) -> {
        if (!mLayoutPending || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        mLayoutPending = false;
        setupImages();
    };

    /**
     * Sets each grid row's height to a third of the container width minus 6 dp; 900 px wide at
     * density 3 gives 300−18=282 px. A running index over all cells shows images below count, puts
     * the add cell at exactly count and hides the cells beyond it. A row stays GONE unless one of
     * its cells has an index up to count. With three cells per row and two images, only the first
     * row shows, and it ends with the add cell.
     */
    private void setupImages() {
        if (mRecord == null) {
            return;
        }
        final int PADDING = 6; //dp
        final LinearLayout layImages = findViewById(R.id.lay_edit_images);
        final int size = layImages.getWidth() / 3 - SScreen.dp2Px(PADDING);
        int count = mRecord.getImageCount();
        int cnt = 0;
        for (int i = 0; i < layImages.getChildCount(); i ++) {
            LinearLayout layImageLine = (LinearLayout) layImages.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layImageLine.getLayoutParams();
            params.height = size;
            layImageLine.setLayoutParams(params);
            layImageLine.setVisibility(View.GONE);

            for (int j = 0; j < layImageLine.getChildCount(); j ++) {
                ImageView imgView = (ImageView) layImageLine.getChildAt(j);
                if (cnt <= count) {
                    layImageLine.setVisibility(View.VISIBLE);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (cnt < count) {
                        imgView.setBackgroundResource(0);
                    } else {
                        imgView.setScaleType(ImageView.ScaleType.CENTER);
                        imgView.setBackgroundResource(R.drawable.xml_pic_add);
                        imgView.setImageResource(R.drawable.img_add_g);
                    }
                } else {
                    imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imgView.setVisibility(View.INVISIBLE);
                }
                cnt ++;
            }
        }

        // Posted so that it runs after the size and visibility changes above. It loads only
        // indices below count and leaves the add cell as set.
        SHandler handler = new SHandler();
        handler.post(() -> {
            int childCnt = 0;
            for (int i = 0; i < layImages.getChildCount(); i ++) {
                LinearLayout layImageLine = (LinearLayout) layImages.getChildAt(i);
                for (int j = 0; j < layImageLine.getChildCount(); j ++) {
                    if (childCnt > count) {
                        continue;
                    }
                    if (childCnt < count) {
                        ImageView imgView = (ImageView) layImageLine.getChildAt(j);
                        imgView.setBackgroundResource(0);
                        mRecord.showImage(imgView, childCnt, false);
                    }
                    childCnt ++;
                }
            }
        });
    }

    /**
     * An empty address means none is stored: the live location text is shown, the switcher goes to
     * side A and the row is hidden. A stored address is shown as it is, with side B.
     */
    private void updateLoc() {
        if (mRecord == null) {
            return;
        }
        SImageSwitcher sis_pos = findViewById(R.id.sis_edit_pos);
        View layPos = findViewById(R.id.lay_edit_position);
        if (mRecord.address.isEmpty()) {
            updateRealLoc();
            sis_pos.setToSideA();
            layPos.setVisibility(View.INVISIBLE);
        }
        else {
            ((TextView) findViewById(R.id.tv_edit_position)).setText(mRecord.address);
            sis_pos.setToSideB();
            layPos.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the formatted location text. It copies that text into the record only when the locator
     * state is 2; any other state clears the address.
     */
    private void updateRealLoc() {
        if (mLoc == null || mLoc.disabled()) {
            return;
        }
        TextView tvPos = findViewById(R.id.tv_edit_position);
        if (tvPos != null) {
            String info = mLoc.getLocInfo("{F} [{T}]");
            tvPos.setText(info);
            if (mRecord != null) {
                if (mLoc.getState() == 2) {
                    mRecord.address = info;
                }
                else {
                    mRecord.address = "";
                }
            }
        }
    }

    /**
     * Starts locating unless the state is already 1. Each callback refreshes the text and writes
     * the draft at once.
     */
    private void locateRefresh() {
        if (mLoc != null && !mLoc.disabled()) {
            if (mLoc.getState() != 1) {
                mLoc.start((state, extra) -> {
                    log("state " + state);
                    updateRealLoc();
                    saveBuffer(0);
                }, 0);
            }
        }
    }

    /**
     * The save button is hidden whenever Record.isEmpty returns true, so an empty record cannot be
     * saved with it.
     */
    private void updateSaveBtn() {
        if (mRecord == null) {
            return;
        }
        View stbSave = findViewById(R.id.stb_edit_save);
        if (mRecord.isEmpty()) {
            stbSave.setVisibility(View.INVISIBLE);
        } else {
            stbSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the picker with the current images and the limit Record.IMG_MAX. Only result code 1
     * with data replaces the record's images; the grid, the save button and the draft are then
     * refreshed.
     */
    private void openGallery() {
        if (mRecord == null) {
            return;
        }
        SImagePickerActivity.startActivityForResult(this, Record.IMG_MAX, mRecord.getImagesJson(),
                (resultCode, data) -> {
            if (resultCode == 1) {
                if (data != null) {
                    if (mRecord != null) {
                        mRecord.setImages(data.getStringArrayListExtra(SImagePickerActivity.EXTRA_RESULT_LIST));
                        updateImages();
                        updateSaveBtn();
                        saveBuffer(0);
                    }
                }
            }
        });
    }

    private void editDate() {
        if (mRecord == null) {
            return;
        }
        String today = STimestamp.getConfigDateString(STimestamp.getCurEpoch());
        String date = mRecord.getConfigDateString();
        log("todayStr " + today);
        // The picker's month is passed to Record.setTime one higher. A record that was cleared in
        // the meantime is ignored.
        SDatePicker.showDialog(this, date, null, today, (year, month, day) -> {
            if (mRecord == null) {
                return;
            }
            mRecord.setTime(year, month + 1, day);
            updateInfo();
            saveBuffer(0);
        });
    }

    private void editTime() {
        if (mRecord == null) {
            return;
        }
        int clock = mRecord.getClock();
        // Splits the clock into hour and minute; for example, 570 gives 9 and 30.
        STimePickerDlg.showDialog(this, clock / 60, clock % 60,
                (hour, minute) -> {
                    if (mRecord == null) {
                        return;
                    }
                    mRecord.setTime(hour, minute);
                    updateInfo();
                    saveBuffer(0);
                });
    }

    /**
     * A positive delay posts the draft write for later, and zero or less posts it to run next.
     * Every call adds another post.
     */
    private void saveBuffer(int delayedTime) {
        if (mHandler == null) {
            mHandler = new SHandler();
        }
        if (delayedTime > 0) {
            mHandler.postDelayed(mSaveBufRunnable, delayedTime);
        }
        else {
            mHandler.post(mSaveBufRunnable);
        }
    }

    /**
     * Removes pending writes and drops the handler. The save and exit paths call it, so no draft
     * write from an earlier post runs after them.
     */
    private void releaseSaveBufRunnable() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveBufRunnable);
            mHandler = null;
        }
    }

    /**
     * The waiting window stays open until the save callback closes it.
     */
    private void toSave() {
        String waitingTip = getString(R.string.slib_saving);
        mWaitingWindow.open(this, waitingTip);
        mApi.getTimestamp(this::save);
    }

    /**
     * Runs with the timestamp from Api and first cancels pending draft writes, so none runs after
     * the save. A new record is forced to id -1. When saving completes, the draft for the original
     * id is cleared and the activity finishes with result 5.
     */
    private void save(int timestamp) {
        log("timestamp: " + timestamp);
        releaseSaveBufRunnable();
        if (mRecord == null) {
            return;
        }
        if (mEditRecordId <= -1) {
            mRecord.id = -1;
        }
        Log.i(TAG, "[xxqq] saveRecord  -> " + mRecord.id);
        DataController.major(this).saveRecord(timestamp, mRecord, () -> {
            Log.i(TAG, "[xxqq] saveRecord Done ");
            mWaitingWindow.close();
            Configs.clearBufferRecord(mEditRecordId);
            setResult(5);
            finish();
        });
    }

    /**
     * A new record needs keeping when it has any content. An existing record needs keeping when
     * the buffered draft already belongs to its id, or when it differs from the copy taken at
     * load.
     */
    private boolean needSaveBuffer() {
        if (mRecord == null) {
            return false;
        }
        boolean result;
        if (mEditRecordId <= -1) {
            result = !mRecord.isEmpty();
        }
        else {
            if (Configs.getBufferRecordId() == mRecord.id) {
                return true;
            }
            result = !mRecord.sameWith(mEditRecord);
        }
        return result;
    }

    /**
     * Creates the prompt only once. When it closes, button id 1 stores the record as the buffered
     * draft and id 2 clears the temporary draft; both then finish with result 2. Any other id
     * leaves the activity open.
     */
    private void setupPromptWindow() {
        if (mPromptWindow == null) {
            mPromptWindow = new SPromptWindow(this);
        }
        mPromptWindow.setupButtons(getString(R.string.keep), 0,
                getString(R.string.do_not_keep), 1);
        mPromptWindow.setOnWindowClosed(buttonId -> {
            if (buttonId == 1) {
                releaseSaveBufRunnable();
                Configs.saveBufferRecord(mRecord);
            }
            else if (buttonId == 2){
                releaseSaveBufRunnable();
                Configs.clearBufferRecordTemp(mEditRecordId);
            }
            else {
                return;
            }
            setResult(2);
            finish();
        });
    }

    /**
     * Asks before dropping changes. When there is nothing to keep, it cancels pending writes,
     * clears this record's own temporary draft and finishes.
     */
    private void cancel() {
        if (needSaveBuffer()) {
            mPromptWindow.open(0, getString(R.string.keep_modification_question), null);
        }
        else {
            releaseSaveBufRunnable();
            Configs.clearBufferRecordSelfTemp(mEditRecordId);
            setResult(2);
            finish();
        }
    }

    /**
     * Tapping the weather button toggles its bubble and closes the mood bubble. The anchor X is
     * the button's horizontal centre plus the tool bar offset, mirrored in right-to-left layouts;
     * 200 px in a 1080 px body becomes 880. A long press resets weather to NONE, and a pick from
     * the bubble sets both the icon and the record.
     */
    private void setupWeatherBubble() {
        mWeatherBubble = findViewById(R.id.lay_edit_weather_bub);
        SImageButton sib_weather = findViewById(R.id.sib_edit_weather);
        sib_weather.setOnClickListener(v -> {
            boolean showing = mWeatherBubble.isShowing();
            closeAllBubbles();
            if (!showing) {
                View layTools = findViewById(R.id.lay_edit_tools);
                float anchorX = layTools.getX() + sib_weather.getX() + sib_weather.getWidth() / 2f;
                if (mIsRtl) anchorX = mLayBody.getWidth() - anchorX;
                float anchorY = layTools.getY() + sib_weather.getY();
                mWeatherBubble.show(mLayBody, anchorX, anchorY);
            }
        });
        sib_weather.setOnLongClickListener(v -> {
            if (mRecord == null) {
                return false;
            }
            closeAllBubbles();
            sib_weather.setImageResource(R.drawable.img_weather_none);
            mRecord.weather = Weather.NONE;
            return true;
        });

        mWeatherBubble.setEventHandler((weather, resId) -> {
            if (mRecord == null) {
                return;
            }
            sib_weather.setImageResource(resId);
            mRecord.weather = weather;
        });
    }

    /**
     * Works like setupWeatherBubble, but for mood, its bubble and Mood.NONE.
     */
    private void setupMoodBubble() {
        mMoodBubble = findViewById(R.id.lay_edit_mood_bub);
        SImageButton sib_mood = findViewById(R.id.sib_edit_mood);
        sib_mood.setOnClickListener(v -> {
            boolean showing = mMoodBubble.isShowing();
            closeAllBubbles();
            if (!showing) {
                View layTools = findViewById(R.id.lay_edit_tools);
                float anchorX = layTools.getX() + sib_mood.getX() + sib_mood.getWidth() / 2f;
                if (mIsRtl) anchorX = mLayBody.getWidth() - anchorX;
                float anchorY = layTools.getY() + sib_mood.getY();
                mMoodBubble.show(mLayBody, anchorX, anchorY);
            }
        });
        sib_mood.setOnLongClickListener(v -> {
            if (mRecord == null) {
                return false;
            }
            closeAllBubbles();
            sib_mood.setImageResource(R.drawable.img_mood_none);
            mRecord.mood = Mood.NONE;
            return true;
        });

        mMoodBubble.setEventHandler((mood, resId) -> {
            if (mRecord == null) {
                return;
            }
            sib_mood.setImageResource(resId);
            mRecord.mood = mood;
        });
    }

    /**
     * Hides both bubbles. Each bubble button calls this before showing its own bubble, so only one
     * bubble is open at a time.
     */
    private void closeAllBubbles() {
        mWeatherBubble.hide();
        mMoodBubble.hide();
    }

    /**
     * Passes the record id and day as extras; a null activity is ignored. parseIntentExtra treats
     * an id of -1 as a new record.
     */
    public static void startActivityForResult(final SActivityBase activity, int recordId, int depoch) {
        if (activity != null) {
            Intent intent = new Intent(activity, EditActivity.class);
            intent.putExtra(EXTRA_ID, recordId);
            intent.putExtra(EXTRA_DEPOCH, depoch);
            activity.startActivityForResult(intent, null);
        }
    }

    /**
     * Writes to Log.d only while DEBUG is set.
     */
    private static void log(String content) {
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }
}
