/*
 * Stand-in for the network-config library com.bytedance.sdk.adtnc, which is not served: it keeps the settings it is
 * given. No host list is fetched here.
 */
package com.bytedance.sdk.adtnc;

import com.bytedance.sdk.adtnc.sdk.config.AdtncConfig;

public class AdtncInitializer {
    private static final AdtncInitializer instance = new AdtncInitializer();
    private AdtncConfig config;

    public static AdtncInitializer getInstance() {
        return instance;
    }

    public void init(AdtncConfig config) {
        this.config = config;
    }
}
