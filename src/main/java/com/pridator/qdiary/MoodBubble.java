/*
 * Pops up a 155 by 155 dp bubble of nine mood buttons and reports the one picked to a listener.
 * The base class gets the layout, size and type from the overridden getters. goingToShow wires
 * each button so that a tap sends a Mood constant and its drawable to the EventHandler, then
 * closes the bubble. show shifts the anchor point before passing it on. setEventHandler can be
 * called at any time, because the handler is only read when a button is tapped.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class MoodBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "MoodBubble";

    /**
     * Offsets used by show: the bubble opens 10 dp below the given y, and x is left unchanged.
     */
    private static final int GAP_X_IN_DP = 0;
    private static final int GAP_Y_IN_DP = 10;

    /**
     * Receives the chosen Mood value together with its drawable resource id, so callers can show
     * the icon without mapping the value themselves.
     */
    public interface EventHandler {
        void onItemClick(int value, int res);
    }

    public MoodBubble(Context context) {
        this(context, null);
    }

    public MoodBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoodBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MoodBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Null until setEventHandler runs; taps still close the bubble while it is null.
     */
    private EventHandler mEventHandler;

    @Override
    protected int getItemLayout() {
        return R.layout.lay_mood_bubble;
    }

    @Override
    protected BodyParams getBodyParams() {
        BodyParams params = new BodyParams();
        params.width = SScreen.dp2Px(155);
        params.height = SScreen.dp2Px(155);
        return params;
    }

    @Override
    protected void goingToShow() {
        // Listeners are attached on every show, and setOnClickListener replaces the earlier one,
        // so repeated shows do not stack callbacks. Each tap notifies first and hides after, so
        // the handler runs while the bubble is still up.
        findViewById(R.id.sib_mdb_devil).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.DEVIL, R.drawable.img_mood_devil);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_sad).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.SAD, R.drawable.img_mood_sad);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_daze).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.DAZE, R.drawable.img_mood_daze);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_smile).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.SMILE, R.drawable.img_mood_smile);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_cute).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.CUTE, R.drawable.img_mood_cute);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_laugh).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.LAUGH, R.drawable.img_mood_laugh);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_cry).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.CRY, R.drawable.img_mood_cry);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_yes).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.YES, R.drawable.img_mood_yes);
            }
            hide();
        });
        findViewById(R.id.sib_mdb_sick).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Mood.SICK, R.drawable.img_mood_sick);
            }
            hide();
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View refView, float x, float y) {
        // Subtracts 0 dp from x and adds 10 dp to y; with 3 px per dp, a tap at y 300 px becomes
        // 330 px.
        super.show(refView, x - SScreen.dpToPx(GAP_X_IN_DP), y + SScreen.dpToPx(GAP_Y_IN_DP));
    }

    @Override
    protected int getType() {
        return 1;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
    }
}
