/*
 * Shows diary records in a paged, scrolling list grouped under year-month headers, and lets the
 * user filter by day, month or search text. update() and updateDiaries() install load and preload
 * callbacks on the list. The list then calls diaryListLoad, which queries DataController with the
 * filter bar's values and turns the records into items through makeDiaryItems. The grouping state
 * is shared across pages through two fields that the preload callback sets. Scroll callbacks drive
 * the fading title bar, the floating year-month label and the animated add button. Item taps open
 * bubbles, other activities, or fragments kept on a small stack that a posted runnable applies.
 */
package com.pridator.qdiary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SRedDotManager;
import com.velsadex.slib.ad.core.SMain;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.core.SHandler;
import com.velsadex.slib.dialog.SDatePicker;
import com.velsadex.slib.list.SListView;
import com.velsadex.slib.platform.SSync;
import com.velsadex.slib.platform.SToday;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SPromptWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sets the protected flags of SActivityBase in onCreate. mAllowClick is cleared before each
 * activity launch and set again in onResume, so repeated taps launch only once.
 */
public class MainActivity extends SActivityBase {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = true;
    private static void log(String s) {
        Log.i(TAG, s);
    }

    private FilterBar mFilterBar;

    /**
     * Index 0 is the visible fragment: startFragment inserts there and finishFragment removes from
     * there. While the stack is non-empty, Back pops it instead of doing anything else.
     */
    private final List<Fragment> mFragmentStack = new ArrayList<>();

    /**
     * Null until onCreate creates it. toDelete uses it to get a timestamp before deleting.
     */
    private Api mApi;

    private final SToday mToday = new SToday();

    Api getApi() {
        return mApi;
    }

    SToday getToday() {
        return mToday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class's onCreate already sees it. The flags
        // below are set only after that call returns.
        enableBasicReceiver = true;
        super.onCreate(savedInstanceState);
        sMainCb = SMain.getInstance();
        autoQueryStatInterval = 60;
        isMainActivity = true;
        containInterstitialAds = true;
        needNotificationPermission = true;
        passwordProtectLayResId = R.id.lay_main_password_protect;
        adNotifyBarResId = R.id.anb_main_bar;

        setContentView(R.layout.activity_main, 0);
        // Creates mAlarmService, which onResume, actTimeTick and onDestroy use without a null
        // check.
        initServices();

        SSync.setSyncMode(1);

        DataController.major(this);

        mApi = new Api(this);

        final DiaryListView listView = findViewById(R.id.slv_main_list);

        // Red-dot changes for the backup key under menu 1 are forwarded to the list view.
        rdm.registerMenu(1, SRedDotManager.KEY_BACKUP, listView::notifyRedDot);

        ViewGroup body = findViewById(R.id.lay_main_body);
        body.setOnClickListener(v -> closeAllBubbles());

        listView.setItemClickCallback(this::onItemClick);
        listView.setOptionClickCallback(this::onItemOptionClick);
        listView.setTextClickCallback(this::onItemTextClick);
        listView.setPicClickCallback(this::onItemPicClick);
        // A tap on empty list space dismisses both bubbles, the filter bar's extension bar and the
        // soft keyboard.
        listView.setOnBlankClickListener(v -> {
            closeAllBubbles();
            mFilterBar.closeExtBar();
            mFilterBar.closeSoftKeyboard();
        });
        // When state is true, the add button is hidden unless the list is at its top, and the
        // title and label are refreshed. When it is false, showAddButton schedules the fade-in 400
        // ms later.
        listView.setScrollStateCallback(state -> {
            closeAllBubbles();
            mFilterBar.closeExtBar();

            if (state) {
                if (listView.isScrollPosNotAtTop())
                    hideAddButton();
                updateTitle();
                updateLabel();
            }
            else
                showAddButton();
        });
        // hideAddButton reschedules the fade-in on every call, so while positions keep changing
        // the button stays hidden. It returns 400 ms after the last change.
        listView.setScrollPositionCallback((firstVisibleItem, visibleItemCount) -> {
            if (listView.isScrollPosNotAtTop())
                hideAddButton();
            updateTitle();
            updateLabel();
        });

        // The list callbacks above read mFilterBar only when they run, so it must be assigned
        // before the list can deliver any event.
        mFilterBar = findViewById(R.id.ftb_main_filter);
        mFilterBar.setup(this);
        mFilterBar.setEventHandler(new FilterBar.EventHandler() {
            @Override
            public void onContentChanged(String content) {
                log("[xxqq] updateDiaries 1");
                updateDiaries();
            }

            @Override
            public void onHide() {
                log("[xxqq] updateDiaries 2");
                update();
            }
        });

        View addBtn = findViewById(R.id.sib_main_add);
        addBtn.setOnClickListener(v -> {
            // Cleared on the first tap so a second tap cannot start another editor before onResume
            // sets it back.
            if (mAllowClick) {
                mAllowClick = false;
                closeAllBubbles();
                mFilterBar.hide();
                addNewRecord();
            }
        });

        findViewById(R.id.sib_main_home).setOnClickListener(v -> {
            // When the list is already at the top, the press also clears every filter, so a second
            // press on home resets the search.
            if (listView.getFirstPosition() <= 0)
                mFilterBar.clear();
            backTop();
        });

        ImageView filterBtn = findViewById(R.id.sib_main_filter);
        // Stays hidden until updateTitle learns that at least one diary exists.
        filterBtn.setVisibility(View.INVISIBLE);
        filterBtn.setOnClickListener(v -> {
            closeAllBubbles();
            mFilterBar.show();
            update();
        });

        findViewById(R.id.lay_main_title_bar).setOnClickListener(v -> closeAllBubbles());

        findViewById(R.id.lay_main_lab).setOnClickListener(v -> {
            closeAllBubbles();
            openDateSelDlg();
        });

        // A double tap on the title scrolls back to the first item, like the home button but
        // without clearing filters.
        new SGestureDetector.Helper(findViewById(R.id.tv_main_title)).setOnDoubleClickListener(v -> backTop());

        setupOptionsBubble();
        setupContentOptionsBubble();

        // The bar starts hidden, so the first load shows the full top item rather than a margin
        // item.
        mFilterBar.hide();

        // The list is first loaded only after the data is prepared. The status controller is
        // prepared before that load.
        DataController.major(this).prepareData(this, (result, error) -> {
            SStatusController.major().prepare();
            log("[xxqq] updateDiaries 3");
            update();
        });
    }

