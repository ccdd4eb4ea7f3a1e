/*
 * Outcome of a high-quality video share: success, or an error code and message.
 */
package com.ss.union.sdk.videoshare.callback;

public interface LGHighQualityVideoShareCallback {
    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
