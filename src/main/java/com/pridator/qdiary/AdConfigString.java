package com.pridator.qdiary;

/**
 * The ad configuration handed to SAdController at start: ads (the splash screen) are on.
 */
class AdConfigString {
    static String configString() {
        return "{\"forbidden\":false}";
    }
}