    @Override
    protected void onStart() {
        log("onStart");
        super.onStart();
        // Runs on every start, including a return from another activity.
        DataController.major(this).loadNotifyItems();
    }

    @Override
    protected void onResume() {
        // Re-armed on every resume, which is where the launches blocked by mAllowClick come back
        // to.
        mAllowClick = true;
        mAlarmService.start(this);
        super.onResume();

        // Done on every resume, after super.onResume.
        setupSystemBars(this, R.id.lay_main_status_bar, R.id.lay_main_navigation_bar);

        log("[xxqq] updateDiaries 4");
        update();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On Android, cancel also fires onAnimationEnd. The listener therefore restores the
        // button's scale and alpha, and after a fade-out it leaves the button invisible.
        // mAddBtnIsShowing keeps the state the cancelled animation was heading to.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override protected void onDestroy() {
        // mAlarmService is stopped and dropped before the base class tears down.
        mFilterBar.release();
        mAlarmService.stop();
        mAlarmService = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by the first step that applies, in this order: pop a fragment, hide an
        // open filter bar, clear a non-empty filter. Only when none applies does the base class
        // handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!mFragmentStack.isEmpty()) {
                finishFragment();
                return true;
            }
            if (mFilterBar.isShowing()) {
                mFilterBar.hide();
                return true;
            }
            if (!mFilterBar.isEmpty()) {
                mFilterBar.clear();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onAccParamsUpdated(String params) {
        log("onAccParamsUpdated " + (params == null ? "NULL" : params));
        Params.current().onUpdated(this, params);
    }

    @Override
    protected void actTimeTick(boolean onTimeTick) {
        // Notifications and the alarm service are refreshed on every call. The list reloads only
        // when onTimeTick is true.
        DataController.checkForNotification(this);
        mAlarmService.start(this);
        if (onTimeTick) {
            log("[xxqq] updateDiaries 5");
            update();
        }
    }

    @Override
    protected void actDateChanged(int newDepoch) {
        log("[xxqq] updateDiaries 6");
        // A day change reloads the whole list from the first page.
        update();
    }

    /**
     * Forces the add button visible without changing mAddBtnIsShowing or any running animation,
     * then reloads the list.
     */
    private void update() {
        View addBtn = findViewById(R.id.sib_main_add);
        addBtn.setVisibility(View.VISIBLE);

        updateDiaries();
    }

    private void updateDiaries() {
        final DiaryListView listView = findViewById(R.id.slv_main_list);
        // Resets the grouping state so the first page of the new query opens with a year-month
        // header. Without it, makeDiaryItems would compare against the last record of the previous
        // query and could leave that header out.
        mLastRcdYearMonth = "";
        mLastRcdDate = "";
        listView.setDataCallback(30, 5,
                this::diaryListLoad,
                this::diaryListPreload);
    }

    /**
     * A day filter wins over a month filter. With neither, both bounds stay null and only the
     * search text restricts the query. Each callback also refreshes the empty view, title and
     * label.
     */
    private void diaryListLoad(int offset, int limit, SListView.DataCallback callback) {
        int beginDepoch = STimestamp.depNull();
        int endDepoch = STimestamp.depNull();
        String search = "";

        if (mFilterBar != null) {
            int depoch = mFilterBar.getSearchDepoch();
            if (STimestamp.isDepNull(depoch)) {
                depoch = mFilterBar.getSearchMonthDepoch();
                if (!STimestamp.isDepNull(depoch)) {
                    beginDepoch = depoch;
                    // If depoch is a month's first day, adding 31 days always lands inside the
                    // next month. For example, the first of February plus 31 falls on 3 or 4
                    // March, so the end becomes the first of March.
                    endDepoch = STimestamp.getMonthBeginDepoch(depoch + 31);
                }
            }
            else {
                beginDepoch = endDepoch = depoch;
            }
            search = mFilterBar.getContent();
        }

        log("[xxqq] =========================== ");
        log("[xxqq] queryRecords & beginDepoch " + beginDepoch);
        log("[xxqq] queryRecords & endDepoch " + endDepoch);
        log("[xxqq] queryRecords & search " + search);
        log("[xxqq] queryRecords & inOffset " + offset);
        log("[xxqq] queryRecords & limit " + limit);
        // The top item occupies the first list slot, so record offsets are shifted by one
        int queryOffset = offset > 0 ? offset - 1 : offset;
        // diaryListPreload counts only record items plus one leading top item, so year-month
        // headers never add to the offsets that come back here.
        log("[xxqq] queryRecords & offset " + queryOffset);
        DataController.major(this).queryRecords(beginDepoch, endDepoch, search,
                queryOffset, limit, records -> {
                    log("[xxqq] records -> " + records.size());
                    // Without a callback no items are built, but the empty view, title and label
                    // below are still refreshed.
                    if (callback != null) {
                        List<SListView.Item> items = makeDiaryItems(records);
                        // Only the first page gets a leading item. The tall top item is used only
                        // while the filter bar is hidden and empty; otherwise a margin item is
                        // used.
                        if (offset <= 0) {
                            SListView.Item topItem;
                            if (!mFilterBar.isShowing() && mFilterBar.isEmpty())
                                topItem = DiaryListView.newTopItem();
                            else
                                topItem = DiaryListView.newTopMarginItem();
                            items.add(0, topItem);
                        }
                        log("[xxqq] items -> " + items.size());
                        callback.onDataLoad(items);
                    }
                    updateEmptyUi();
                    updateTitle();
                    updateLabel();
                });
    }

    /**
     * Year-month and day of the last record already in the list. They let the next page keep
     * grouping where the previous one stopped. diaryListPreload sets them and updateDiaries clears
     * them.
     */
    private String mLastRcdYearMonth = "";
    private String mLastRcdDate = "";

    /**
     * Returns -1 for a null list; otherwise the number of record items, plus one if the first item
     * is a top or margin item. For example, top item, two headers and five records gives 6. It
     * also stores the last record's year-month and day for makeDiaryItems.
     */
    private int diaryListPreload(List<SListView.Item> itemList) {
        if (itemList == null)
            return -1;

        Record lastRecord = null;
        int itemCount = 0;
        for (SListView.Item item : itemList) {
            if (item != null) {
                DiaryListView.ItemData data = DiaryListView.getData(item);
                if (data != null && data.rcd != null) {
                    lastRecord = data.rcd;
                    itemCount++;
                }
            }
        }
        if (!itemList.isEmpty()) {
            SListView.Item top = itemList.get(0);
            if (DiaryListView.isTopItem(top) || DiaryListView.isTopMarginItem(top))
                itemCount++;
        }
        if (lastRecord == null) {
            mLastRcdYearMonth = "";
            mLastRcdDate = "";
        } else {
            mLastRcdYearMonth = lastRecord.getYearMonthString();
            mLastRcdDate = lastRecord.getDayString();
        }

        return itemCount;
    }

    /**
     * Walks the records while tracking the current year-month and day. Suppose the state starts
     * empty and the records are A and B on day 3 of month M, C on day 2 of M, and D in month N.
     * The result is header M, A, B without day or weekday, C (B marked full line), header N (C
     * marked full line), D with its line type cleared.
     */
    private List<SListView.Item> makeDiaryItems(List<Record> records) {
        final List<SListView.Item> items = new ArrayList<>();

        if (records != null) {
            // Seeded from the previous page, so a first record sharing the last loaded day gets no
            // day or weekday.
            String yearMonth = mLastRcdYearMonth;
            String curYm = yearMonth;
            String date = mLastRcdDate;
            String curDate = date;

            for (int i = 0; i < records.size(); i++) {
                Record record = records.get(i);

                yearMonth = record.getYearMonthString();
                date = record.getDayString();
                String weekday = record.getWeekdayString();

                SListView.Item ymItem = null;

                boolean fullLine;
                if (yearMonth.equals(curYm)) {
                    if (date.equals(curDate)) {
                        date = "";
                        weekday = "";
                        fullLine = false;
                    }
                    else {
                        curDate = date;
                        fullLine = true;
                    }
                }
                else {
                    curYm = yearMonth;
                    curDate = date;
                    ymItem = DiaryListView.newYmItem(true, yearMonth);
                    fullLine = true;
                }

                // Marks the item before a new day or month. It looks only within this batch, so
                // the previous page's last item is never changed.
                if (fullLine && !items.isEmpty())
                    DiaryListView.setFullLineType(items.get(items.size() - 1));

                if (ymItem != null)
                    items.add(ymItem);
                items.add(DiaryListView.newItem(record, yearMonth, date, weekday));
            }
        }

        // The final item of each batch always ends with its line type cleared.
        if (!items.isEmpty())
            DiaryListView.clearLineType(items.get(items.size() - 1));

        return items;
    }

    private void updateTitle() {
        // The title bar fades in while the top item scrolls out of view
        float showTitleRatio;
        if (!mFilterBar.isShowing() && mFilterBar.isEmpty()) {
            final DiaryListView listView = findViewById(R.id.slv_main_list);
            int firstPos = listView.getFirstPosition();
            if (firstPos == 0) {
                // With max equal to 48 dp, any h of 96 dp or more gives 0, and h below 48 dp gives
                // 1. In between it is linear: h = 72 dp gives (96 - 72) / 48 = 0.5. The ratio does
                // not depend on screen density.
                float h = SScreen.dpToPx(TOP_ITEM_SIZE_DP) + listView.getY(0);
                log("---> h:" + h);

                final float max = SScreen.dpToPx(TITLE_BAR_SIZE_DP);
                log("---> max:" + max);
                final float min = 0;
                if (h >= 2 * max)
                    showTitleRatio = min;
                else if (h >= max)
                    showTitleRatio = (2 * max - h) / max;
                else
                    showTitleRatio = 1f;
            } else if (firstPos > 0) {
                showTitleRatio = 1f;
            } else {
                showTitleRatio = 0f;
            }
        } else {
            showTitleRatio = 1f;
        }

        log("---> alpha:" + showTitleRatio);

        View titleLine = findViewById(R.id.v_main_title_line);
        View homeBtn = findViewById(R.id.sib_main_home);
        ImageView filterBtn = findViewById(R.id.sib_main_filter);
        TextView title = findViewById(R.id.tv_main_title);

        int barColor = ContextCompat.getColor(this, R.color.colorPrimaryLight);
        boolean dark;
        if (showTitleRatio <= 0) {
            barColor = 0;
            homeBtn.setVisibility(View.INVISIBLE);

            filterBtn.setImageResource(R.drawable.img_filter_w);
            filterBtn.setAlpha(1f);

            title.setVisibility(View.INVISIBLE);

            titleLine.setVisibility(View.INVISIBLE);

            dark = false;
        }
        else if (showTitleRatio >= 1f) {
            dark = true;
            homeBtn.setVisibility(View.VISIBLE);
            homeBtn.setAlpha(1f);

            filterBtn.setImageResource(R.drawable.img_filter);
            filterBtn.setAlpha(1f);

            title.setVisibility(View.VISIBLE);
            title.setAlpha(1f);

            titleLine.setVisibility(View.VISIBLE);
            titleLine.setAlpha(1f);
        }
        else {
            if (showTitleRatio >= 0.5f) {
                // The top byte becomes the alpha, scaled from 0 at ratio 0.5 to 255 at ratio 1,
                // and the AND keeps the RGB bits. For example, ratio 0.75 gives (0.25 × 2 × 255) =
                // 127, so an opaque primary colour becomes about half transparent.
                barColor = barColor & ((int)((showTitleRatio - 0.5f) * 2f * 255f) << 24 | 0xffffff);
                homeBtn.setVisibility(View.VISIBLE);

                float ratio = (1f - showTitleRatio) * 2;
                homeBtn.setAlpha(ratio);

                filterBtn.setImageResource(R.drawable.img_filter);
                filterBtn.setAlpha(ratio);

                title.setVisibility(View.VISIBLE);
                title.setAlpha(ratio);

                titleLine.setVisibility(View.VISIBLE);
                titleLine.setAlpha(ratio);

                dark = true;
            }
            else {
                barColor = 0;
                homeBtn.setVisibility(View.INVISIBLE);

                filterBtn.setImageResource(R.drawable.img_filter_w);
                // The white icon fades from alpha 1 at ratio 0 to 0 at ratio 0.5. For example,
                // ratio 0.25 gives 0.5.
                filterBtn.setAlpha((0.5f - showTitleRatio) * 2f);

                title.setVisibility(View.INVISIBLE);

                titleLine.setVisibility(View.INVISIBLE);

                dark = false;
            }
        }

        // Runs asynchronously. The filter button's visibility follows the diary count whenever the
        // answer arrives, independent of the alpha branches above.
        DataController.major(this).queryDiaryNumber(number -> {
            if (number > 0)
                filterBtn.setVisibility(View.VISIBLE);
            else
                filterBtn.setVisibility(View.INVISIBLE);
        });

        // Title precedence: selected day, then selected month, then search text, then the app
        // name.
        String lookupStr = mFilterBar.getContent();
        int depoch = mFilterBar.getSearchDepoch();
        int monthDepoch = mFilterBar.getSearchMonthDepoch();
        String titleText;
        if (!STimestamp.isDepNull(depoch))
            titleText = STimestamp.getDepochDateString(depoch, false);
        else if (!STimestamp.isDepNull(monthDepoch))
            titleText = STimestamp.getDepYearMonthString(monthDepoch, false);
        else if (lookupStr != null && !lookupStr.isEmpty())
            titleText = getString(R.string.look_up) + ": " + lookupStr;
        else
            titleText = getString(R.string.app_name);
        title.setText(titleText);

        // barColor 0 makes both bars fully transparent over the top item.
        findViewById(R.id.lay_main_title_bar).setBackgroundColor(barColor);
        findViewById(R.id.lay_main_status_bar).setBackgroundColor(barColor);
        SScreen.setStatusBarLightTheme(this, dark);
    }

    private void openDateSelDlg() {
        String today = STimestamp.getConfigDateString(STimestamp.getCurEpoch());
        final DiaryListView listView = findViewById(R.id.slv_main_list);
        String cur = listView.getCurDateString();
        // Opens the picker on the list's current date, or on today when the list gives none.
        if (cur == null || cur.isEmpty())
            cur = today;
        log("todayStr " + today);

        SDatePicker.showDialog(this, cur, null, today,
                (year, month, dayOfMonth) -> {
                    // The picker's month is treated as zero-based, hence month + 1.
                    int depoch = STimestamp.getDepoch(year, month + 1, dayOfMonth);
                    if (!STimestamp.isDepNull(depoch)) {
                        // A negative position means there is nowhere to jump, and the list is left
                        // where it is.
                        int pos = listView.getNearPosition(depoch);
                        if (pos >= 0)
                            listView.scrollToPosition(pos);
                    }
                });
    }

    private final SHandler mAddBtnHandler = new SHandler();
    /**
     * Holds the state the button is heading to, not what is on screen. Repeated fade calls in the
     * same direction therefore return at once.
     */
    private boolean mAddBtnIsShowing = true;

    private final Runnable mRunnableShowAddBtn = this::animAddBtnFadeIn;

    private void showAddButton() {
        mAddBtnHandler.postDelayed(mRunnableShowAddBtn, 400);
    }

    /**
     * Removing and re-posting pushes the fade-in back to 400 ms after the latest call.
     */
    private void hideAddButton() {
        mAddBtnHandler.removeCallbacks(mRunnableShowAddBtn);
        mAddBtnHandler.postDelayed(mRunnableShowAddBtn, 400);

        animAddBtnFadeOut();
    }

    private void animAddBtnFadeIn() {
        if (mAddBtnIsShowing)
            return;
        mAddBtnIsShowing = true;

        // Cancelling fires the old set's end listener, which may make the view invisible. The
        // VISIBLE below must come after this cancel.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View vTarget = findViewById(R.id.sib_main_add);
        vTarget.setVisibility(View.VISIBLE);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> list = new ArrayList<>();

        ObjectAnimator scale = new ObjectAnimator();
        scale.setTarget(vTarget);
        scale.setPropertyName("scaleX");
        scale.setFloatValues(0.5f, 1.0f);
        list.add(scale);

        scale = new ObjectAnimator();
        scale.setTarget(vTarget);
        scale.setPropertyName("scaleY");
        scale.setFloatValues(0.5f, 1.0f);
        list.add(scale);

        ObjectAnimator alpha = new ObjectAnimator();
        alpha.setTarget(vTarget);
        alpha.setPropertyName("alpha");
        alpha.setFloatValues(0f, 1f);
        list.add(alpha);

        // Scale 0.5 to 1 and alpha 0 to 1 run together for 300 ms, starting fast and slowing down.
        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Also runs on cancel, so an interrupted fade-in never leaves the button half
                // scaled or half transparent.
                vTarget.setScaleX(1.0f);
                vTarget.setScaleY(1.0f);
                vTarget.setAlpha(1.0f);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(list);
        mAnimatorSet.start();
    }

    private void animAddBtnFadeOut() {
        if (!mAddBtnIsShowing)
            return;
        mAddBtnIsShowing = false;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        final View vTarget = findViewById(R.id.sib_main_add);
        // The view must be visible for the fade to be seen. It is hidden only in the end listener.
        vTarget.setVisibility(View.VISIBLE);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> list = new ArrayList<>();

        ObjectAnimator scale = new ObjectAnimator();
        scale.setTarget(vTarget);
        scale.setPropertyName("scaleX");
        scale.setFloatValues(1.0f, 0.5f);
        list.add(scale);

        scale = new ObjectAnimator();
        scale.setTarget(vTarget);
        scale.setPropertyName("scaleY");
        scale.setFloatValues(1.0f, 0.5f);
        list.add(scale);

        ObjectAnimator alpha = new ObjectAnimator();
        alpha.setTarget(vTarget);
        alpha.setPropertyName("alpha");
        alpha.setFloatValues(1f, 0f);
        list.add(alpha);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // After hiding, scale and alpha go back to 1, so the view is in its normal state
                // the next time it is made visible.
                vTarget.setVisibility(View.INVISIBLE);
                vTarget.setScaleX(1.0f);
                vTarget.setScaleY(1.0f);
                vTarget.setAlpha(1.0f);
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(list);
        mAnimatorSet.start();
    }

    /**
     * The empty layout shows only when the list has no records. With a top item it sits below the
     * 260 dp header with the logo text and 40 dp bottom padding. Without one it sits below the 48
     * dp title bar with the not-found text and 120 dp padding.
     */
    private void updateEmptyUi() {
        DiaryListView listView = findViewById(R.id.slv_main_list);
        View layEmpty = findViewById(R.id.lay_main_empty);
        if (listView.hasNoRecords())
            layEmpty.setVisibility(View.VISIBLE);
        else
            layEmpty.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)layEmpty.getLayoutParams();
        TextView emptyText = findViewById(R.id.tv_main_empty);
        String text;
        if (listView.hasTopItem()) {
            text = getString(R.string.text_logo);
            layEmpty.setPadding(0, 0, 0, SScreen.dp2Px(40));
            layoutParams.setMargins(0, SScreen.dp2Px(TOP_ITEM_SIZE_DP), 0, 0);
        }
        else {
            text = getString(R.string.not_found);
            layoutParams.setMargins(0, SScreen.dp2Px(TITLE_BAR_SIZE_DP), 0, 0);
            layEmpty.setPadding(0, 0, 0, SScreen.dp2Px(120));
        }
        layEmpty.setLayoutParams(layoutParams);
        emptyText.setText(text);
    }

