/*
 * Calendar view that styles each day cell in three steps. updateDayCellPaints sets the text paint
 * and records whether the cell gets a background and a dot, then drawDayCellBg and drawDayCellFg
 * read those flags. The flags are instance fields shared between calls, so the paint update for a
 * cell must run before that cell is drawn. Only non-null days on or before today can be selected.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.velsadex.slib.calendar.SCalendarView;
import com.velsadex.slib.calendar.SStatusController;
import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;

public class CalendarView extends SCalendarView {
    private static final boolean DEBUG = false;
    private static final String TAG = "CalendarView";

    private static void log(String log) {
        if (DEBUG) Log.i(TAG, log);
    }

    /**
     * Reused for every cell background, so drawing allocates no new rectangle.
     */
    private final RectF mRectF = new RectF(0, 0, 0, 0);

    private boolean mShowBg = false;
    private boolean mShowDot = false;

    /**
     * Both paints are created once in init as anti-aliased fills: the background uses colorFg and
     * the dot uses colorPrimary.
     */
    private Paint mPaintBg;
    private Paint mPaintDot;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaintBg = new Paint();
        mPaintBg.setAntiAlias(true);
        mPaintBg.setStyle(Paint.Style.FILL);
        mPaintBg.setColor(ContextCompat.getColor(getContext(), R.color.colorFg));

        mPaintDot = new Paint();
        mPaintDot.setAntiAlias(true);
        mPaintDot.setStyle(Paint.Style.FILL);
        mPaintDot.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
    }

    @Override
    protected void updateDayCellPaints(Paint paint, int depoch, int state, int today) {
        paint.setTextSize(SScreen.dpToPx(13));

        mShowBg = false;
        mShowDot = false;
        int textColor = Color.TRANSPARENT;
        // Cells with state 0 or less keep the transparent text color and get no background or
        // dot. Days after today are dimmed, today itself uses the major text color and earlier
        // days the minor one.
        if (state > 0) {
            mShowBg = true;
            textColor = ContextCompat.getColor(getContext(),
                    depoch > today ? R.color.colorDimText :
                            (depoch == today ? R.color.colorMajorText : R.color.colorMinorText));
            // The result of DataController.major is discarded; the call runs before the status
            // lookup for every day cell with a positive state.
            DataController.major(getContext());
            // A day gets a dot when its status value is above zero.
            boolean available = SStatusController.major().get(depoch) > 0;
            if (available) {
                mShowDot = true;
            }
        }
        paint.setColor(textColor);
    }

    @Override
    protected void drawDayCellBg(Canvas canvas, float w, float h, int depoch, int weekday, int state) {
        if (!mShowBg) return;

        // Rounded rectangle inset 2 dp left and right and 3 dp top and bottom, with a 5 dp radius.
        // For a cell of 48 by 40 dp it spans 44 by 34 dp.
        float marginV = SScreen.dpToPx(3);
        float marginH = SScreen.dpToPx(2);
        float r = SScreen.dpToPx(5);
        mRectF.set(marginH, marginV, w - marginH, h -marginV);
        canvas.drawRoundRect(mRectF, r, r, mPaintBg);
    }

    @Override
    protected void drawDayCellFg(Canvas canvas, float w, float h, int depoch, int weekday, int state) {
        if (!mShowDot) return;

        // The dot has a 6 dp diameter, and its bounding box starts 8 dp from the left and 9 dp
        // from the top, which puts its centre at 11, 12 dp.
        float top = SScreen.dpToPx(9);
        float left = SScreen.dpToPx(8);
        float r = SScreen.dpToPx(6) / 2;
        canvas.drawCircle(left + r, top + r, r, mPaintDot);
    }

    @Override
    protected boolean cellSelectable(int depoch, int today) {
        // Only non-null days up to and including today can be selected.
        return !STimestamp.isDepNull(depoch) && depoch <= today;
    }
}
