/*
 * Logs Ocean Engine init, registration and purchase calls to the Android log, and no method here
 * calls an SDK.
 */
package org.cocos2dx.javascript.stats;

import android.util.Log;

/**
 * @Description: 巨量引擎数据统计
 */
public class OceanEngineStats {
    /**
     * 字节统计相关
     */
    //初始化
    public static void initStats(String appId, String channel) {
        Log.v("MIConst.compositeTag", "OceanEngineStats initStats appId:" + appId + "channel:" + channel);
    }

    /**
     * 用户注册 - 事件
     */
    public static void register() {
        Log.v("OceanEngine", "register");
    }

    /**
     * 充值 - 事件
     */
    public static void onChargeSuccess(String productName, String productId, String buNum, String currencyAmountStr) {
        // All four values arrive as strings and are logged without parsing, so no amount check
        // happens here.
        Log.v("OceanEngine", "purchase,productName=" + productName + ",productId=" + productId + ",buNum=" + buNum + ",currencyAmount=" + currencyAmountStr);
    }
}
