/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: the dislike dialog of an ad, and the
 * callback told what the user chose there.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {
    TTAdDislike() {
    }

    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
