/*
 * Wraps one private SharedPreferences file named by the caller and opened through the SDK's stored
 * context; every write is committed asynchronously with apply().
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.union.sdk.base.SdkContext;

/**
 * One named preferences file of the app.
 */
public class SpUtils {
    private final SharedPreferences prefs;

    private SpUtils(String name) {
        prefs = SdkContext.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Builds a new wrapper on each call; wrappers made with the same name read and write the same
     * preferences file.
     */
    public static SpUtils getInstance(String name) {
        return new SpUtils(name);
    }

    public void clear() {
        prefs.edit().clear().apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }
}