    private void updateLabel() {
        final View lab = findViewById(R.id.lay_main_lab);
        // Probes 10 dp below the label's bottom edge. Before layout, getBottom is 0, so the probe
        // is at 10 dp.
        float y = lab.getBottom() + SScreen.dp2Px(10);
        DiaryListView listView = findViewById(R.id.slv_main_list);
        int pos = listView.getFirstPosition(0f, y);
        // The label is hidden when nothing is under the probe or the item there has no year-month.
        if (pos < 0) {
            lab.setVisibility(View.INVISIBLE);
        } else {
            String ym = listView.getYearMonthString(pos);
            if (ym == null || ym.isEmpty()) {
                lab.setVisibility(View.INVISIBLE);
            } else {
                lab.setVisibility(View.VISIBLE);
                final TextView text = findViewById(R.id.tv_main_lab);
                text.setText(ym);
            }
        }
    }

    private void backTop() {
        closeAllBubbles();
        DiaryListView listView = findViewById(R.id.slv_main_list);
        listView.scrollToPosition(0);
    }

    private ContentOptionsBubble mContentOptionsBubble;
    private OptionsBubble mOptionsBubble;
    /**
     * Bubble choices: SHARE shares the record, EDIT edits it, DELETE asks to delete it.
     */
    private void setupOptionsBubble() {
        mOptionsBubble = findViewById(R.id.lay_main_options_bub);
        mOptionsBubble.setEventHandler((rcd, selId) -> {
            // A bubble event without a record does nothing.
            if (rcd == null)
                return;
            switch (selId) {
                case OptionsBubble.SHARE:
                    if (mAllowClick) {
                        mAllowClick = false;
                        DiaryShareActivity.startActivityForResult(this, rcd.id);
                    }
                    break;

                case OptionsBubble.EDIT:
                    if (mAllowClick) {
                        mAllowClick = false;
                        // Passes the record's id with a null day. addNewRecord instead passes -1
                        // with the filter's day.
                        EditActivity.startActivityForResult(this, rcd.id, STimestamp.depNull());
                    }
                    break;

                case OptionsBubble.DELETE:
                    tryDelete(rcd);
                    break;

                default:
                    break;
            }
        });
    }

