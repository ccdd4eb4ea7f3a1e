package com.ss.union.sdk.base;

import android.content.Context;

/**
 * Holds the application context for the whole SDK; init runs once at SDK start, and BaseSdk is
 * the SdkContext that the SDK's AppData is built with.
 */
public abstract class SdkContext {
    private static Context context;

    public static void init(Context context) {
        // Keeps the application context, so this static field never holds an activity that is
        // passed in.
        SdkContext.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
