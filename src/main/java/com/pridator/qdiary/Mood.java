/*
 * Mood ids are consecutive static ints from NONE (0) to SICK (9) that index MOOD_DRAWABLE_RES, so
 * the table's order has to follow the constants. showImage sets the drawable for an id and ignores
 * a null view or an id outside 0 to size()-1.
 */
package com.pridator.qdiary;

import android.util.Log;
import android.widget.ImageView;

class Mood {
    private static final String TAG = "Mood";
    private static final boolean DEBUG = false;

    private final int mId;

    static int NONE = 0;
    static int SAD = NONE + 1;
    static int SMILE = SAD + 1;
    static int LAUGH = SMILE + 1;
    static int CUTE = LAUGH + 1;
    static int DEVIL = CUTE + 1;
    static int DAZE = DEVIL + 1;
    static int CRY = DAZE + 1;
    static int YES = CRY + 1;
    static int SICK = YES + 1;

    /**
     * Ten entries, one per constant, in constant order.
     */
    static private final int[] MOOD_DRAWABLE_RES = new int[] {
            R.drawable.img_mood_none,
            R.drawable.img_mood_sad,
            R.drawable.img_mood_smile,
            R.drawable.img_mood_laugh,
            R.drawable.img_mood_cute,
            R.drawable.img_mood_devil,
            R.drawable.img_mood_daze,
            R.drawable.img_mood_cry,
            R.drawable.img_mood_yes,
            R.drawable.img_mood_sick
    };

    Mood() {
        mId = NONE;
    }

    Mood(int id) {
        mId = id;
    }

    /**
     * Returns 10, one past SICK.
     */
    static int size() {
        return MOOD_DRAWABLE_RES.length;
    }

    static void showImage(ImageView imageView, int id) {
        if (imageView == null || id < 0 || id >= MOOD_DRAWABLE_RES.length) {
            return;
        }

        imageView.setImageResource(MOOD_DRAWABLE_RES[id]);
    }

    static private void log(String s) {
        if (DEBUG) {
            Log.i(TAG, "[XXX] " + (s == null ? "null" : s));
        }
    }
}
