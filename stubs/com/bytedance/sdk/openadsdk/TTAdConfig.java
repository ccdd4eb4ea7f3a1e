/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: the settings that TTAdSdk.init takes.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;
    String appName;
    boolean useTextureView;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean allowShowPageWhenScreenLock;
    boolean debug;
    int[] directDownloadNetworkType;
    boolean supportMultiProcess;
    boolean paid;
    String keywords;
    String data;
    boolean blockPersonalizedAds;
    TTDownloadEventLogger downloadEventLogger;

    public void setTTDownloadEventLogger(TTDownloadEventLogger logger) {
        downloadEventLogger = logger;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder paid(boolean paid) {
            config.paid = paid;
            return this;
        }

        public Builder keywords(String keywords) {
            config.keywords = keywords;
            return this;
        }

        public Builder data(String data) {
            config.data = data;
            return this;
        }

        public Builder blockPersonalizedAds(boolean blockPersonalizedAds) {
            config.blockPersonalizedAds = blockPersonalizedAds;
            return this;
        }

        public Builder useTextureView(boolean useTextureView) {
            config.useTextureView = useTextureView;
            return this;
        }

        public Builder titleBarTheme(int titleBarTheme) {
            config.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean allowShowNotify) {
            config.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            config.allowShowPageWhenScreenLock = allowShowPageWhenScreenLock;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... networkTypes) {
            config.directDownloadNetworkType = networkTypes;
            return this;
        }

        public Builder supportMultiProcess(boolean supportMultiProcess) {
            config.supportMultiProcess = supportMultiProcess;
            return this;
        }

        /**
         * Returns the builder's single config, so setters called after build still change a config
         * already passed to TTAdSdk.init; the SDK's build makes a new TTAdConfig on each call.
         */
        public TTAdConfig build() {
            return config;
        }
    }
}
