/*
 * Keeps an ad SDK TTAdDislike privately. LGNativeAd.getDislikeDialog returns these.
 */
package com.ss.union.sdk.ad.views;

import com.bytedance.sdk.openadsdk.TTAdDislike;

/**
 * 不喜欢弹窗，包装广告 SDK 的 TTAdDislike
 */
public class LGAdDislike {
    private final TTAdDislike dislike;

    public LGAdDislike(TTAdDislike dislike) {
        this.dislike = dislike;
    }
}
