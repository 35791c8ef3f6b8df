/*
 * Opens the FAQ as a page of text: it clears the FAQ red dot first, then reuses the terms-of-use
 * screen and passes string resource ids for its title and text.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SRedDotManager;
import com.velsadex.slib.activity.STermsOfUseActivity;

/**
 * The questions users ask, as a page of text.
 */
public class SFaq {
    public static void startActivity(Activity activity) {
        SRedDotManager.markRead(SRedDotManager.KEY_FAQ);
        activity.startActivity(new Intent(activity, STermsOfUseActivity.class)
                .putExtra(STermsOfUseActivity.EXTRA_TITLE, R.string.slib_faq)
                .putExtra(STermsOfUseActivity.EXTRA_TEXT, R.string.slib_faq_text));
    }
}
