package com.ss.union.gamecommon;

import android.content.Context;

import com.ss.union.gamecommon.network.FormParam;

import java.util.List;

/**
 * What the host app tells DeviceUtils for the common request parameters.
 */
public interface HostConfig {
    Context getContext();

    String getAppName();

    int getVersionCode();

    String getVersionName();

    /**
     * The device id the host keeps, if any.
     */
    String getDeviceId();

    /**
     * Adds the host's own parameters.
     */
    void addParams(List<FormParam> params, boolean enableAppName);
}
