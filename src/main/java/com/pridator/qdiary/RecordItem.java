/*
 * Models one row of the diary list, where ViewType selects one of five layouts through
 * getLayoutResMap: a header with avatar and name, a record entry, a bottom spacer, and two kinds
 * of year-month heading. Each constructor fixes the ViewType, and setupView then fills whichever
 * child views the inflated layout contains, skipping any that findViewById returns as null. Taps
 * are passed on to the EventHandler. The options button and a long press on the content also store
 * anchor coordinates, relative to the row's parent, which callers read back through getAncX and
 * getAncY. Line type, red dot and today clip are read only inside setupView, so they must be set
 * before it runs.
 */
package com.pridator.qdiary;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.platform.SToday;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.listview.SListViewItem;

class RecordItem extends SListViewItem {
    private static final String TAG = "RecordItem";
    private static final boolean DEBUG = false;

    interface EventHandler {
        void onOptionClick(RecordItem item, float ancX, float ancY);
        void onPicClick(RecordItem item, int index);
        void onTextClick(RecordItem item, float ancX, float ancY);
    }

    /**
     * Values for setLineType; in setupView, SHORT shows only the short divider, FULL shows only
     * the full one, and NONE hides both.
     */
    static final int LINE_TYPE_NONE     = 0;
    static final int LINE_TYPE_SHORT    = 1;
    static final int LINE_TYPE_FULL     = 2;

    /**
     * Consecutive type codes 1 to 5, used as keys in getLayoutResMap.
     */
    private static final int ITEM_TYPE_TOP = 1;
    private static final int ITEM_TYPE_NORMAL = ITEM_TYPE_TOP + 1;
    private static final int ITEM_TYPE_BOTTOM = ITEM_TYPE_NORMAL + 1;
    private static final int ITEM_TYPE_YM = ITEM_TYPE_BOTTOM + 1;
    private static final int ITEM_TYPE_YEAR_MONTH = ITEM_TYPE_YM + 1;

    /**
     * Heights in dp for a bottom row; a positive mHeight overrides both.
     */
    private static final int HEIGHT_NORMAL_DP = 30;
    private static final int HEIGHT_BIG_DP = 50;

    private float mAncX, mAncY;
    private String mYmString = "";
    private String mDateString = "";
    private String mWeekString = "";
    private int mLineType = LINE_TYPE_SHORT;
    private boolean mRedDotShown = false;
    private Record mRecord = null;
    private EventHandler mEventHandler;
    private SToday mToday;
    private int mHeight;
    private boolean mIsBigBottom;

    RecordItem(EventHandler eventHandler) {
        ViewType = ITEM_TYPE_TOP;
        mEventHandler = eventHandler;
    }

    RecordItem(int kind, String ymString) {
        // Kind 0 gives the short year-month heading; any other value gives the other heading
        // layout.
        if (kind == 0)
            ViewType = ITEM_TYPE_YM;
        else
            ViewType = ITEM_TYPE_YEAR_MONTH;
        mYmString = ymString;
    }

    RecordItem(Record record, String ymString, String dateString, String weekString) {
        ViewType = ITEM_TYPE_NORMAL;
        mRecord = record;
        mYmString = ymString;
        mDateString = dateString;
        mWeekString = weekString;
    }

    RecordItem(boolean isBigBottom) {
        ViewType = ITEM_TYPE_BOTTOM;
        mIsBigBottom = isBigBottom;
    }

    /**
     * mHeight is a value in dp, because setupView passes it through dp2Px.
     */
    RecordItem(int height) {
        ViewType = ITEM_TYPE_BOTTOM;
        mHeight = height;
    }

    static SparseIntArray getLayoutResMap() {
        SparseIntArray map = new SparseIntArray();
        map.put(ITEM_TYPE_TOP, R.layout.item_record_top);
        map.put(ITEM_TYPE_NORMAL, R.layout.item_record_unit);
        map.put(ITEM_TYPE_BOTTOM, R.layout.item_record_bottom);
        map.put(ITEM_TYPE_YM, R.layout.item_record_ym);
        map.put(ITEM_TYPE_YEAR_MONTH, R.layout.item_record_year_month);
        return map;
    }

