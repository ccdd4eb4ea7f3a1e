/*
 * Banner request settings: type is preset to TYPE_BANNER, and one ad is requested unless
 * requestAdCount is changed.
 */
package com.ss.union.sdk.ad.dto;

/**
 * 原生 banner 广告请求配置
 */
public class LGNativeBannerAdDTO extends LGBaseConfigAdDTO {
    // 请求广告的数量
    public int requestAdCount = 1;

    public LGNativeBannerAdDTO() {
        type = Type.TYPE_BANNER;
    }
}
