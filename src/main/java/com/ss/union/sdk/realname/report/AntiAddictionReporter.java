/*
 * Sends real-name and anti-addiction analytics events through EventLogger. Most public methods
 * build a category, event and label and pass through the two private helpers, which fix the
 * "Light_GAME" tag. The shared eventCodes table turns caller action codes into small reported
 * values. The report overloads instead build parameter maps, either for device header info or for
 * a separate map-based real-name event.
 */
package com.ss.union.sdk.realname.report;

import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.realname.RealNameManager;

import java.util.HashMap;
import java.util.Map;

//防沉迷弹窗相关事件埋点上报
public class AntiAddictionReporter {

    // 动作码到上报值的映射
    private static Map<Integer, Integer> eventCodes;
    static {
        // Action codes 100 to 108 map to values 1 to 7, with 105, 106 and 107 all reported as 6;
        // codes 201 to 206 map pairwise onto 1 to 4, except 205 and 206, which map to 3 and 4.
        eventCodes = new HashMap<>();
        eventCodes.put(100, 1);
        eventCodes.put(101, 2);
        eventCodes.put(102, 3);
        eventCodes.put(103, 4);
        eventCodes.put(104, 5);
        eventCodes.put(105, 6);
        eventCodes.put(106, 6);
        eventCodes.put(107, 6);
        eventCodes.put(108, 7);
        eventCodes.put(201, 1);
        eventCodes.put(202, 1);
        eventCodes.put(203, 2);
        eventCodes.put(204, 2);
        eventCodes.put(205, 3);
        eventCodes.put(206, 4);
    }

    // 上报窗口关闭状态
    public static void reportWindowClose() {
        // A mode other than "none" counts as quota mode, which reads the account-level closable
        // flag; otherwise the device-level flag is used.
        boolean isQuota = !AppData.getInstance().isModeNone();
        boolean closeAllowed;
        if (isQuota) {
            closeAllowed = SdkConfigHolder.getInstance().isAccountRealNameClosable();
        } else {
            closeAllowed = SdkConfigHolder.getInstance().isDeviceRealNameClosable();
        }
        // The value tells the two modes apart: 2 for quota (account) mode, 1 for device mode.
        logEvent("window_close_or_not", "real_name_window_close_or_not",
                closeAllowed ? "close" : "cannot_close", isQuota ? 2 : 1);
    }

    // 上报实名窗口关闭按钮点击
    public static void reportClose(int action) {
        // The action is translated through eventCodes, so reportClose(106) logs the value 6 with
        // an empty label.
        logEvent("click_button", "click_close_real_name_window", "", eventCodes.get(action));
    }

    // 上报认证结果
    public static void reportResult(boolean isAdult, int action, int cost) {
        String result = isAdult ? "success" : "fail";
        // The cost goes into the code slot of the logger call and the mapped action into its
        // duration slot, through logEventWithCode.
        logEventWithCode("verify_real_name", "real_name_result", result, cost, eventCodes.get(action));
    }

    // 上报防沉迷窗口确认动作
    public static void reportClickConfirmAntiAddiction(int action) {
        logEvent("click_button", "click_confirm_anti_addiction_window", "", eventCodes.get(action));
    }

    // 上报告知CP时间到
    public static void onAntiAddictionTriggered() {
        logEvent("inform_cp", "inform_cp_anti_addiction", "inform_time_up", 0);
    }

    // 上报用户信息
    public static void report() {
        // A logged-in user supplies open_id, account type and adult flag; without a user, only
        // is_adult is filled, taken from the locally stored real-name info.
        Map<String, Object> params = new HashMap<>();
        User user = AppData.getInstance().getUser();
        if (user != null) {
            params.put("open_id", user.open_id);
            params.put("account_type", user.login_type);
            params.put("is_adult", user.is_adult ? 1 : 0);
        } else {
            // 未登录时从本地实名信息中取
            params.put("is_adult", RealNameManager.getInstance().getLocalRealNameInfo().isAdult ? 1 : 0);
        }
        // The params map is handed to addHeaderInfo of the logger for the current context.
        DeviceIdentity.getInstance(SdkManager.getInstance().getContext()).addHeaderInfo(params);
    }

    /**
     * Always passes 0 as the code, so the value lands in the duration argument.
     */
    private static void logEvent(String category, String event, String label, long value) {
        EventLogger.logEventWithDuration("Light_GAME", category, event, label, 0, value);
    }

    /**
     * Passes the given code through, unlike logEvent, which fixes it at 0.
     */
    private static void logEventWithCode(String category, String event, String label, int code, long duration) {
        EventLogger.logEventWithDuration("Light_GAME", category, event, label, code, duration);
    }

    /**
     * Logs the map-based real-name event with the open_id under the "realname_show" key.
     */
    public static void report(String open_id){
        Map<String, String> params = new HashMap<>();
        params.put("realname_show",open_id);
        EventLogger.logEventMap("ohayoo_sdk_realname",params);
    }
    /**
     * Success path of the map-based event, carrying the age-group status string.
     */
    public static void reportAgeGroup(String realname_status){
        Map<String, String> params = new HashMap<>();
        params.put("realname_result","realname_success");
        params.put("realname_status",realname_status);
        EventLogger.logEventMap("ohayoo_sdk_realname",params);
    }
    /**
     * Failure path of the same event, carrying the error string instead of a status.
     */
    public static void reportErrorCode(String realname_error){
        Map<String, String> params = new HashMap<>();
        params.put("realname_result","realname_fail");
        params.put("realname_error",realname_error);
        EventLogger.logEventMap("ohayoo_sdk_realname",params);
    }
}
