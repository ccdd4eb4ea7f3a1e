/*
 * Keeps an ad SDK TTImage privately, so callers only see the LGImage type.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 广告图片，包装广告 SDK 的 TTImage
 */
public class LGImage {
    private final TTImage image;

    public LGImage(TTImage image) {
        this.image = image;
    }
}
