/*
 * Shared mediation request settings. TYPE_EXPRESS_AD is the only render type, and MediationManager
 * sets an express view size only when type equals it.
 */
package com.ss.union.sdk.ad_mediation.dto;

import android.content.Context;

/**
 * 聚合广告请求的公共配置
 */
public class LGMediationAdBaseConfigAdDTO {
    public Context context;
    // 广告位id
    public String codeID;
    public boolean supDeepLink;
    // 期望视频的播放方向
    public int videoPlayOrientation;
    // 广告的渲染类型
    public Type type;

    public enum Type {
        // 模板渲染
        TYPE_EXPRESS_AD
    }
}
