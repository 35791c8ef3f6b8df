/*
 * Shows diary records in a scrolling SListView where each row is an Item carrying an ItemData. A
 * row is either a record row (date, weekday, divider line, images, text, time, weather, mood,
 * address) or a header row for the top banner, its margin, or a year-month label. init maps each
 * item type to a layout and an update method, and those methods read the ItemData back through
 * getData to fill the views. Static factories build the items, and taps go out through three
 * owner-set callbacks. The red dot flag is shared state: notifyRedDot stores it and notifies
 * position 0 with CMD_RED_DOT.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velsadex.slib.account.SLogin;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.utils.SScreen;

public class DiaryListView extends SListView {
    private static final String TAG = "DiaryListView";
    private static final boolean DEBUG = false;

    /**
     * Item type ids passed to addItemType and typeIs. newYmItem uses ITEM_TYPE_YEAR_MONTH for the
     * top label and ITEM_TYPE_YM otherwise, and both types render through
     * yearMonthItemViewOnUpdate.
     */
    private static final int ITEM_TYPE_TOP = 1;
    private static final int ITEM_TYPE_TOP_MARGIN = 2;
    private static final int ITEM_TYPE_YEAR_MONTH = 3;
    private static final int ITEM_TYPE_YM = 4;

    /**
     * Passed as cmd by notifyRedDot; topItemViewOnUpdate compares against it to refresh only the
     * red dot view.
     */
    private static final String CMD_RED_DOT = "CMD_RED_DOT";

    /**
     * Tail spacer heights in dp. The big one is used once getItemListSize reaches 8, see
     * tailMarginItemViewOnUpdate.
     */
    private static final int HEIGHT_NORMAL_DP = 30;
    private static final int HEIGHT_BIG_DP = 120;

    /**
     * Divider choice for a record row. newItem starts with SHORT and setFullLineType or
     * clearLineType change it. itemViewOnUpdate shows item_v_line_short only for SHORT and
     * item_v_line_full only for FULL.
     */
    static final int LINE_TYPE_NONE = 0;
    static final int LINE_TYPE_SHORT = 1;
    static final int LINE_TYPE_FULL = 2;

    /**
     * Payload of every Item built by the factories below. rcd stays null for top, top margin and
     * year-month items, which is how getCurDateString and itemViewOnUpdate tell them from record
     * rows.
     */
    public static class ItemData {
        Record rcd;
        String yearMonth = "";
        String day = "";
        String weekday = "";
        int lineType;
    }

    /**
     * Listeners set by the owner and called only when non-null. x and y are coordinates summed
     * from the row and its parents, or 0, 0 when the tap has no position.
     */
    interface OptionClickCallback {
        void onOptionClick(@NonNull SListView.Item item, float x, float y);
    }
    interface TextClickCallback {
        void onTextClick(@NonNull SListView.Item item, float x, float y);
    }
    interface PicClickCallback {
        void onPicClick(@NonNull Record rcd, int pos);
    }

    private OptionClickCallback mOptionClickCallback;
    private TextClickCallback mTextClickCallback;
    private PicClickCallback mPicClickCallback;

    /**
     * Read by topItemViewOnUpdate and written only by notifyRedDot.
     */
    private boolean mRedDotShown = false;

    public DiaryListView(Context context) {
        this(context, null);
    }

    public DiaryListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiaryListView(Context context, AttributeSet attrs, int def) {
        super(context, attrs, def);
    }

    @Override
    protected void init() {
        // newItem builds record rows with new Item(data) and no explicit type, so they use this
        // default layout.
        setDefaultItemType(R.layout.item_record_unit);
        setTailMarginItemType(R.layout.item_record_tail_margin);
        addItemType(ITEM_TYPE_TOP, R.layout.item_record_top, this::topItemViewOnUpdate);
        addItemType(ITEM_TYPE_TOP_MARGIN, R.layout.item_record_top_margin, this::topMarginItemViewOnUpdate);
        addItemType(ITEM_TYPE_YEAR_MONTH, R.layout.item_record_year_month, this::yearMonthItemViewOnUpdate);
        addItemType(ITEM_TYPE_YM, R.layout.item_record_ym, this::yearMonthItemViewOnUpdate);

        addResizableFontItem(R.id.item_cv_content);
    }

    /**
     * Fills one record row. Date, weekday and divider lines are set even without a record. After
     * that, only rows with a record get images, content, time, draft mark, weather, mood, address
     * and the options button. Any view looked up by id may be absent from the layout, so each one
     * is null-checked first.
     */
    @Override
    protected void itemViewOnUpdate(@Nullable View view, @NonNull SListView.Item item, @Nullable String cmd) {
        Record rcd = null;
        String date = "";
        String week = "";
        int lineType = LINE_TYPE_NONE;

        log("itemViewOnUpdate");
        // Without ItemData the defaults above apply: both date texts become empty and both lines
        // are hidden.
        ItemData itemData = getData(item);
        if (itemData != null) {
            rcd = itemData.rcd;
            date = itemData.day;
            week = itemData.weekday;
            lineType = itemData.lineType;
        }

        if (view == null) {
            return;
        }
        TextView tv = view.findViewById(R.id.item_tv_date);
        if (tv != null) {
            if (date != null) {
                tv.setText(date);
            }
        }

        tv = view.findViewById(R.id.item_tv_week);
        if (tv != null) {
            if (week != null) {
                tv.setText(week);
            }
        }

        View line = view.findViewById(R.id.item_v_line_short);
        if (line != null) {
            if (lineType == LINE_TYPE_SHORT) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }

        line = view.findViewById(R.id.item_v_line_full);
        if (line != null) {
            if (lineType == LINE_TYPE_FULL) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }

        // Rows without a record stop here, after the date and line setup.
        if (rcd == null) {
            return;
        }
        LinearLayout layImages = view.findViewById(R.id.item_lay_images);
        ImageView ivSingle = view.findViewById(R.id.item_sib_image);
        // Image layout by count: 0 hides both views, 1 shows the single ImageView with image 0,
        // and 2 or more use the grid filled by setupImages. ivSingle is not null-checked, so a
        // layout that has item_lay_images must also contain item_sib_image.
        int imgNum = rcd.getImageCount();
        if (layImages != null) {
            if (imgNum <= 0) {
                layImages.setVisibility(View.GONE);
                ivSingle.setVisibility(View.GONE);
            } else if (imgNum <= 1) {
                layImages.setVisibility(View.GONE);
                ivSingle.setVisibility(View.VISIBLE);
                rcd.showImage(ivSingle, 0, true);
                // The lambda needs an effectively final copy because rcd is assigned twice above.
                Record recordForClick = rcd;
                ivSingle.setOnClickListener(v -> {
                    if (mPicClickCallback != null) {
                        mPicClickCallback.onPicClick(recordForClick, 0);
                    }
                });
            } else {
                ivSingle.setVisibility(View.GONE);
                layImages.setVisibility(View.VISIBLE);
                setupImages(rcd, layImages);
            }
        }

        ContentView cvContent = view.findViewById(R.id.item_cv_content);
        if (cvContent != null) {
            cvContent.setText(rcd.content);
            // A plain tap reports 0, 0; the long press below reports the touch point.
            cvContent.setOnClickListener((v) -> {
                if (mTextClickCallback != null) {
                    mTextClickCallback.onTextClick(item, 0, 0);
                }
            });
            cvContent.setOnLongClickListener((v) -> {
                ContentView cv = (ContentView)v;
                View root = view.findViewById(R.id.item_lay_main);
                // Converts the pointer position inside the content view to list coordinates by
                // adding the offsets of the row, item_lay_main and the content view. For example,
                // a row at y 400, root at 10, content at 50 and pointer at 20 give y 480.
                // Returning true consumes the long press so no click fires after it.
                float x = view.getX() + root.getX() + v.getX() + cv.getPointerX();
                float y = view.getY() + root.getY() + v.getY() + cv.getPointerY();

                if (mTextClickCallback != null) {
                    mTextClickCallback.onTextClick(item, x, y);
                }
                return true;
            });
        }

        TextView tvTime = view.findViewById(R.id.item_tv_time);
        if (tvTime != null) {
            tvTime.setText(rcd.getClockString());
        }

        ImageView ivDraft = view.findViewById(R.id.item_iv_draft);
        if (ivDraft != null) {
            // The draft mark shows when Configs reports a buffered record for this record id.
            if (Configs.hasBufferRecord(rcd.id)) {
                ivDraft.setVisibility(View.VISIBLE);
            } else {
                ivDraft.setVisibility(View.GONE);
            }
        }

        ImageView ivWeather = view.findViewById(R.id.item_iv_weather);
        if (ivWeather != null) {
            // Values of 0 or below hide the icon; the same rule applies to mood below.
            if (rcd.weather > 0) {
                ivWeather.setVisibility(View.VISIBLE);
                Weather.showImage(ivWeather, rcd.weather);
            } else {
                ivWeather.setVisibility(View.GONE);
            }
        }

        ImageView ivMood = view.findViewById(R.id.item_iv_mood);
        if (ivMood != null) {
            if (rcd.mood > 0) {
                ivMood.setVisibility(View.VISIBLE);
                Mood.showImage(ivMood, rcd.mood);
            } else {
                ivMood.setVisibility(View.GONE);
            }
        }

        View layPos = view.findViewById(R.id.item_lay_position);
        TextView tvPos = view.findViewById(R.id.item_tv_position);
        // address is read without a null check, so a record must carry a non-null address, empty
        // when there is none.
        if (!rcd.address.isEmpty()) {
            if (layPos != null) {
                layPos.setVisibility(View.VISIBLE);
            }
            if (tvPos != null) {
                tvPos.setText(rcd.address);
            }
        } else {
            if (layPos != null) {
                layPos.setVisibility(View.GONE);
            }
            if (tvPos != null) {
                tvPos.setText("");
            }
        }

        View iv = view.findViewById(R.id.item_sib_options);
        if (iv != null) {
            iv.setOnClickListener((v) -> {
                View root = view.findViewById(R.id.item_lay_main);
                // Anchors the option popup at the horizontal center and bottom edge of the button,
                // using the same summed coordinates as the long press.
                float x = view.getX() + root.getX() + v.getX() + v.getWidth() / 2f;
                float y = view.getY() + root.getY() + v.getY() + v.getHeight();

                if (mOptionClickCallback != null) {
                    mOptionClickCallback.onOptionClick(item, x, y);
                }
            });
        }
    }

    /**
     * Sizes the tail spacer. With 8 or more items it is 120 dp tall and item_lay_bottom is
     * visible. Otherwise it is 30 dp and the bottom layout is INVISIBLE, so it still takes layout
     * space.
     */
    @Override
    protected void tailMarginItemViewOnUpdate(@Nullable View view, @NonNull SListView.Item item) {
        log("tailMarginItemViewOnUpdate");

        if (view == null) {
            return;
        }

        View layBottom = view.findViewById(R.id.item_lay_bottom);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        int bottomVisibility;
        int heightDp = HEIGHT_NORMAL_DP;
        if (getItemListSize() >= 8) {
            heightDp = HEIGHT_BIG_DP;
            bottomVisibility = View.VISIBLE;
        } else {
            bottomVisibility = View.INVISIBLE;
        }
        if (layBottom != null) {
            layBottom.setVisibility(bottomVisibility);
        }
        lp.height = SScreen.dp2Px(heightDp);
        view.setLayoutParams(lp);
    }

    /**
     * The red dot is updated on every call. The background, the avatar and name tap listeners and
     * the SLogin display are set only when cmd is not CMD_RED_DOT, so a notifyRedDot refresh
     * leaves them alone. Avatar and name taps both go to the option callback with 0, 0.
     */
    protected void topItemViewOnUpdate(@Nullable View view, @NonNull SListView.Item item, @Nullable String cmd) {
        log("topItemViewOnUpdate");
        if (view == null) {
            return;
        }

        View redDot = view.findViewById(R.id.item_v_red_dot);
        if (redDot != null) {
            if (mRedDotShown) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.INVISIBLE);
            }
        }
        if (cmd == null || !cmd.equals(CMD_RED_DOT)) {
            ImageView iv = view.findViewById(R.id.item_iv_bg);
            Bgc.major().showClip(iv);

            iv = view.findViewById(R.id.item_sib_avatar);
            if (iv != null) {
                iv.setOnClickListener((v) -> {
                    if (mOptionClickCallback != null) {
                        mOptionClickCallback.onOptionClick(item, 0, 0);
                    }
                });
            }
            TextView tv = view.findViewById(R.id.item_stb_name);
            if (tv != null) {
                tv.setOnClickListener((v) -> {
                    if (mOptionClickCallback != null) {
                        mOptionClickCallback.onOptionClick(item, 0, 0);
                    }
                });
            }

            SUserAcc.setDefAvatar(R.drawable.img_def_avatar);
            SLogin.show(iv, tv, null, null);
        }
    }

    /**
     * Top margin rows have nothing to fill.
     */
    protected void topMarginItemViewOnUpdate(@Nullable View view, @NonNull SListView.Item item, @Nullable String cmd) {
    }

    /**
     * Writes the ItemData yearMonth into item_tv_date for both year-month item types. Does nothing
     * when the view or the text is null.
     */
    protected void yearMonthItemViewOnUpdate(@Nullable View view, @NonNull SListView.Item item, @Nullable String cmd) {
        log("monthItemViewOnUpdate");

        String yearMonth = "";
        ItemData itemData = getData(item);
        if (itemData != null) {
            yearMonth = itemData.yearMonth;
        }

        if (view == null || yearMonth == null) {
            return;
        }

        TextView tv = view.findViewById(R.id.item_tv_date);
        if (tv != null) {
            tv.setText(yearMonth);
        }
    }

    /**
     * Fills the image grid. Each row gets height hPx and starts GONE, then becomes visible once it
     * holds an image. Cells past the last image are INVISIBLE, so they keep their space. Tapping a
     * cell reports the record and that cell's image index.
     */
    private void setupImages(Record rcd, LinearLayout layImages) {
        int childNum = 0;
        LinearLayout layRow = null;
        ImageView ivPic = null;
        int wPx = 0;
        int hPx = 0;
        int imgNum = 0;
        int idx = 0;

        if (rcd == null) {
            return;
        }
        // Row height is one third of the screen width less 58 dp, minus 4 dp. Example: a 1080 px
        // screen at 3x density gives wPx 1080 - 174 = 906 and hPx 302 - 12 = 290.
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

                // idx advances for every cell except the skipped one. With three cells per row,
                // four images fall as 0 and 1 in row one and 2 and 3 in row two. Five images fill
                // row one with 0 to 2 and leave the third cell of row two invisible.
                if (idx < imgNum) {
                    layRow.setVisibility(View.VISIBLE);
                    ivPic.setVisibility(View.VISIBLE);
                    rcd.showImage(ivPic, idx, false);
                    // Freezes the current index for the listener, since idx keeps changing in the
                    // loop.
                    int finalIdx = idx;
                    ivPic.setOnClickListener((v) -> {
                        if (mPicClickCallback != null) {
                            mPicClickCallback.onPicClick(rcd, finalIdx);
                        }
                    });
                } else {
                    ivPic.setVisibility(View.INVISIBLE);
                }
                idx++;
            }
        }
    }

    /**
     * No items at all counts as empty, and more than two items never does. With one or two items,
     * the list is empty only when the first item is the top item or the top margin item.
     */
    public boolean hasNoRecords() {
        int size = getItemListSize();
        if (size <= 0) {
            return true;
        } else if (size > 2) {
            return false;
        }
        Item item = getItem(0);
        if (item == null) {
            return true;
        }
        return item.typeIs(ITEM_TYPE_TOP) || item.typeIs(ITEM_TYPE_TOP_MARGIN);
    }

    /**
     * Looks at position 0 only; a top item anywhere else is not found.
     */
    boolean hasTopItem() {
        Item item = getItem(0);
        if (item == null) {
            return false;
        }
        return item.typeIs(ITEM_TYPE_TOP);
    }

    /**
     * The flag is stored before notifying, so topItemViewOnUpdate reads the new value when
     * position 0 is refreshed.
     */
    void notifyRedDot(boolean isShow) {
        mRedDotShown = isShow;
        notify(0, CMD_RED_DOT);
    }

    boolean isScrollPosNotAtTop() {
        return getLastScrollPosY() > 0;
    }

    /**
     * Returns the year-month of record rows and ITEM_TYPE_YM labels. Returns "" for the
     * ITEM_TYPE_YEAR_MONTH top label, a missing item, missing data, and null or empty text.
     */
    String getYearMonthString(int pos) {
        Item item = getItem(pos);
        if (item == null) {
            return "";
        }
        if (item.typeIs(ITEM_TYPE_YEAR_MONTH)) {
            return "";
        }
        ItemData itemData = getData(item);
        if (itemData == null) {
            return "";
        }
        if (itemData.yearMonth == null || itemData.yearMonth.isEmpty()) {
            return "";
        }
        return itemData.yearMonth;
    }

    void setOptionClickCallback(OptionClickCallback callback) {
        mOptionClickCallback = callback;
    }

    void setTextClickCallback(TextClickCallback callback) {
        mTextClickCallback = callback;
    }

    void setPicClickCallback(PicClickCallback callback) {
        mPicClickCallback = callback;
    }

    /**
     * Uses the item at getFirstPosition. A record row gives its record's date string. A row
     * without a record gives its yearMonth, which is "" for top and margin items. A negative
     * position gives "".
     */
    String getCurDateString() {
        int curPos = getFirstPosition();
        if (curPos < 0) {
            return "";
        }
        Item item = getItem(curPos);
        ItemData data = getData(item);
        if (data == null) {
            return "";
        }
        if (data.rcd == null) {
            return data.yearMonth;
        }
        return data.rcd.getConfigDateString();
    }

    /**
     * Result holder for getNearPosition. It is a field because the lambda cannot assign a local
     * variable.
     */
    private int mNearPos;
    /**
     * Returns the position of the first item, in iteration order, whose record time is strictly
     * after the start of day depoch. Returns -1 if there is none.
     */
    int getNearPosition(int depoch) {
        long timestamp = STimestamp.getDayBeginEpoch(depoch);

        mNearPos = -1;
        forEachItems((item) -> {
            ItemData data = getData(item);
            if (data != null && data.rcd != null) {
                if (data.rcd.time > timestamp && mNearPos < 0) {
                    // Items whose getPosition is negative are skipped and the search goes on.
                    int pos = getPosition(item);
                    if (pos >= 0) {
                        mNearPos = pos;
                    }
                }
            }
        });

        return mNearPos;
    }

    /**
     * Null-tolerant wrappers around typeIs.
     */
    static boolean isTopItem(Item item) {
        if (item == null) {
            return false;
        }
        return item.typeIs(ITEM_TYPE_TOP);
    }

    static boolean isTopMarginItem(Item item) {
        if (item == null) {
            return false;
        }
        return item.typeIs(ITEM_TYPE_TOP_MARGIN);
    }

    /**
     * Top and margin items carry an empty ItemData, so getData never returns null for them.
     */
    static Item newTopItem() {
        return new Item(ITEM_TYPE_TOP, new ItemData());
    }

    static Item newTopMarginItem() {
        return new Item(ITEM_TYPE_TOP_MARGIN, new ItemData());
    }

    /**
     * Returns null for a null record, so callers must check before adding the item. The short line
     * set here can be changed before the row is bound.
     */
    static Item newItem(Record rcd, String ym, String day, String week) {
        if (rcd == null) {
            return null;
        }
        ItemData data = new ItemData();
        data.rcd = rcd;
        data.yearMonth = ym;
        data.day = day;
        data.weekday = week;
        data.lineType = LINE_TYPE_SHORT;
        return new Item(data);
    }

    /**
     * isTop picks ITEM_TYPE_YEAR_MONTH, which getYearMonthString treats as having no year-month.
     * Otherwise the type is ITEM_TYPE_YM.
     */
    static Item newYmItem(boolean isTop, String ym) {
        int type = ITEM_TYPE_YM;

        if (isTop) {
            type = ITEM_TYPE_YEAR_MONTH;
        }

        ItemData data = new ItemData();
        data.yearMonth = ym;
        return new Item(type, data);
    }

    /**
     * Changes only the stored data; the row shows the new line on its next itemViewOnUpdate. The
     * same holds for clearLineType.
     */
    static void setFullLineType(Item item) {
        ItemData data = getData(item);
        if (data == null) {
            return;
        }
        data.lineType = LINE_TYPE_FULL;
    }

    static void clearLineType(Item item) {
        ItemData data = getData(item);
        if (data == null) {
            return;
        }
        data.lineType = LINE_TYPE_NONE;
    }

    /**
     * Single access point for an item's ItemData, used by the update methods and queries above.
     * Returns null for a null item.
     */
    static ItemData getData(Item item) {
        if (item == null) {
            return null;
        }
        return item.getData(ItemData.class);
    }

    private static void log(String log) {
        if (DEBUG) {
            Log.d(TAG, log);
        }
    }
}
