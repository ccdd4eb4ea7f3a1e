/*
 * Sets up Flurry analytics and tags its data with a player id. initStats builds the Flurry agent
 * from the cocos activity context and an API key, and setUserId passes an id to that agent.
 * sendStatics turns an event JSON string into a flat string map and logs the raw text.
 */
package org.cocos2dx.javascript.stats;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.MIConst;
import org.cocos2dx.javascript.MIUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: Flurry数据分析
 */
public class FlurryStats {
    public static void initStats(String apiKey) {
        Log.v(MIConst.compositeTag, "FlurryStats initStats apiKey:" + apiKey);

        //获取cocos的AppActivity上下文
        Context delegate = AppActivity.getContext();

        // The options are fixed when build() runs, so changing crash capture, background sessions,
        // logging or performance collection means editing this chain.
        new FlurryAgent.Builder()
                .withDataSaleOptOut(false) // CCPA - 果设置为 true，则不会收集对第三方有价值的数据。
                .withCaptureUncaughtExceptions(true) // 如果设置为 false，则不会自动记录所有未捕获的异常。
                .withIncludeBackgroundSessionsInMetrics(true) // 如果设置为 true，则入会话会包含当应用程序不是主动使用程序时记录的应用程序度量标准和事件。
                .withLogLevel(android.util.Log.VERBOSE) // 限制内部 Flurry 日志记录
                .withPerformanceMetrics(FlurryPerformance.ALL) // 自动记录应用程序性能数据。
                .build(delegate, apiKey);
    }

    /**
     * 解析事件json数据（当前不上报到Flurry）
     */
    public static void sendStatics(String eventValue) {
        try {
            Log.v(MIConst.compositeTag, "FlurryStats eventValue: " + eventValue);

            //处理json数据
            Map<String, String> params = new HashMap<String, String>();
            // A malformed string is caught here and leaves params empty instead of ending the
            // method.
            try {
                JSONObject jsonObj = new JSONObject(eventValue);
                Iterator it = jsonObj.keys();
                // 遍历jsonObject数据，添加到Map对象
                while (it.hasNext()) {
                    // keys() gives an untyped Iterator, so each key is turned into a String;
                    // optString renders numbers as text, e.g. {"level":5} becomes "level" -> "5".
                    String key = String.valueOf(it.next());
                    String value = jsonObj.optString(key);
                    params.put(key, value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Anything else thrown on the way is written to a file instead of reaching the caller.
            MIUtils.writeToDisk("flurry sendStatics customStats Ecception:" + e.getMessage());
        }
    }

    /**
     * The id goes to Flurry with no check here, so null or empty values are passed on as given.
     */
    public static void setUserId(String userAccout) {
        //统计记录用户唯一id
        FlurryAgent.setUserId(userAccout);
        Log.v(MIConst.compositeTag, "FlurryStats setUserId: " + userAccout);

    }

}
