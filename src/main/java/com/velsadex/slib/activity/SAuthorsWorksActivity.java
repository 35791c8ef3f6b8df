/*
 * Opens the authors' works page by giving STermsOfUseActivity's title-and-text screen two string
 * resources as extras.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;

/**
 * The authors' other works, as a page of text.
 */
public class SAuthorsWorksActivity extends STermsOfUseActivity {
    public static void startActivity(Activity activity) {
        // Marked read before the start, so the dot is gone on return.
        SRedDotManager.markRead(SRedDotManager.KEY_AUTHORS_WORKS);
        activity.startActivity(new Intent(activity, SAuthorsWorksActivity.class)
                .putExtra(EXTRA_TITLE, R.string.slib_authors_works)
                .putExtra(EXTRA_TEXT, R.string.slib_authors_works_text));
    }
}
