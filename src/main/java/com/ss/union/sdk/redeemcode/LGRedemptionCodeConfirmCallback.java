/*
 * Callback for confirming a redemption code: success, or a failure code and message.
 */
package com.ss.union.sdk.redeemcode;

public interface LGRedemptionCodeConfirmCallback {
    void onSuccess();

    void onFail(int code, String message);
}
