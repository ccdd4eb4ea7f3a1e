package com.ss.union.login.sdk.login.onekey.callback;

/**
 * Outcome of the carrier's one-key login.
 */
public interface OneKeyLoginListener {
    void onSuccess(com.bytedance.sdk.account.a.d.b response);

    /**
     * Codes arrive as strings, as in AuthListener.onAuthFail.
     */
    void onError(String code, String msg);
}
