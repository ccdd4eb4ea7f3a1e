/*
 * Receives a payment's outcome as a result code and message.
 */
package com.ss.union.login.sdk.callback;

public interface LGPayCallback {
    void onPayResult(int code, String message);
}
