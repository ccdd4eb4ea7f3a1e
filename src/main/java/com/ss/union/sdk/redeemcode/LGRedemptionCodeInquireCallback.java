/*
 * Callback for a code inquiry: the goods string, or a failure code and message.
 */
package com.ss.union.sdk.redeemcode;

public interface LGRedemptionCodeInquireCallback {
    void onSuccess(String goods);

    void onFail(int code, String message);
}