    @Override
    protected void setupView(final View view) {
        if (view == null) return;

        // The height is chosen in order: RecordItem(true) gives 50dp and RecordItem(false) gives
        // 30dp, while RecordItem(80) leaves mIsBigBottom false, so the large part is hidden, but
        // the row becomes 80dp.
        if (ViewType == ITEM_TYPE_BOTTOM) {
            View largeBottom = view.findViewById(R.id.item_lay_bottom);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height;
            if (mIsBigBottom) {
                if (largeBottom != null)
                    largeBottom.setVisibility(View.VISIBLE);
                height = HEIGHT_BIG_DP;
            } else {
                if (largeBottom != null)
                    largeBottom.setVisibility(View.INVISIBLE);
                height = HEIGHT_NORMAL_DP;
            }
            if (mHeight > 0)
                height = mHeight;
            lp.height = SScreen.dp2Px(height);
            view.setLayoutParams(lp);
        }

        TextView tvDate = view.findViewById(R.id.item_tv_date);
        if (tvDate != null) {
            // Record rows show their day string, while every other type shows the year-month
            // string in the same view.
            if (ViewType == ITEM_TYPE_NORMAL) {
                tvDate.setText(mDateString);
            } else {
                tvDate.setText(mYmString);
            }
        }

        TextView tvWeek = view.findViewById(R.id.item_tv_week);
        if (tvWeek != null) {
            tvWeek.setText(mWeekString);
        }

        View shortLine = view.findViewById(R.id.item_v_line_short);
        if (shortLine != null) {
            if (mLineType == LINE_TYPE_SHORT)
                shortLine.setVisibility(View.VISIBLE);
            else
                shortLine.setVisibility(View.GONE);
        }

        View fullLine = view.findViewById(R.id.item_v_line_full);
        if (fullLine != null) {
            if (mLineType == LINE_TYPE_FULL)
                fullLine.setVisibility(View.VISIBLE);
            else
                fullLine.setVisibility(View.GONE);
        }

        View recordLayout = view.findViewById(R.id.item_lay_record);
        if (recordLayout != null) {
            // Tapping the record layout is reported as a tap on picture 0.
            recordLayout.setOnClickListener(v -> {
                if (mEventHandler != null) mEventHandler.onPicClick(RecordItem.this, 0);
            });
        }

        if (ViewType == ITEM_TYPE_TOP) {
            View redDot = view.findViewById(R.id.item_v_red_dot);
            if (redDot != null) {
                if (mRedDotShown)
                    redDot.setVisibility(View.VISIBLE);
                else
                    redDot.setVisibility(View.INVISIBLE);
            }

            // The header background clip is shown only after setToday has supplied a value.
            if (mToday != null) {
                ImageView ivBg = view.findViewById(R.id.item_iv_bg);
                mToday.showClip(ivBg);
            }

            ImageView ivAvatar = view.findViewById(R.id.item_sib_avatar);
            if (ivAvatar != null) {
                ivAvatar.setOnClickListener(v -> {
                    if (mEventHandler != null) mEventHandler.onOptionClick(RecordItem.this, 0, 0);
                });
            }

            TextView tvName = view.findViewById(R.id.item_stb_name);
            if (tvName != null) {
                tvName.setOnClickListener(v -> {
                    if (mEventHandler != null) mEventHandler.onOptionClick(RecordItem.this, 0, 0);
                });
            }

            // The account is loaded and the default avatar is set before SLogin.show fills the
            // avatar and name views, which may be null if the layout lacks them.
            SUserAcc userAcc = new SUserAcc();
            userAcc.load();
            SUserAcc.setDefAvatar(R.drawable.img_def_avatar);
            SLogin.show(ivAvatar, tvName, null, null);
        }

        if (mRecord != null) {
            LinearLayout layImages = view.findViewById(R.id.item_lay_images);
            ImageView ivImage = view.findViewById(R.id.item_sib_image);
            int imageCount = mRecord.getImageCount();

            // With no images both views are hidden, with one image the single large view is used,
            // and with two or more the grid in setupImages is used.
            if (layImages != null) {
                if (imageCount <= 0) {
                    layImages.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                } else if (imageCount <= 1) {
                    layImages.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    mRecord.showImage(ivImage, 0, true);
                    ivImage.setOnClickListener(v -> {
                        if (mEventHandler != null) mEventHandler.onPicClick(RecordItem.this, 0);
                    });
                } else {
                    ivImage.setVisibility(View.GONE);
                    layImages.setVisibility(View.VISIBLE);
                    setupImages(layImages);
                }
            }

            ContentView cvContent = view.findViewById(R.id.item_cv_content);
            if (cvContent != null) {
                cvContent.setText(mRecord.content);
                cvContent.setOnClickListener(view1 -> {
                    // A plain tap reports (0, 0); only the long press below passes real
                    // coordinates.
                    if (mEventHandler != null) mEventHandler.onTextClick(RecordItem.this, 0, 0);
                });
                cvContent.setOnLongClickListener(v -> {
                    ContentView cv = (ContentView) v;
                    View layMain = view.findViewById(R.id.item_lay_main);
                    // The anchor is the bottom center of the content view, found by adding the
                    // offsets of row, main layout and view; onTextClick, however, receives the
                    // touch point taken from the ContentView's pointer position, not the anchor.
                    mAncX = view.getX() + layMain.getX() + v.getX() + v.getWidth() / 2f;
                    mAncY = view.getY() + layMain.getY() + v.getY() + v.getHeight();
                    float x = view.getX() + layMain.getX() + v.getX() + cv.getPointerX();
                    float y = view.getY() + layMain.getY() + v.getY() + cv.getPointerY();
                    if (mEventHandler != null) mEventHandler.onTextClick(RecordItem.this, x, y);
                    return true;
                });
            }

            TextView tvTime = view.findViewById(R.id.item_tv_time);
            if (tvTime != null) {
                tvTime.setText(mRecord.getClockString());
            }

            ImageView ivDraft = view.findViewById(R.id.item_iv_draft);
            if (ivDraft != null) {
                // The draft icon marks records that Configs reports as having a buffered edit for
                // this id.
                if (Configs.hasBufferRecord(mRecord.id))
                    ivDraft.setVisibility(View.VISIBLE);
                else
                    ivDraft.setVisibility(View.GONE);
            }

            ImageView ivWeather = view.findViewById(R.id.item_iv_weather);
            if (ivWeather != null) {
                // A weather or mood value of zero or less hides its icon.
                if (mRecord.weather > 0) {
                    ivWeather.setVisibility(View.VISIBLE);
                    Weather.showImage(ivWeather, mRecord.weather);
                } else {
                    ivWeather.setVisibility(View.GONE);
                }
            }

            ImageView ivMood = view.findViewById(R.id.item_iv_mood);
            if (ivMood != null) {
                if (mRecord.mood > 0) {
                    ivMood.setVisibility(View.VISIBLE);
                    Mood.showImage(ivMood, mRecord.mood);
                } else {
                    ivMood.setVisibility(View.GONE);
                }
            }

            View layPos = view.findViewById(R.id.item_lay_position);
            TextView tvPosition = view.findViewById(R.id.item_tv_position);
            // An empty address hides the position row and clears its text.
            if (!mRecord.address.isEmpty()) {
                if (layPos != null) layPos.setVisibility(View.VISIBLE);
                if (tvPosition != null) tvPosition.setText(mRecord.address);
            } else {
                if (layPos != null) layPos.setVisibility(View.GONE);
                if (tvPosition != null) tvPosition.setText("");
            }

            View ivOptions = view.findViewById(R.id.item_sib_options);
            if (ivOptions != null) {
                ivOptions.setOnClickListener(v -> {
                    View layMain = view.findViewById(R.id.item_lay_main);
                    // Stores the bottom center of the options button as the anchor and passes the
                    // same values to onOptionClick.
                    mAncX = view.getX() + layMain.getX() + v.getX() + v.getWidth() / 2f;
                    mAncY = view.getY() + layMain.getY() + v.getY() + v.getHeight();
                    if (mEventHandler != null) mEventHandler.onOptionClick(RecordItem.this, mAncX, mAncY);
                });
            }
        }
    }

