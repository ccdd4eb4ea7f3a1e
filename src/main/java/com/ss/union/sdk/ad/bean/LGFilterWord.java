/*
 * Holds one ad SDK FilterWord, a reason for disliking an ad. The wrapped object is private and has
 * no accessor.
 */
package com.ss.union.sdk.ad.bean;

import com.bytedance.sdk.openadsdk.FilterWord;

/**
 * 不喜欢原因，包装广告 SDK 的 FilterWord
 */
public class LGFilterWord {
    private final FilterWord filterWord;

    public LGFilterWord(FilterWord filterWord) {
        this.filterWord = filterWord;
    }
}
