/*
 * Slides down from above the screen to gather a diary filter: free search text, one day picked on
 * a calendar, or one month picked on a month strip. Child views are wired in setupViews only once
 * the bar has a width. After that, text edits go out through EventHandler.onContentChanged, while
 * a day or month pick stores that value, resets the other one and hides the bar, which reports
 * onHide. The area under the search field shows the calendar or the month strip, chosen by
 * mInCalendarMode and the two on-flags, and show and hide animate translationY and alpha through
 * one shared AnimatorSet.
 */
package com.pridator.qdiary;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.STextEditor;

import java.util.ArrayList;
import java.util.Collection;

public class FilterBar extends LinearLayout {
    private  static final String TAG = "FilterBar";
    private static final boolean DEBUG = false;

    /**
     * onContentChanged fires on each real change of the search text and from clear(); onHide fires
     * each time hide() actually starts an animation.
     */
    public interface EventHandler {
        void onContentChanged(String content);
        void onHide();
    }

    /**
     * Slide distance used while getHeight() is still 0, converted with SScreen.dpToPx.
     */
    private static final int HEIGHT_IN_DP = 300;
    /**
     * Lower bound handed to mCalendarView.setDepochRange; the upper bound is left as depNull.
     */
    private static final int CALENDAR_BEGIN_DEPOCH = 10957; // 2000-01-01

    /**
     * True while setupViews still waits for a layout pass with a nonzero width; it is cleared
     * before setupViews runs, so the children are wired only once.
     */
    private boolean mLayoutPending;

    private MainActivity mHost;
    private EventHandler mEventHandler;

    private CalendarView mCalendarView;
    private MonthBarView mMonthBarView;

    /**
     * Picks the panel: the calendar when true, the month strip when false; toggleExtBar flips it
     * only while that panel is open.
     */
    private boolean mInCalendarMode = true; // default is calendar mode
    /**
     * Set by openExtBar and cleared by closeExtBar; show() reopens the current mode's panel while
     * its flag is still set.
     */
    private boolean mCalendarOn = true;
    private boolean mMonthBarOn;

    /**
     * Filter state the owner reads through the getters and isEmpty(); a day pick sets
     * mSearchDepoch and resets mSearchMonthDepoch to depNull, a month pick does the reverse, and
     * clear() resets all three.
     */
    private String mSearchContent;
    private int mSearchDepoch = STimestamp.depNull();
    private int mSearchMonthDepoch = STimestamp.depNull();

    private int mMonthBeginDepoch = STimestamp.depNull();

    private boolean mIsShowing;

    private AnimatorSet mAnimatorSet;
    /**
     * Slide target of the current run; the end listeners read this field when they fire rather
     * than capturing a value.
     */
    private float mTargetY;

    public FilterBar(Context context) {
        this(context, null);
    }

