package com.ss.union.login.sdk.callback;

import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.model.User;

/**
 * Result of login (type 1), guest bind (type 2) and account switch (type 3).
 */
public interface LGGlobalLoginCallback {
    void onSuccess(User user, int type);

    /**
     * type has the same meaning as in onSuccess.
     */
    void onFail(LGException exception, int type);
}
