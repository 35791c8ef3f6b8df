/*
 * Maps weather codes to drawable resources: each constant is the index of its icon in
 * WEATHER_DRAWABLE_RES, and showImage sets that icon on an ImageView.
 */
package com.pridator.qdiary;

import android.widget.ImageView;

class Weather {
    static int NONE = 0;
    static int SUNNY = 1;
    static int FINE = 2;
    static int CLOUDY = 3;
    static int RAINY_S = 4;
    static int SNOW = 5;
    static int THUNDER = 6;
    static int RAINY = 7;
    static int FOG = 8;
    static int SHOWER = 9;

    int index;

    Weather() {
        index = NONE;
    }

    Weather(int index) {
        this.index = index;
    }

    /**
     * The order must match the constants above, from NONE at 0 through SHOWER at 9, so size
     * returns 10.
     */
    private static final int[] WEATHER_DRAWABLE_RES = new int[] {R.drawable.img_weather_none, R.drawable.img_weather_sunny, R.drawable.img_weather_fine,
            R.drawable.img_weather_cloudy, R.drawable.img_weather_rainy_s, R.drawable.img_weather_snow, R.drawable.img_weather_thunder,
            R.drawable.img_weather_rainy, R.drawable.img_weather_fog, R.drawable.img_weather_shower};

    static int size() {
        return WEATHER_DRAWABLE_RES.length;
    }

    static void showImage(ImageView imageView, int index) {
        // A null view or an out-of-range index is ignored, and the view keeps its current image.
        if (imageView != null && index >= 0 && index < WEATHER_DRAWABLE_RES.length) {
            imageView.setImageResource(WEATHER_DRAWABLE_RES[index]);
        }
    }

    private static void log(String msg) {
    }
    private static final boolean DEBUG = false;
    private static final String TAG = "Weather";
}
