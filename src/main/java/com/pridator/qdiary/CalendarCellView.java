/*
 * Draws one day cell of the diary calendar on top of the base calendar cell: a filled rounded
 * background and a small dot near the top-left corner, each drawn only when its flag is set. The
 * base class calls update with the cell's day, that day's month and the month being displayed, and
 * update recomputes both flags and the text color. For days in the displayed month it picks the
 * text color by future, today or past, and asks DataController whether the day has an entry to
 * mark with the dot. drawBg and drawFg use the paints that initPaints creates.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.calendarview.SCalendarCellView;

public class CalendarCellView extends SCalendarCellView {
    private static final String TAG = "CalendarCellView";
    private static final boolean DEBUG = false;

    private Paint mPaintBg;
    private Paint mPaintDot;
    private boolean mShowBg;
    private boolean mShowDot;
    /**
     * Month for which this cell last asked DataController to refresh its per-day list; -1 matches
     * no month, so the first in-month update always refreshes.
     */
    private int mPageMonthBegin = -1;

    private final RectF mRectF = new RectF();

    public CalendarCellView(Context context) {
        super(context);
    }

    @Override
    protected void initPaints() {
        super.initPaints();

        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        int colorFg = ContextCompat.getColor(getContext(), R.color.colorFg);
        mPaintBg.setColor(colorFg);

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setStyle(Paint.Style.FILL);
        int colorDot = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        mPaintDot.setColor(colorDot);
    }

    @Override
    protected void drawBg(Canvas canvas, float w, float h) {
        if (mShowBg) {
            // Insets the rectangle 2dp left and right and 3dp top and bottom, with a 5dp corner
            // radius.
            float marginV = SScreen.dpToPx(3);
            float marginH = SScreen.dpToPx(2);
            float r = SScreen.dpToPx(5);
            mRectF.set(marginH, marginV, w - marginH, h - marginV);
            canvas.drawRoundRect(mRectF, r, r, mPaintBg);
        }
    }

    @Override
    protected void drawFg(Canvas canvas, float w, float h) {
        if (mShowDot) {
            // The dot's bounding box is 6dp wide with its top-left corner at (8dp, 9dp), so its
            // center is at (11dp, 12dp) and its radius is 3dp.
            float top = SScreen.dpToPx(9);
            float left = SScreen.dpToPx(8);
            float r = SScreen.dpToPx(6) / 2;
            canvas.drawCircle(left + r, top + r, r, mPaintDot);
        }
    }

    @Override
    protected void update(int day, int month, int dispMonth) {
        super.update(day, month, dispMonth);

        // Both flags and the color are reset on every call so that nothing from an earlier day
        // carries over; days outside the displayed month keep color 0, which is fully transparent,
        // so their number is not visible.
        int color = 0;
        mShowBg = false;
        mShowDot = false;

        if (month == dispMonth) {
            mShowBg = true;

            int colorRes;
            if (inFuture(day))
                colorRes = R.color.colorDimText;
            else if (isToday(day))
                colorRes = R.color.colorMajorText;
            else
                colorRes = R.color.colorMinorText;

            color = ContextCompat.getColor(getContext(), colorRes);
            textPaint.setTextSize(SScreen.dpToPx(13));

            DataController dc = DataController.getInstance(getContext());
            // The refresh runs only when the month differs from this cell's last one, not on every
            // update.
            if (mPageMonthBegin != month) {
                mPageMonthBegin = month;
                dc.updateDispMonthRidList(month);
            }
            // The dot appears only when the per-day value is positive; zero or a negative value
            // leaves it hidden.
            mShowDot = dc.getDispMonthRid(day) > 0;
        }
        textPaint.setColor(color);
    }

    @Override
    protected boolean selectable(int day) {
        // Future days cannot be selected.
        return !inFuture(day);
    }

    private static void log(String msg) {}
}
