package com.ss.union.sdk.init.privacy;

import android.content.Context;

/**
 * Tells whether the privacy policy screen must be shown. The server's switch (privacy_popup_config)
 * is kept by the last config check; until one has answered, the screen is shown.
 */
public class PrivacyPolicyChecker {
    private final Context context;

    public PrivacyPolicyChecker(Context context) {
        this.context = context;
    }

    public void check(Callback callback) {
        // The callback runs at once, on the caller's thread, before check returns.
        callback.onResult(context.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE)
                .getBoolean("use_privacy_popup", true));
    }

    public interface Callback {
        void onResult(boolean mustShow);
    }
}
