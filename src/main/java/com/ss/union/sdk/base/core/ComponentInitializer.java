package com.ss.union.sdk.base.core;

import android.content.Context;

import com.ss.union.sdk.common.data.CrossPromotionStore;

/**
 * Sets up the SDK's components that need the context at start: its store of events,
 * announcements, downloads and promotions opens here rather than on first use.
 */
public class ComponentInitializer {

    public static void init(Context context) {
        // Called only to create the store; the instance it returns is not needed here.
        CrossPromotionStore.getInstance(context);
    }
}
