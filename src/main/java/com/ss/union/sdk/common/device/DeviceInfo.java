package com.ss.union.sdk.common.device;

import android.provider.Settings;
import android.text.TextUtils;

import com.ss.union.sdk.base.SdkContext;

/**
 * The ids a web page may learn of this device. openUdid is the OAID where the device has one,
 * else the Android id.
 */
public class DeviceInfo {
    public String openUdid;

    public static DeviceInfo from(String oaid) {
        DeviceInfo info = new DeviceInfo();
        // A null or empty oaid falls back to the Android id, read through SdkContext's context.
        if (!TextUtils.isEmpty(oaid)) {
            info.openUdid = oaid;
        } else {
            info.openUdid = Settings.Secure.getString(SdkContext.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return info;
    }
}
