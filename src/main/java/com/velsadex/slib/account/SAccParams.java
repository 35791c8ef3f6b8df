package com.velsadex.slib.account;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.login.SLoginApi;

/**
 * The account's settings, kept on this device by save()/load() and on the account by upload().
 * A subclass holds the fields; Gson gives their JSON.
 */
public abstract class SAccParams {
    private static final String TAG = "SAccParams";
    private static final boolean DEBUG = false;

    protected abstract SAccParams decode(String json);

    protected void load() {
    }

    protected void save() {
    }

    /** params (the account's settings as JSON) came down: keep them and read them back. */
    public void onUpdated(Context context, String params) {
        SAccParams p = params == null ? null : decode(params);
        if (p == null) return;
        p.save();
        load();
    }

    /** Sends this device's settings up to the signed-in account. */
    public void upload() {
        load();
        String json = new Gson().toJson(this);
        if (DEBUG) Log.i(TAG, "upload " + json);
        SLoginApi.uploadParams(json);
    }
}
