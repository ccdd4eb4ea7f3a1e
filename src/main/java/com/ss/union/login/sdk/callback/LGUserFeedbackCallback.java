/*
 * Feedback page events: a failure to open with its code and message, or a close with the submitted
 * flag.
 */
package com.ss.union.login.sdk.callback;

public interface LGUserFeedbackCallback {
    void onOpenFail(int code, String message);

    void onClose(boolean submitted);
}
