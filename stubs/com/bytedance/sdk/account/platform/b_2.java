/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the
 * callback of the carrier's one-key login: logged in (a with the response) or an error.
 */
package com.bytedance.sdk.account.platform;

import android.app.Activity;

public abstract class b_2 {
    public b_2(Activity activity) {
    }

    public abstract void a(com.bytedance.sdk.account.a.d.b response);

    public abstract void a(com.bytedance.sdk.account.platform.b.b error);
}
