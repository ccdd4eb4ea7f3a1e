/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the
 * callback of the carrier's phone number query: the number (a) or an error (b).
 */
package com.bytedance.sdk.account.platform.b;

import android.os.Bundle;

public abstract class a_2 {
    public abstract void a(Bundle phoneInfo);

    public abstract void b(b error);
}
