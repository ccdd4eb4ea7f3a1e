/*
 * Shared request settings for ad loads, all public and mutable. Each subclass fixes type in its
 * constructor, and Type.getType() gives 1 for a banner and 7 for a reward video. expectedImageSize
 * starts non-null, so callers can set its width and height directly.
 */
package com.ss.union.sdk.ad.dto;

import android.content.Context;

/**
 * 广告请求的公共配置
 */
public class LGBaseConfigAdDTO {
    public Context context;
    // 广告位id
    public String codeID;
    public boolean supDeepLink;
    // 期望视频的播放方向
    public int videoPlayOrientation;
    // 期望返回图片的大小，单位px
    public ImageSize expectedImageSize = new ImageSize();
    // 是否为模板广告
    public boolean isExpressAd;
    public Type type;

    public static class ImageSize {
        public int width;
        public int height;
    }

    public enum Type {
        TYPE_BANNER(1),
        TYPE_REWARD_VIDEO(7);

        private final int type;

        Type(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
