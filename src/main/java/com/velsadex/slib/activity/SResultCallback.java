package com.velsadex.slib.activity;

import android.content.Intent;

/**
 * Receives the result of an activity started with SActivityBase.startActivityForResult(Intent,
 * SResultCallback).
 */
public interface SResultCallback {
    void onResult(int resultCode, Intent data);
}
