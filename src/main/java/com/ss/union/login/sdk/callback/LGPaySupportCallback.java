/*
 * Receives the answer to a payment-support query as a code and message.
 */
package com.ss.union.login.sdk.callback;

public interface LGPaySupportCallback {
    void onResponse(int code, String message);
}
