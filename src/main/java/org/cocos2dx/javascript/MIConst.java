/*
 * Static strings shared by the game's Java code: log tags and the WeChat app id.
 */
package org.cocos2dx.javascript;

public class MIConst {
    public static String DDZTag = "DDZ";
    public static String compositeTag = "composite";
    // 微信开放平台的 AppID，发布前填入
    public static String WX_APP_ID = "wx_app_id";
}
