/*
 * Stand-in for the account SDK (com.bytedance.sdk.account), which is not rebuilt here: the lookup
 * of its services. There is no carrier network here, so the one-key login service never learns
 * the device's phone number: its query does not answer (the SDK's code then takes its timeout
 * path), and a login attempt fails.
 */
package com.bytedance.sdk.account.platform.b;

import com.bytedance.sdk.account.platform.b_2;

public class c {

    public static <T> T a(Class<T> service) {
        if (service != com.bytedance.sdk.account.platform.a.c.class) {
            return null;
        }
        return service.cast(new com.bytedance.sdk.account.platform.a.c() {
            @Override
            public void a() {
            }

            @Override
            public void a(a_2 callback) {
            }

            @Override
            public void b(b_2 callback) {
                callback.a(new b("-1", "no carrier network"));
            }
        });
    }
}