    private void setupContentOptionsBubble() {
        mContentOptionsBubble = findViewById(R.id.lay_main_content_options_bub);
        // Only COPY acts: it calls setClipboard on the record.
        mContentOptionsBubble.setEventHandler((rcd, selId) -> {
            if (rcd == null)
                return;
            switch (selId) {
                case ContentOptionsBubble.COPY:
                    rcd.setClipboard(this);
                    break;

                default:
                    break;
            }
        });
    }

    /**
     * Only the top item reacts here, by pushing BgFragment. Other items respond through the
     * option, text and picture callbacks.
     */
    private void onItemClick(int index, SListView.Item item) {
        if (item != null && DiaryListView.isTopItem(item)) {
            closeAllBubbles();
            startFragment(BgFragment.class);
        }
    }

    private void onItemOptionClick(SListView.Item item, float x, float y) {
        // For the top item, the option tap opens AccountActivity once per resume. For any other
        // item it toggles the options bubble.
        if (item != null) {
            if (DiaryListView.isTopItem(item)) {
                if (mAllowClick) {
                    mAllowClick = false;
                    closeAllBubbles();
                    Intent intent = new Intent(this, AccountActivity.class);
                    startActivity(intent);
                }
            }
            else {
                DiaryListView.ItemData data = DiaryListView.getData(item);
                if (data != null) {
                    // Read before closeAllBubbles, so tapping while the bubble is open closes it
                    // instead of reopening it.
                    boolean show = !mOptionsBubble.isShowing();
                    closeAllBubbles();
                    mFilterBar.closeExtBar();
                    if (show)
                        mOptionsBubble.show(data.rcd, findViewById(R.id.lay_main_bub_body), x, y);
                }
            }
        }
    }

