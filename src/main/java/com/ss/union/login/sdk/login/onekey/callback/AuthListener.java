package com.ss.union.login.sdk.login.onekey.callback;

/**
 * Outcome of asking the carrier for the device's phone number: exactly one of the three.
 */
public interface AuthListener {
    /**
     * maskedPhone is already masked; netType picks the carrier.
     */
    void onAuthSuccess(String maskedPhone, String netType);

    void onAuthFail(String code, String msg);

    void onAuthTimeout();
}
