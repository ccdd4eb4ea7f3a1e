/*
 * Device real-name check result: both flags on success, or a code and message on failure.
 */
package com.ss.union.sdk.realname.callback;

public interface LGCheckDeviceRealNameCallback {
    void onSuc(boolean isRealName, boolean isAdult);

    void onFail(int code, String message);
}