    /**
     * Toggles the content bubble the same way as the options bubble. On the top item it only
     * closes bubbles.
     */
    private void onItemTextClick(SListView.Item item, float x, float y) {
        if (item != null) {
            boolean show = !mContentOptionsBubble.isShowing();
            closeAllBubbles();
            if (DiaryListView.isTopItem(item))
                return;
            DiaryListView.ItemData data = DiaryListView.getData(item);
            // A click reported at (0, 0) only closes bubbles and opens nothing.
            if (data != null && (x > 0 || y > 0)) {
                mFilterBar.closeExtBar();
                if (show)
                    mContentOptionsBubble.show(data.rcd, findViewById(R.id.lay_main_bub_body), x, y);
            }
        }
    }

    /**
     * Opens the record's images starting at the tapped index, at most once until the next resume.
     */
    private void onItemPicClick(Record record, int index) {
        closeAllBubbles();
        mFilterBar.closeExtBar();
        if (record != null && mAllowClick) {
            mAllowClick = false;
            FullImagesActivity.startActivityForResult(this, record.id, index);
        }
    }

    private void closeAllBubbles() {
        mOptionsBubble.hide();
        mContentOptionsBubble.hide();
    }

    private void addNewRecord() {
        // The text search is cleared but a day filter is kept, so its day goes to the editor.
        mFilterBar.clearTextSearch();
        EditActivity.startActivityForResult(this, -1, mFilterBar.getSearchDepoch());
    }

