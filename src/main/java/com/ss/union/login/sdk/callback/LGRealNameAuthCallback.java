/*
 * Real-name check result: the identity-validated and adult flags, or an exception.
 */
package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;

public interface LGRealNameAuthCallback {
    void onSuccess(boolean isIdentifyValidated, boolean isAdult);

    void onFail(LGException exception);
}
