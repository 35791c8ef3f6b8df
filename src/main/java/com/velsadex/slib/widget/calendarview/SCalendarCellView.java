/*
 * Shows one calendar day. onDraw calls drawBg, writes the day-of-month number centered, then calls
 * drawFg, so subclasses paint around the number by overriding those two hooks and update. update
 * stores the day and redraws. Days are depoch ints, compared with STimestamp's current depoch to
 * mark today and the future.
 */
package com.velsadex.slib.widget.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.velsadex.slib.calendar.STimestamp;
import com.velsadex.slib.utils.SScreen;

/**
 * One day of a calendar, as a view of its own: the day's number between drawBg and drawFg.
 * Days are depochs.
 */
public class SCalendarCellView extends View {
    protected Paint textPaint;
    /**
     * Starts as the null depoch, so no number is drawn before the first update.
     */
    private int mDay = STimestamp.depNull();

    public SCalendarCellView(Context context) {
        super(context);
        initPaints();
    }

    protected void initPaints() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(SScreen.dpToPx(13));
        textPaint.setColor(Color.DKGRAY);
    }

    /**
     * Only days strictly after today's depoch count as future.
     */
    public boolean inFuture(int day) {
        return day > STimestamp.getDepoch();
    }

    public boolean isToday(int day) {
        return day == STimestamp.getDepoch();
    }

    /** month: the month begin of day; dispMonth: that of the page shown. */
    protected void update(int day, int month, int dispMonth) {
        mDay = day;
        invalidate();
    }

    /**
     * Future days cannot be picked; today and earlier days can.
     */
    protected boolean selectable(int day) {
        return !inFuture(day);
    }

    protected void drawBg(Canvas canvas, float w, float h) {
    }

    protected void drawFg(Canvas canvas, float w, float h) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        drawBg(canvas, w, h);
        // The day of the month is the offset from the month's first depoch plus one. If the month
        // begins at depoch 19000, day 19004 prints as 5.
        if (!STimestamp.isDepNull(mDay))
            canvas.drawText(String.valueOf(mDay - STimestamp.getMonthBeginDepoch(mDay) + 1), w / 2,
                    (h - textPaint.ascent() - textPaint.descent()) / 2, textPaint);
        drawFg(canvas, w, h);
    }
}