    private void tryDelete(final Record rcd) {
        if (rcd == null)
            return;
        SPromptWindow promptWindow = new SPromptWindow(this);
        // OK reports id 1 and Cancel reports id 0. Only id 1 goes on to delete, and closing by
        // other means does nothing.
        promptWindow.setupButtons(getString(R.string.slib_ok),
                1, getString(R.string.slib_cancel), 0);
        promptWindow.setOnWindowClosed(id -> {
            if (id == 1) {
                toDelete(rcd);
            }
        });
        promptWindow.open(0, getString(R.string.del_confirm_question), null);
    }

    private void toDelete(final Record rcd) {
        if (rcd == null)
            return;
        // The timestamp arrives asynchronously. The deletion then reloads the list through
        // updateDiaries when it completes.
        mApi.getTimestamp(timestamp -> delete(rcd, timestamp));
    }

    private void delete(Record rcd, int timestamp) {
        DataController.major(this).delRecord(timestamp, rcd, this::updateDiaries);
    }

    void startFragment(Class<?> fragClass) {
        try {
            // newInstance runs before add, so if construction fails the stack is left unchanged
            // and only a log line remains. The class needs an accessible no-argument constructor.
            mFragmentStack.add(0, (Fragment)fragClass.getDeclaredConstructor().newInstance());
            // The transaction is posted rather than run inline, so it runs after the current event
            // finishes.
            mHandler.post(mRunnableFragments);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    void finishFragment() {
        // The runnable is posted even when the stack was already empty, which shows the empty
        // fragment and reloads the list.
        if (!mFragmentStack.isEmpty())
            mFragmentStack.remove(0);
        mHandler.post(mRunnableFragments);
    }

    /**
     * Shows the fragment at index 0. When the stack is empty it shows EmptyFragment and reloads
     * the list. commitAllowingStateLoss lets the replace run even after the activity's state has
     * been saved.
     */
    private final Runnable mRunnableFragments = () -> {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment frag;
        if (!mFragmentStack.isEmpty()) {
            frag = mFragmentStack.get(0);
        } else {
            frag = EmptyFragment.newInstance();
            log("[xxqq] updateDiaries 7");
            update();
        }
        if (frag != null)
            transaction.setCustomAnimations(R.anim.anim_pull_down, R.anim.anim_pull_up)
                    .replace(R.id.fragment_container, frag).commitAllowingStateLoss();
    };

    /**
     * Created in initServices and set to null in onDestroy.
     */
    private SAlarmService mAlarmService;
    /**
     * At most one add-button animation at a time. It is null when idle, and both end listeners and
     * onPause reset it.
     */
    private AnimatorSet mAnimatorSet;
    private void initServices() {
        mAlarmService = new SAlarmService();
    }

    /**
     * Used only to defer fragment transactions.
     */
    private final SHandler mHandler = new SHandler();
    private boolean mAllowClick = true;

    /**
     * Heights in dp of the top item and the title bar, used by updateTitle and updateEmptyUi.
     */
    private static final int TOP_ITEM_SIZE_DP = 260;
    private static final int TITLE_BAR_SIZE_DP = 48;
}
