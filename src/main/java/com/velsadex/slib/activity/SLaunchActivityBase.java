/*
 * Forwards the launch to the subclass's main screen and finishes itself, so it leaves no screen of
 * its own in the back stack.
 */
package com.velsadex.slib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher entry: opens mainActivityClass() and finishes.
 */
public abstract class SLaunchActivityBase extends Activity {
    public abstract Class<?> mainActivityClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, mainActivityClass()));
        finish();
    }
}
