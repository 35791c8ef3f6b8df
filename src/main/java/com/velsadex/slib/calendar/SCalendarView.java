/*
 * Draws one month as an 8-row grid (title, weekday names, then six Sunday-first weeks of 7 cells)
 * and turns touches into page changes and day selections. Days are depochs, counted from
 * 1970-01-01, and mPage holds the first day of the shown month. A horizontal fling calls
 * setPage(), which checks the bounds, reports the page and calls update(); update() redraws again
 * once the month's day statuses load. Each cell is drawn by the subclass hooks around a centred
 * day number, with state() telling in-range days of the page.
 */
package com.velsadex.slib.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.utils.SScreen;

import java.text.DateFormatSymbols;

/**
 * A month page of days: a title row, a weekday row and six weeks from Sunday. A swipe turns the
 * page, up to the current month; a tap selects a day. A subclass draws the cells through the
 * hooks, which are given today's depoch.
 */
public abstract class SCalendarView extends View {
    public interface EventHandler {
        void onBlankClicked();
        void onPageChanged(int monthBeginDepoch);
        void onScrollStatusChanged(boolean idle);
        boolean onSelected(int depoch, int extra1, int extra2);
    }

    /**
     * Two header rows plus six week rows.
     */
    private static final int ROWS = 8;
    private static final int CELL_HEIGHT_DP = 30;

    private EventHandler mEventHandler;
    /**
     * A null bound means no limit on that side.
     */
    private int mBeginDepoch = STimestamp.depNull();
    private int mEndDepoch = STimestamp.depNull();
    private int mPage = STimestamp.getMonthBeginDepoch(STimestamp.getDepoch());
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String[] mWeekdays = new DateFormatSymbols().getShortWeekdays();
    private final GestureDetector mGestures;

    public SCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) > Math.abs(vy))
                    setPage(STimestamp.getMonthBeginDepoch(vx < 0 ? mPage + 31 : mPage - 1));
                return true;
            }
        });
    }

    /** Sets the text paint (size, colour) of a cell. state: 1 for a day of the page in range, else 0. */
    protected abstract void updateDayCellPaints(Paint paint, int depoch, int state, int today);

    /** Draws under a cell's number; the canvas is at the cell's corner. weekday: 0 is Sunday. */
    protected abstract void drawDayCellBg(Canvas canvas, float w, float h, int depoch, int weekday, int state);

    protected abstract void drawDayCellFg(Canvas canvas, float w, float h, int depoch, int weekday, int state);

    protected abstract boolean cellSelectable(int depoch, int today);

    /** Reports the current page at once. */
    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
        eventHandler.onPageChanged(mPage);
    }

    /** Days outside [begin, end] (a null end: no limit) are not in range. */
    public void setDepochRange(int beginDepoch, int endDepoch) {
        mBeginDepoch = beginDepoch;
        mEndDepoch = endDepoch;
        invalidate();
    }

    public void returnToday() {
        setPage(STimestamp.getMonthBeginDepoch(STimestamp.getDepoch()));
    }

    public boolean isTodayInCurPage() {
        return mPage == STimestamp.getMonthBeginDepoch(STimestamp.getDepoch());
    }

    /** Redraws, and again once the page's day statuses are loaded. */
    public void update() {
        invalidate();
        SStatusController.major().check(mPage, days -> invalidate());
    }

    private void setPage(int monthBeginDepoch) {
        // Pages after the current month, or before the month holding the begin bound, are refused
        // without any event; the end bound limits only which days count as in range, not paging.
        int last = STimestamp.getMonthBeginDepoch(STimestamp.getDepoch());
        if (monthBeginDepoch > last
                || !STimestamp.isDepNull(mBeginDepoch) && monthBeginDepoch < STimestamp.getMonthBeginDepoch(mBeginDepoch))
            return;
        mPage = monthBeginDepoch;
        if (mEventHandler != null) mEventHandler.onPageChanged(mPage);
        update();
    }

    private int firstCell() {
        // E.g. when the 1st is a Thursday, (mPage + 4) % 7 is 4, so the grid starts on the Sunday
        // four days earlier.
        return mPage - (mPage + 4) % 7;   // 1970-01-01 (depoch 0) was a Thursday
    }

    private int state(int depoch) {
        // A day is in the page from the 1st up to, but not including, the next month's first day.
        boolean inPage = depoch >= mPage && depoch < STimestamp.getMonthBeginDepoch(mPage + 31);
        boolean inRange = (STimestamp.isDepNull(mBeginDepoch) || depoch >= mBeginDepoch)
                && (STimestamp.isDepNull(mEndDepoch) || depoch <= mEndDepoch);
        return inPage && inRange ? 1 : 0;
    }

    private void tap(float x, float y) {
        // On a 700 x 240 px view, a tap at (250, 100) gives row 100 / 30 - 2 = 1 and column 250 /
        // 100 = 2, so the day is firstCell() + 9; negative rows are the header rows.
        int row = (int) (y / (getHeight() / (float) ROWS)) - 2;
        int depoch = firstCell() + row * 7 + (int) (x / (getWidth() / 7f));
        // Header taps, days outside the page or range, and days the subclass won't select all
        // count as blank clicks.
        if (row >= 0 && state(depoch) > 0 && cellSelectable(depoch, STimestamp.getDepoch())) {
            if (mEventHandler != null) mEventHandler.onSelected(depoch, 0, 0);
        } else if (mEventHandler != null) {
            mEventHandler.onBlankClicked();
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is 8 rows of 30 dp, which resolveSize can shrink or override to fit
        // the height spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(SScreen.dp2Px(CELL_HEIGHT_DP) * ROWS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() / 7f, h = getHeight() / (float) ROWS;
        int today = STimestamp.getDepoch();
        mPaint.setColor(Color.GRAY);
        mPaint.setTextSize(SScreen.dpToPx(14));
        canvas.drawText(STimestamp.getDepYearMonthString(mPage, false), getWidth() / 2f, h * 0.65f, mPaint);
        mPaint.setTextSize(SScreen.dpToPx(11));
        for (int i = 0; i < 7; i++)
            canvas.drawText(mWeekdays[i + 1], w * (i + 0.5f), h * 1.65f, mPaint);
        int first = firstCell();
        for (int i = 0; i < 42; i++) {
            int depoch = first + i, state = state(depoch);
            canvas.save();
            canvas.translate(w * (i % 7), h * (i / 7 + 2));
            // mPaint is shared by every cell and the header text, so the hook must set each
            // property it relies on, or the previous cell's values carry over.
            updateDayCellPaints(mPaint, depoch, state, today);
            drawDayCellBg(canvas, w, h, depoch, i % 7, state);
            // The number is the day of its own month, so days of the neighbouring months show
            // their real dates; ascent is negative, so this baseline centres the text in the cell.
            canvas.drawText(String.valueOf(depoch - STimestamp.getMonthBeginDepoch(depoch) + 1), w / 2,
                    (h - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
            drawDayCellFg(canvas, w, h, depoch, i % 7, state);
            canvas.restore();
        }
    }
}
