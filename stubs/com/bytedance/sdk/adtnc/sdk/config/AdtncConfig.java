/*
 * Stand-in for the network-config library com.bytedance.sdk.adtnc, which is not served: the settings that its
 * initializer is given.
 */
package com.bytedance.sdk.adtnc.sdk.config;

import android.content.Context;

public interface AdtncConfig {
    Context getContext();

    String[] getHosts();

    boolean isEnabled();

    String getAppId();

    int getSdkVersionCode();
}
