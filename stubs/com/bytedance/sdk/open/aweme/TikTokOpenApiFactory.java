/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme), which no registry serves: it hands out the API
 * object that checks for the video app on the device and answers a share request as the app would.
 */
package com.bytedance.sdk.open.aweme;

import android.content.Context;

import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;

public class TikTokOpenApiFactory {

    public static TiktokOpenApi create(Context context, int target) {
        return new TiktokOpenApi(context);
    }
}
