package com.velsadex.slib.business;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velsadex.slib.activity.STermsOfUseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether the app shows ads, from its ad configuration: a JSON object whose "forbidden" says no
 * ads. A configuration that cannot be read forbids them.
 */
public class SAdController {
    /** A screen over which no splash ad opens while eligible() is true. */
    public interface SNoAds {
        boolean eligible();
    }

    private static final SAdController sInstance = new SAdController();

    private boolean mForbidden = true;

    public static SAdController getInstance() {
        return sInstance;
    }

    public void setConfigString(String config) {
        try {
            mForbidden = new JSONObject(config).optBoolean("forbidden");
        } catch (JSONException e) {
            mForbidden = true;
        }
    }

    public boolean adCtrlForbidden() {
        return mForbidden;
    }

    /** Shows the ad privacy row (and its line) only while ads are on; it opens the privacy terms. */
    public void privacySettingsUpdate(Activity activity, int rowViewId, int lineViewId) {
        int visibility = mForbidden ? View.GONE : View.VISIBLE;
        View row = activity.findViewById(rowViewId);
        row.setVisibility(visibility);
        row.setOnClickListener(v -> activity.startActivity(new Intent(activity, STermsOfUseActivity.class)));
        activity.findViewById(lineViewId).setVisibility(visibility);
    }
}
