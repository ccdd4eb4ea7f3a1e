package com.ss.union.vapp;

import android.util.Log;

/**
 * Logcat output of the float ball and its V app features.
 */
public class VAppLog {

    private static final String TAG = "VApp";

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Uses the fixed "VApp" tag, while debug and error take the caller's tag.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
