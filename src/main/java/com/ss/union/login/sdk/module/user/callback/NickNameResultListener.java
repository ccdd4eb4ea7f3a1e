package com.ss.union.login.sdk.module.user.callback;

/**
 * Told when the nickname page closes.
 */
public interface NickNameResultListener {
    /**
     * Carries no outcome, so a listener cannot tell a saved nickname from a skipped one.
     */
    void onResult();
}
