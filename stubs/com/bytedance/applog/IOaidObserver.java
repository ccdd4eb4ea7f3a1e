/*
 * Stand-in for the AppLog SDK (com.bytedance.applog), which is not served: the observer that AppLog tells of the
 * device's OAID.
 */
package com.bytedance.applog;

public interface IOaidObserver {
    void onOaidLoaded(Oaid oaid);

    class Oaid {
        public final String id;

        public Oaid(String id) {
            this.id = id;
        }
    }
}
