/*
 * Game-facing real-name API: global callbacks for anti-addiction triggers and real-name results, a
 * device check answered through LGCheckDeviceRealNameCallback, and the real-name flow started from
 * an activity.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;

import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;

/**
 * 实名认证管理类，由 LGSDK.getRealNameManager() 返回。
 */
public interface LGRealNameManager {
    void setAntiAddictionGlobalCallback(LGAntiAddictionGlobalCallback callback);

    void setGlobalRealNameAuthCallback(LGRealNameAuthCallback callback);

    void checkDeviceRealName(LGCheckDeviceRealNameCallback callback);

    void realNameAuth(Activity activity, LGRealNameAuthCallback callback);
}
