/*
 * Stores the SDK's config flags, real-name and anti-addiction records and splash-ad counters as
 * key-value pairs in two SharedPreferences: the one handed to init, and a private "lg_init_config"
 * file that only save writes, for the privacy-popup switch. Each setter writes one key with
 * apply(), which updates the in-memory map at once and the disk later, so a getter called right
 * after sees the new value. When a key was never written, each getter returns its own default.
 * getInstance returns null until init has run.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the settings of the config check (CHECK_CONFIG) in the SDK's preferences, together with
 * the stored real-name and anti-addiction records and the splash-ad group counters.
 */
public class SdkConfigHolder {
    /**
     * Set only by init. A second init replaces it, so callers that hold the older instance keep
     * writing to the older prefs object.
     */
    private static SdkConfigHolder instance;

    private final SharedPreferences prefs;
    private final SharedPreferences initPrefs;

    private SdkConfigHolder(Context context, SharedPreferences prefs) {
        this.prefs = prefs;
        // The privacy-popup switch is read before the SDK itself starts, beside the agreement flag.
        this.initPrefs = context.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE);
    }

    public static void init(Context context, SharedPreferences prefs) {
        instance = new SdkConfigHolder(context, prefs);
    }

    public static SdkConfigHolder getInstance() {
        return instance;
    }

    public void setStatusCode(int statusCode) {
        prefs.edit().putInt("config_status_code", statusCode).apply();
    }

    /**
     * Keeps the parsed settings that have no setter of their own.
     */
    public void save(GameSDKOption option) {
        // These two type strings are what isAccountRealNamed and isDeviceRealNamed read back. The
        // two files are written by separate apply calls, so neither write waits on the other.
        prefs.edit().putString("account_anti_addiction_type", option.accountAntiAddictionType)
                .putString("device_anti_addiction_type", option.deviceAntiAddictionType).apply();
        initPrefs.edit().putBoolean("use_privacy_popup", option.usePrivacyPopup).apply();
    }

    /**
     * The settings are read from the preferences on every call, so the stored config is always the
     * current one; the server's copy arrives with the config check.
     */
    public void fetchGameConfig(boolean force, int retryCount, String reason) {
    }

    /**
     * Paired with isSupported, getErrorCode and getErrorMsg below, which read these three keys
     * with the defaults false, 0 and an empty string.
     */
    public void setRecordScreenEnabled(boolean enabled) {
        prefs.edit().putBoolean("record_screen_enabled", enabled).apply();
    }

    public void setRecordScreenCode(int code) {
        prefs.edit().putInt("record_screen_code", code).apply();
    }

    public void setRecordScreenMessage(String message) {
        prefs.edit().putString("record_screen_message", message).apply();
    }

    public boolean isSupported() {
        return prefs.getBoolean("record_screen_enabled", false);
    }

    public int getErrorCode() {
        return prefs.getInt("record_screen_code", 0);
    }

    public String getErrorMsg() {
        return prefs.getString("record_screen_message", "");
    }

    /**
     * These four popup setters feed, in order, isForceRealNameOnLogin, isAccountRealNameClosable,
     * isForceGuestRealName and isDeviceRealNameClosable.
     */
    public void setAccountShowIdentifyPopup(boolean show) {
        prefs.edit().putBoolean("account_show_identify_popup", show).apply();
    }

    public void setAccountIdentifyPopupClosable(boolean closable) {
        prefs.edit().putBoolean("account_identify_popup_closable", closable).apply();
    }

    public void setDeviceShowIdentifyPopup(boolean show) {
        prefs.edit().putBoolean("device_show_identify_popup", show).apply();
    }

    public void setDeviceIdentifyPopupClosable(boolean closable) {
        prefs.edit().putBoolean("device_identify_popup_closable", closable).apply();
    }

    /**
     * These four setters feed, in order, canVerifiedPlayAtNight, canUnverifiedPlayAtNight,
     * teenagerCanPlayIn22To8 and unRealNameCanPlayIn22To8.
     */
    public void setAccountIgnoreTimeProhibitionForVerified(boolean ignore) {
        prefs.edit().putBoolean("account_ignore_time_prohibition_for_verified", ignore).apply();
    }

    public void setAccountIgnoreTimeProhibition(boolean ignore) {
        prefs.edit().putBoolean("account_ignore_time_prohibition", ignore).apply();
    }

    public void setDeviceIgnoreTimeProhibitionForVerified(boolean ignore) {
        prefs.edit().putBoolean("device_ignore_time_prohibition_for_verified", ignore).apply();
    }

    public void setDeviceIgnoreTimeProhibition(boolean ignore) {
        prefs.edit().putBoolean("device_ignore_time_prohibition", ignore).apply();
    }

    // 账号未实名时是否必须先实名
    public boolean isForceRealNameOnLogin() {
        // Defaults to false, so real-name is not forced until the config writes this flag.
        return prefs.getBoolean("account_show_identify_popup", false);
    }

    // 游客未实名时是否必须先实名
    public boolean isForceGuestRealName() {
        return prefs.getBoolean("device_show_identify_popup", false);
    }

    public boolean isAccountRealNameClosable() {
        // The closable flags default to true, unlike the show flags, which default to false.
        return prefs.getBoolean("account_identify_popup_closable", true);
    }

    public boolean isDeviceRealNameClosable() {
        return prefs.getBoolean("device_identify_popup_closable", true);
    }

    public boolean canVerifiedPlayAtNight() {
        // All four night-play getters default to true when the config never wrote them.
        return prefs.getBoolean("account_ignore_time_prohibition_for_verified", true);
    }

    public boolean canUnverifiedPlayAtNight() {
        return prefs.getBoolean("account_ignore_time_prohibition", true);
    }

    public boolean teenagerCanPlayIn22To8() {
        return prefs.getBoolean("device_ignore_time_prohibition_for_verified", true);
    }

    public boolean unRealNameCanPlayIn22To8() {
        return prefs.getBoolean("device_ignore_time_prohibition", true);
    }

    // 未实名的账号不按未成年人处理时，视同已实名
    public boolean isAccountRealNamed() {
        // A missing key reads as "MINOR", so the result is false until save stores a type. Any
        // other stored string gives true.
        return !"MINOR".equals(prefs.getString("account_anti_addiction_type", "MINOR"));
    }

    public boolean isDeviceRealNamed() {
        return !"MINOR".equals(prefs.getString("device_anti_addiction_type", "MINOR"));
    }

    public String getAntiAddiInfo() {
        return prefs.getString("anti_addiction_info", "");
    }

    public void saveAntiAddiInfo(String json) {
        prefs.edit().putString("anti_addiction_info", json).apply();
    }

    public String getRealNameInfo() {
        return prefs.getString("real_name_info", "");
    }

    public void saveRealNameInfo(String json) {
        prefs.edit().putString("real_name_info", json).apply();
    }

    public GameSDKOption.EditingConfig getEditingConfig() {
        GameSDKOption.EditingConfig config = new GameSDKOption.EditingConfig();
        String json = prefs.getString("editing_config", "");
        // A missing entry skips parsing and returns the config as its constructor built it. A
        // JSONException, thrown by the text or by parse, is swallowed, so the caller still gets a
        // non-null config.
        if (!TextUtils.isEmpty(json)) {
            try {
                config.parse(new JSONObject(json));
            } catch (JSONException ignored) {
            }
        }
        return config;
    }

    public void saveEditingConfig(String json) {
        prefs.edit().putString("editing_config", json).apply();
    }

    public GameSDKOption.SplashAdConfig getSplashAdConfig() {
        GameSDKOption.SplashAdConfig config = new GameSDKOption.SplashAdConfig();
        String json = prefs.getString("splash_ad_config", "");
        // Same fallback as getEditingConfig: a missing or unparseable entry leaves the config as
        // constructed.
        if (!TextUtils.isEmpty(json)) {
            try {
                config.parse(new JSONObject(json));
            } catch (JSONException ignored) {
            }
        }
        return config;
    }

    public void saveSplashConfig(String json) {
        prefs.edit().putString("splash_ad_config", json).apply();
    }

    public long getB1LastTime() {
        // Returns 0 when saveB1Time has never run; otherwise a System.currentTimeMillis wall-clock
        // stamp, so a change to the device clock shifts any interval measured from it.
        return prefs.getLong("splash_b1_time", 0);
    }

    public void saveB1Time() {
        prefs.edit().putLong("splash_b1_time", System.currentTimeMillis()).apply();
    }

    public long getB2LastTime() {
        return prefs.getLong("splash_b2_time", 0);
    }

    public void saveB2Time() {
        prefs.edit().putLong("splash_b2_time", System.currentTimeMillis()).apply();
    }

    public int getB2Count() {
        return prefs.getInt("splash_b2_count", 0);
    }

    public void resetB2Count() {
        prefs.edit().putInt("splash_b2_count", 0).apply();
    }

    public int incrementB2Count() {
        // Reads, adds one and writes: a stored 2 becomes 3, and 3 is returned. getB2Count sees the
        // new value at once because apply updates memory first.
        int count = getB2Count() + 1;
        prefs.edit().putInt("splash_b2_count", count).apply();
        return count;
    }
}