    public FilterBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public FilterBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflates the layout into this view, then wires the children at once if there is already a
     * width, otherwise on the first layout change that gives one.
     */
    private void init() {
        mSearchContent = "";
        mSearchDepoch = STimestamp.depNull();
        mSearchMonthDepoch = STimestamp.depNull();
        inflate(getContext(), R.layout.lay_filter_bar, this);

        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    /**
     * closeExtBar, openExtBar and the back-today button dereference mCalendarView and
     * mMonthBarView, so they need this method to have run.
     */
    private void setupViews() {
        SImageButton clearBtn = findViewById(R.id.flt_sib_clear);
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                clear();
            }
        });

        SImageButton hideBtn = findViewById(R.id.flt_sib_back);
        hideBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });

        SImageButton curBtn = findViewById(R.id.flt_sib_back_today);
        curBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the visible panel back to its current position: the calendar to today, the
                // month strip to its right end.
                if (mInCalendarMode) {
                    mCalendarView.returnToday();
                } else {
                    mMonthBarView.backTop();
                }
            }
        });

        SImageButton switchBtn = findViewById(R.id.flt_sib_switch);
        switchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExtBar();
                closeSoftKeyboard();
            }
        });

        STextEditor textEditor = findViewById(R.id.flt_ste_search);
        textEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String content = charSequence.toString();
                // When clear() or clearTextSearch() set the editor text, mSearchContent already
                // holds "", so this check fails and nothing is reported; a real edit reports the
                // text, updates the clear button and folds the panel away.
                if (!content.equals(mSearchContent)) {
                    mSearchContent = content;
                    if (mEventHandler != null) {
                        mEventHandler.onContentChanged(mSearchContent);
                    }
                    updateClearBtn();
                    closeExtBar();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mMonthBarView = findViewById(R.id.flt_mbv_month_bar);
        mMonthBarView.setup(new MonthBarView.EventHandler() {
            @Override
            public boolean isMonBtnEnabled(int monthDepoch) {
                // With no host no month is enabled; with one, a month is enabled when
                // DataController reports a record in it.
                if (mHost == null) {
                    return false;
                }

                return DataController.major(mHost).monthHasRecord(monthDepoch);
            }

            @Override
            public void onMonthSelected(int monthDepoch) {
                if (mHost != null) {
                    log("onMonthSelected " + monthDepoch);
                    // Checked again on selection, so a month without a record leaves the filter
                    // unchanged and the bar open.
                    if (DataController.major(mHost).monthHasRecord(monthDepoch)) {
                        mSearchMonthDepoch = monthDepoch;
                        mSearchDepoch = STimestamp.depNull();
                        hide();
                    }
                }
            }

            @Override
            public void onAtTop(boolean atTop) {
                updateBackCurBtn();
            }
        });

        mMonthBeginDepoch = STimestamp.depNull();
        mCalendarView = findViewById(R.id.flt_cal_calendar);
        mCalendarView.setEventHandler(new SCalendarView.EventHandler() {
            @Override
            public void onBlankClicked() {

            }

            @Override
            public void onPageChanged(int monthBeginDepoch) {
                mMonthBeginDepoch = monthBeginDepoch;
                updateBackCurBtn();
                SStatusController.major().check(mMonthBeginDepoch, null);
            }

            @Override
            public void onScrollStatusChanged(boolean idle) {

            }

            @Override
            public boolean onSelected(int depoch, int extra1, int extra2) {
                log("onSelected " + depoch);
                // Only a day whose SStatusController value is above 0 becomes the filter; a tap on
                // any other day changes nothing and keeps the bar open.
                if (SStatusController.major().get(depoch) > 0) {
                    mSearchDepoch = depoch;
                    mSearchMonthDepoch = STimestamp.depNull();
                    hide();
                }
                return false;
            }
        });
        mCalendarView.setDepochRange(CALENDAR_BEGIN_DEPOCH, STimestamp.depNull());

        updateClearBtn();
    }

    /**
     * Shows the clear button only for non-empty text; otherwise it hides it (INVISIBLE keeps its
     * space) and turns a null mSearchContent into "".
     */
    private void updateClearBtn() {
        View clearBtn = findViewById(R.id.flt_sib_clear);
        if (mSearchContent != null && !mSearchContent.isEmpty()) {
            clearBtn.setVisibility(VISIBLE);
        } else {
            mSearchContent = "";
            clearBtn.setVisibility(INVISIBLE);
        }
    }

    /**
     * In calendar mode the back-today button shows when the current page lacks today (hidden while
     * mCalendarView is unset); in month mode it shows when the strip is not at its right end.
     */
    private void updateBackCurBtn() {
        View backCurBtn = findViewById(R.id.flt_sib_back_today);
        if (mInCalendarMode) {
            if (mCalendarView != null && !mCalendarView.isTodayInCurPage()) {
                backCurBtn.setVisibility(VISIBLE);
            } else {
                backCurBtn.setVisibility(GONE);
            }
        } else {
            if (mMonthBarView.isAtTop()) {
                backCurBtn.setVisibility(GONE);
            } else {
                backCurBtn.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The month-strip callbacks need this host for DataController; until it is set, no month is
     * enabled or selectable.
     */
    public void setup(MainActivity host) {
        mHost = host;

        SScreen.supportFixForCutout(mHost, R.id.flt_lay_status_bar);
    }

    /**
     * True only when there is no text and neither a day nor a month is picked.
     */
    public boolean isEmpty() {
        return (mSearchContent == null || mSearchContent.isEmpty()) && STimestamp.isDepNull(mSearchDepoch) && STimestamp.isDepNull(mSearchMonthDepoch);
    }

    public String getContent() {
        return mSearchContent;
    }

    public int getSearchDepoch() {
        return mSearchDepoch;
    }

    public int getSearchMonthDepoch() {
        return mSearchMonthDepoch;
    }

    /**
     * mSearchContent is emptied before setText, so the text watcher sees no change and this
     * method's own onContentChanged is the single report.
     */
    public void clear() {
        mSearchContent = "";
        STextEditor textEditor = findViewById(R.id.flt_ste_search);
        textEditor.setText("");

        mSearchDepoch = STimestamp.depNull();
        mSearchMonthDepoch = STimestamp.depNull();

        if (mEventHandler != null) {
            mEventHandler.onContentChanged(mSearchContent);
        }
        updateClearBtn();
    }

    /**
     * Keeps any picked day or month and reports nothing; hide() calls it, so a day or month pick
     * ends with an empty text field.
     */
    public void clearTextSearch() {
        mSearchContent = "";
        STextEditor textEditor = findViewById(R.id.flt_ste_search);
        textEditor.setText("");

        updateClearBtn();
    }

    public void release() {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    /**
     * Returns at once if the bar is already showing. Otherwise it chooses the panel, then slides
     * the bar from one full height above down to 0 over 500 ms while alpha rises from 0.5 to 1.
     */
    public void show() {
        if (mIsShowing) {
            return;
        }

        mIsShowing = true;

        // If the current mode's panel was left open, it is reopened; otherwise it opens only when
        // there is no search text, so a text search keeps the area folded.
        if ((mInCalendarMode && mCalendarOn) || (!mInCalendarMode && mMonthBarOn)) {
            openExtBar();
        } else {
            if (mSearchContent == null || mSearchContent.isEmpty()) {
                openExtBar();
            } else {
                closeExtBar();
            }
        }

        // Cancelling an AnimatorSet still runs its onAnimationEnd, so cutting a hide short sets
        // the bar INVISIBLE here; setVisibility(VISIBLE) must come after this.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel(); /* release its children obj */
            mAnimatorSet = null;
        }

        setVisibility(VISIBLE);
        // Example: with getHeight() at 0, totalHeight is dpToPx(300), and the bar jumps to minus
        // that before animating to 0.
        float totalHeight = getHeight();
        if (totalHeight <= 0) {
            totalHeight = SScreen.dpToPx(HEIGHT_IN_DP);
        }

        resetTranslation(-totalHeight);

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("translationY");
        mTargetY = 0;
        animator.setFloatValues(getTranslationY(), mTargetY);
        animators.add(animator);

        animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("alpha");
        animator.setFloatValues(0.5f, 1.0f);
        animators.add(animator);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(500);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                // This also runs when a hide cancels the set, snapping the bar to full alpha at
                // translation 0, so the hide then starts from 0.
                setVisibility(VISIBLE);
                setAlpha(1);
                resetTranslation(mTargetY);

                mCalendarView.update();
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    /**
     * Returns at once if the bar is already hidden. Otherwise it empties the text, closes the
     * keyboard, then slides the bar up by its height over 350 ms while fading to 0. onHide is
     * reported right after the animation starts, not when it ends.
     */
    public void hide() {
        if (!mIsShowing) {
            return;
        }

        clearTextSearch();
        closeSoftKeyboard();
        mIsShowing = false;

        if (mAnimatorSet != null) {
            mAnimatorSet.cancel(); /* release its children obj */
            mAnimatorSet = null;
        }

        float totalHeight = getHeight();
        if (totalHeight <= 0) {
            totalHeight = SScreen.dpToPx(HEIGHT_IN_DP);
        }

        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("translationY");
        mTargetY = -totalHeight;
        animator.setFloatValues(getTranslationY(), mTargetY);
        animators.add(animator);

        animator = new ObjectAnimator();
        animator.setTarget(this);
        animator.setPropertyName("alpha");
        animator.setFloatValues(1.0f, 0f);
        animators.add(animator);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(350);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);

                // INVISIBLE keeps the bar's layout space while it sits a full height above its
                // place.
                setVisibility(INVISIBLE);
                resetTranslation(mTargetY);
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();

        if (mEventHandler != null) {
            mEventHandler.onHide();
        }
    }

    /**
     * Hides both panels, clears both on-flags, hides the back-today button, and sets the switch to
     * the closed icon of the current mode.
     */
    public void closeExtBar() {
        int bmpRes = mInCalendarMode ? R.drawable.img_filter_d : R.drawable.img_filter_mon_d;

        mCalendarView.setVisibility(GONE);
        findViewById(R.id.flt_lay_cal_line).setVisibility(GONE);
        mCalendarOn = false;

        mMonthBarView.setVisibility(GONE);
        mMonthBarOn = false;

        SImageButton switchBtn = findViewById(R.id.flt_sib_switch);
        switchBtn.setImageResource(bmpRes);

        findViewById(R.id.flt_sib_back_today).setVisibility(GONE);
    }

    /**
     * Example: in calendar mode with the calendar open, a tap switches to month mode and shows the
     * strip; with the area folded, a tap only reopens the current mode's panel.
     */
    private void toggleExtBar() {
        if (mInCalendarMode && mCalendarOn) {
            mInCalendarMode = false;
        } else if (!mInCalendarMode && mMonthBarOn) {
            mInCalendarMode = true;
        }

        openExtBar();
    }

    /**
     * Sets only the shown mode's on-flag; the back-today button is made visible first, then
     * updateBackCurBtn decides whether it stays.
     */
    private void openExtBar() {
        int bmpRes;

        if (mInCalendarMode) {
            bmpRes = R.drawable.img_filter_h;

            mCalendarView.setVisibility(VISIBLE);
            findViewById(R.id.flt_lay_cal_line).setVisibility(VISIBLE);
            mCalendarOn = true;

            mMonthBarView.setVisibility(GONE);
        } else {
            bmpRes = R.drawable.img_filter_mon_h;

            mCalendarView.setVisibility(GONE);
            findViewById(R.id.flt_lay_cal_line).setVisibility(GONE);

            mMonthBarView.setVisibility(VISIBLE);
            mMonthBarOn = true;
        }

        SImageButton switchBtn = findViewById(R.id.flt_sib_switch);
        switchBtn.setImageResource(bmpRes);

        findViewById(R.id.flt_sib_back_today).setVisibility(VISIBLE);
        updateBackCurBtn();
    }

    private void resetTranslation(float y) {
        setTranslationY(y);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void closeSoftKeyboard() {
        STextEditor textEditor = findViewById(R.id.flt_ste_search);
        STextEditor.closeSoftKeyboard(textEditor);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    private static void log(String s) {
        if (DEBUG) Log.i(TAG, "[TOD] " + (s == null ? "null" : s));
    }
}