    private void setupImages(LinearLayout layImages) {
        // Three cells share the screen width minus 58dp; for example, at 1080px wide and 3px per
        // dp, edge is (1080 - 174) / 3 = 302px, and each row is 302 - 12 = 290px tall.
        int sidePadding = 24 + 20 + 8 + 6;
        int edge = (SScreen.screenWidth - SScreen.dp2Px(sidePadding)) / 3;
        int m = SScreen.dp2Px(4);
        int h = edge - m;
        int imageCount = mRecord.getImageCount();
        int index = 0;
        for (int i = 0; i < layImages.getChildCount(); i++) {
            LinearLayout lay = (LinearLayout)layImages.getChildAt(i);
            ViewGroup.LayoutParams lp = lay.getLayoutParams();
            lp.height = h;
            lay.setLayoutParams(lp);
            // A row stays hidden unless at least one of its cells gets an image, so rows past the
            // last image take no space.
            lay.setVisibility(View.GONE);
            for (int j = 0; j < lay.getChildCount(); j++) {
                // Copied to a final local because index changes after the listener is created.
                final int imageIndex = index;
                ImageView iv = (ImageView)lay.getChildAt(j);
                // With four images the first row keeps its third cell empty
                if (imageCount == 4 && i == 0 && j == 2) {
                    iv.setVisibility(View.INVISIBLE);
                } else {
                    // The skipped cell does not use up an index: with four images, row 0 shows
                    // images 0 and 1 plus a blank cell, and row 1 shows images 2 and 3 with its
                    // third cell left blank, forming a two-by-two grid.
                    if (index < imageCount) {
                        lay.setVisibility(View.VISIBLE);
                        iv.setVisibility(View.VISIBLE);
                        mRecord.showImage(iv, index, false);
                        iv.setOnClickListener(v -> {
                            if (mEventHandler != null) mEventHandler.onPicClick(RecordItem.this, imageIndex);
                        });
                    } else {
                        iv.setVisibility(View.INVISIBLE);
                    }
                    index++;
                }
            }
        }
    }

    void share(SActivityBase activity) {
        // Rows without a record, such as the header and the headings, do nothing.
        if (mRecord == null) return;
        ShareActivity.startActivityForResult(activity, mRecord.id);
    }

    void setToday(SToday today) {
        mToday = today;
    }

    float getAncX() {
        return mAncX;
    }

    float getAncY() {
        return mAncY;
    }

    Record getRecord() {
        return mRecord;
    }

    String getYmString() {
        return mYmString;
    }

    /**
     * True for the header, bottom and heading rows.
     */
    boolean isNotNormalType() {
        return ViewType != ITEM_TYPE_NORMAL;
    }

    boolean isBottom() {
        return ViewType == ITEM_TYPE_BOTTOM;
    }

    void setLineType(int type) {
        mLineType = type;
    }

    void setRedDot(boolean visible) {
        mRedDotShown = visible;
    }

    void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {}
}
