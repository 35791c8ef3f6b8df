package com.velsadex.slib.activity;

/**
 * Marks an activity that opens no splash screen and no password check when the app comes back to
 * the foreground with it.
 */
public interface SIgnoreResumeCheck {
}
