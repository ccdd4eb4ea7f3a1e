package com.ss.union.sdk.common.data;

import android.content.Context;

import com.ss.union.gamecommon.applog.LogDatabase;

/**
 * The SDK's one store (LogDatabase) of events, announcements, downloads, cross promotions and
 * shared videos, opened once for the application.
 */
public class CrossPromotionStore extends LogDatabase {
    private static volatile CrossPromotionStore instance;

    private CrossPromotionStore(Context context) {
        super(context);
    }

    /**
     * Double-checked locking on the volatile field gives one instance per process; the application
     * context is kept so no activity is held.
     */
    public static CrossPromotionStore getInstance(Context context) {
        if (instance == null) {
            synchronized (CrossPromotionStore.class) {
                if (instance == null) {
                    instance = new CrossPromotionStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
