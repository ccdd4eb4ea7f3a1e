/*
 * Base type of the ad wrappers, carrying the interaction kinds an ad can have.
 */
package com.ss.union.sdk.ad.type;

public interface LGBaseAd {

    /**
     * 广告的交互类型
     */
    enum InteractionType {
        UNKNOWN(-1),
        // 浏览器打开
        BROWSER(2),
        // 落地页
        LANDING_PAGE(3),
        // 应用下载
        DOWNLOAD(4),
        // 拨打电话
        DIAL(5);

        private final int type;

        InteractionType(int type) {
            this.type = type;
        }

        /**
         * Searches values() in order. Any code with no match, such as 0 or 1, gives UNKNOWN rather
         * than null.
         */
        public static InteractionType getType(int type) {
            for (InteractionType value : values()) {
                if (value.type == type) {
                    return value;
                }
            }
            return UNKNOWN;
        }
    }
}
