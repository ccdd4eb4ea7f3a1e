/*
 * Each method hands its message to the matching android.util.Log call only when the shared static
 * level is at or below that priority. setLogLevel changes the level for every caller in the
 * process.
 */
package com.ss.union.gamecommon.util;

import android.util.Log;

/**
 * Log facade over android.util.Log. Messages below the current level are dropped; the level is
 * WARN until setLogLevel lowers it.
 */
public class Logger {
    /**
     * Levels follow Log's constants, with VERBOSE the lowest. At the default WARN, debug and info
     * return without logging, while warn and error print.
     */
    private static int level = Log.WARN;

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }

    public static boolean isDebug() {
        return level <= Log.DEBUG;
    }

    public static void verbose(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Prints the throwable at debug priority, so it is silent until the level is lowered to DEBUG
     * or below.
     */
    public static void log(String tag, String msg, Throwable tr) {
        if (level <= Log.DEBUG) {
            Log.d(tag, String.valueOf(msg), tr);
        }
    }
}
