/*
 * Pops up a 155 by 155 dp bubble of weather buttons and reports the one picked to a listener. The
 * base class gets the layout, size and type from the overridden getters. goingToShow wires nine
 * buttons, SUNNY through SHOWER, so that a tap sends the Weather code and its icon resource to the
 * EventHandler, then hides the bubble. No button sends Weather.NONE.
 */
package com.pridator.qdiary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SBubbleBase;

public class WeatherBubble extends SBubbleBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "WeatherBubble";

    /**
     * Used by show: the bubble opens 10 dp below the given y, and x is left unchanged.
     */
    private static final int GAP_X_IN_DP = 0;
    private static final int GAP_Y_IN_DP = 10;

    /**
     * value is a Weather code and res is the same drawable that WEATHER_DRAWABLE_RES holds at that
     * index, so either one can drive the display.
     */
    public interface EventHandler {
        void onItemClick(int value, int res);
    }

    public WeatherBubble(Context context) {
        this(context, null);
    }

    public WeatherBubble(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherBubble(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WeatherBubble(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Read only at tap time, so setting it after show still takes effect; while it is null, taps
     * just close the bubble.
     */
    private EventHandler mEventHandler;

    @Override
    protected int getItemLayout() {
        return R.layout.lay_weather_bubble;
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
        // Listeners are reattached on each show and replace the previous ones. The handler runs
        // before hide, while the bubble is still visible.
        findViewById(R.id.sib_wtb_sunny).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.SUNNY, R.drawable.img_weather_sunny);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_fine).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.FINE, R.drawable.img_weather_fine);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_cloudy).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.CLOUDY, R.drawable.img_weather_cloudy);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_rainy_s).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.RAINY_S, R.drawable.img_weather_rainy_s);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_snow).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.SNOW, R.drawable.img_weather_snow);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_thunder).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.THUNDER, R.drawable.img_weather_thunder);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_rainy).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.RAINY, R.drawable.img_weather_rainy);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_fog).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.FOG, R.drawable.img_weather_fog);
            }
            hide();
        });
        findViewById(R.id.sib_wtb_shower).setOnClickListener(view -> {
            if (mEventHandler != null) {
                mEventHandler.onItemClick(Weather.SHOWER, R.drawable.img_weather_shower);
            }
            hide();
        });
    }

    @Override
    protected void goingToHide() {

    }

    @Override
    public void show(View refView, float x, float y) {
        // With 3 px per dp, a point at (100, 300) becomes (100, 330).
        super.show(refView, x - SScreen.dpToPx(GAP_X_IN_DP), y + SScreen.dpToPx(GAP_Y_IN_DP));
    }

    @Override
    protected int getType() {
        // Same type value as the mood bubble; the options bubble returns 0.
        return 1;
    }

    public void setEventHandler(EventHandler handler) {
        mEventHandler = handler;
    }

    private static void log(String msg) {
    }
}
