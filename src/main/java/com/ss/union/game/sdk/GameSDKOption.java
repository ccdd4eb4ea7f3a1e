/*
 * Turns the server's option response into fields that other SDK code reads after parseOption has
 * run. parseOption reads the status first and stops unless it is 0, then passes sub-objects of
 * "data" to the nested EditingConfig and SplashAdConfig parsers and copies anti-addiction,
 * screen-record, privacy and VApp values into fields. It also writes to shared state outside the
 * object: the daily share counter in the SDK's SharedPreferences, the CrossPromotionStore video
 * list and the static VAppUtils values. Keys missing from the response leave most fields at their
 * defaults or earlier values. Every exception is caught and logged, so a failure partway leaves
 * the fields already set in place.
 */
package com.ss.union.game.sdk;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.vapp.VAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is package-private, so instances are built inside this package and stay at the
 * defaults below until parseOption fills them.
 */
public class GameSDKOption {
    private final static String TAG = GameSDKOption.class.getSimpleName();
    /**
     * Stays -1 until a response is parsed; parseOption treats only 0 as success.
     */
    int statusCode = -1;
    String message;
    boolean recordScreenEnabled = false;
    String recordScreenMessage;
    int recordScreenCode = 0;
    EditingConfig editingConfig = new EditingConfig();
    SplashAdConfig splashAdConfig = new SplashAdConfig();
    /**
     * Read from the top level of the response, not from "data", and only when status is 0;
     * otherwise it stays 0.
     */
    long serverTimestamp;
    // 账号是否显示认证弹窗
    boolean accountShowIdentifyPopup = false;
    // 账号是否可关闭认证弹窗
    boolean accountIdentifyPopupClosable = true;
    // 游客是否显示认证弹窗
    boolean deviceShowIdentifyPopup = false;
    // 游客是否可关闭认证弹窗
    boolean deviceIdentifyPopupClosable = true;
    // 游客认证后是否忽略时间限制
    boolean deviceIgnoreTimeProhibitionForVerified = true;
    // 游客未认证前是否忽略时间限制
    boolean deviceIgnoreTimeProhibition = true;
    // 账号认证后是否忽略时间限制
    boolean accountIgnoreTimeProhibitionForVerified = true;
    // 账号未认证前是否忽略时间限制
    boolean accountIgnoreTimeProhibition = true;
    boolean unusedFlag = false;
    // 是否使用隐私协议弹窗
    boolean usePrivacyPopup = false;
    // 账号未认证时反沉迷策略
    String accountAntiAddictionType = "MINOR";
    // 游客未认证时反沉迷策略
    String deviceAntiAddictionType = "MINOR";


    GameSDKOption() {
    }

    /**
     * Fills this object from a raw JSON string. Example: {"status":1,"message":"busy"} sets
     * statusCode to 1 and message to "busy", then returns with every other field unchanged.
     */
    void parseOption(String config) {
        try {
            JSONObject json = new JSONObject(config);
            statusCode = json.optInt("status", -1);
            message = json.optString("message", "");

            // Any non-zero status ends parsing before "data" or the timestamp is read.
            if (statusCode != 0) {
                return;
            }

            JSONObject data = json.optJSONObject("data");
            // Set before the null check on data, so a success response without "data" still
            // records the server time, falling back to the device clock when the key is absent.
            serverTimestamp = json.optLong("server_timestamp", System.currentTimeMillis());

            if (data == null) {
                return;
            }
            // Receives the whole data object, which EditingConfig also keeps as its raw JSON.
            editingConfig.parse(data);

            // Screen Record
            JSONObject record = data.optJSONObject("record_screen_switch");
            // Without this object the previous values stay; with it, any missing key resets its
            // field to false, 0 or an empty string.
            if (record != null) {
                recordScreenEnabled = record.optBoolean("status", false);
                recordScreenCode = record.optInt("code", 0);
                recordScreenMessage = record.optString("message", "");
            }

            // Video Share
            JSONObject shareVideo = data.optJSONObject("share_videos");
            if (shareVideo != null) {
                // optInt yields 0 when "share_count" is missing, which then becomes the stored
                // daily count.
                int maxTimes = shareVideo.optInt("share_count");
                SharedPreferences sp = SdkManager.getInstance().getPreferences();
                long lastShowTs = sp.getLong("last_show_time", 0);
                SharedPreferences.Editor edit = sp.edit();
                // The stored share count is reset to the server maximum only the first time (no
                // stored timestamp) or when the stored timestamp is not today. Example: last
                // stored yesterday and share_count 3 gives a stored count of 3 and today's time; a
                // second parse on the same day keeps the remaining count even if the server value
                // changed.
                if (lastShowTs <= 0) {
                    edit.putLong("last_show_time", System.currentTimeMillis());
                    edit.putInt("share_count", maxTimes);
                    edit.apply();
                } else if (!DateUtils.isToday(lastShowTs)) {
                    edit.putLong("last_show_time", System.currentTimeMillis());
                    edit.putInt("share_count", maxTimes);
                    edit.apply();
                }

                // parseList returns an empty list when "video_list" is missing.
                List<VideoShareConfig> videoShareConfig = VideoShareConfig.parseList(
                        shareVideo.optJSONArray("video_list"));

                // An empty list skips the store, so configs saved earlier are kept.
                if (!videoShareConfig.isEmpty()) {
                    CrossPromotionStore.getInstance(SdkManager.getInstance().getContext()).saveVideoShareConfigs(videoShareConfig);
                }
            }

            // Splash Ad
            JSONObject splashAd = data.optJSONObject("splash_ad");
            if (splashAd != null) {
                splashAdConfig.parse(splashAd);
            }

            //解析防沉迷配置
            JSONObject antiAddictionConfig = data.optJSONObject("anti_addiction_config");
            // Inside each popup object, missing "show" and "closable" fall back to false and true,
            // while the other keys fall back to the field's current value, so a repeated parse
            // keeps earlier settings for keys the server leaves out.
            if (antiAddictionConfig != null) {
                // 账号相关
                JSONObject accountConfig = antiAddictionConfig.optJSONObject("account_config");
                if (accountConfig != null) {
                    JSONObject identifyValidatePopupConfig = accountConfig.optJSONObject("identify_validate_popup_config");// 实名认证弹窗
                    // The two popup flags change only when this nested object is present.
                    if (identifyValidatePopupConfig != null) {
                        // 账号未实名，是否显示验证弹窗
                        accountShowIdentifyPopup = identifyValidatePopupConfig.optBoolean("show", false);
                        // 账号未实名，是否允许跳过验证弹窗
                        accountIdentifyPopupClosable = identifyValidatePopupConfig.optBoolean("closable", true);
                    }
                    // 账号已实名，玩游戏时是否忽略时间限制
                    accountIgnoreTimeProhibitionForVerified = accountConfig.optBoolean("ignore_game_time_prohibition_for_verified", accountIgnoreTimeProhibitionForVerified);
                    // 账号未实名，玩游戏时是否忽略时间限制
                    accountIgnoreTimeProhibition = accountConfig.optBoolean("ignore_game_time_prohibition", accountIgnoreTimeProhibition);
                    // 账号未实名，玩游戏时采取什么样的防沉迷策略
                    accountAntiAddictionType = accountConfig.optString("anti_addiction_type_for_unverified", accountAntiAddictionType);
                }
                // 游客相关
                JSONObject deviceConfig = antiAddictionConfig.optJSONObject("device_config");
                if (deviceConfig != null) {
                    JSONObject identifyValidatePopupConfig = deviceConfig.optJSONObject("identify_validate_popup_config");// 实名认证弹窗
                    // Device popup flags follow the same rule as the account ones: changed only
                    // when the nested object exists.
                    if (identifyValidatePopupConfig != null) {
                        // 设备未实名，是否显示验证弹窗
                        deviceShowIdentifyPopup = identifyValidatePopupConfig.optBoolean("show", false);
                        // 设备未实名，是否允许跳过验证弹窗
                        deviceIdentifyPopupClosable = identifyValidatePopupConfig.optBoolean("closable", true);
                    }
                    // 设备已实名，玩游戏时策略是否忽略所有时间限制
                    deviceIgnoreTimeProhibitionForVerified = deviceConfig.optBoolean("ignore_game_time_prohibition_for_verified", deviceIgnoreTimeProhibitionForVerified);
                    // 设备未实名，玩游戏时打开关闭防沉迷策略
                    deviceIgnoreTimeProhibition = deviceConfig.optBoolean("ignore_game_time_prohibition", deviceIgnoreTimeProhibition);
                    // 设备未实名，玩游戏时采取什么样的防沉迷策略
                    deviceAntiAddictionType = deviceConfig.optString("anti_addiction_type_for_unverified", deviceAntiAddictionType);
                }
                //隐私协议配置
                JSONObject privacyPopupConfig = antiAddictionConfig.optJSONObject("privacy_popup_config");
                // Missing "use_privacy_popup" keeps the current value, false by default.
                if (privacyPopupConfig != null){
                    usePrivacyPopup = privacyPopupConfig.optBoolean("use_privacy_popup", usePrivacyPopup);
                }
            }

            // VApp配置
            JSONObject vappConfig = data.optJSONObject("vapp_config");
            if (vappConfig != null) {
                String clickUrl = vappConfig.optString("click_url");
                String icon = vappConfig.optString("icon");
                // Empty or missing values are skipped, so values set earlier in VAppUtils are not
                // overwritten with blanks.
                if (!TextUtils.isEmpty(clickUrl)) {
                    VAppUtils.setClickUrl(clickUrl);
                }
                if (!TextUtils.isEmpty(icon)) {
                    VAppUtils.setIcon(icon);
                }
            }

        } catch (Exception e) {
            // Also catches malformed JSON in the constructor, in which case statusCode keeps its
            // previous value (-1 on first use).
            Logger.error(TAG, "parseOption:"+ e.getMessage());
        }
    }

    /**
     * Keeps the parsed data object and the editing settings; toJson rebuilds only the editing
     * part.
     */
    public static class EditingConfig {
        public boolean useHuaweiEncoding = true;
        public String sharingTopic;

        /**
         * Starts as an empty object so readers get a non-null value before parse runs.
         */
        JSONObject rawJson = new JSONObject();

        String effectDownloadUrl;
        String effectChecksum;

        String bgmDownloadUrl;
        String bgmChecksum;

        void parse(JSONObject jsonObject) {
            // Stores the entire data object, not just "editing_config".
            rawJson = jsonObject;
            sharingTopic = jsonObject.optString("sharing_topic");

            JSONObject editingConfig = jsonObject.optJSONObject("editing_config");
            if (editingConfig != null){
                // Missing key means true; when "editing_config" is absent the field keeps its
                // current value.
                useHuaweiEncoding = editingConfig.optBoolean("use_huawei_encoding", true);
                JSONObject effect = editingConfig.optJSONObject("effect");
                if (effect != null) {
                    effectDownloadUrl = effect.optString("download_url");
                    effectChecksum = effect.optString("checksum");
                }
                JSONObject bgm = editingConfig.optJSONObject("bgm");
                if(bgm != null){
                    bgmDownloadUrl = bgm.optString("download_url");
                    bgmChecksum = bgm.optString("checksum");
                }
            }
        }

        /**
         * Rebuilds the same key layout that parse reads, without rawJson. org.json's put drops a
         * key whose value is null, so strings never parsed are absent from the result.
         */
        JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sharing_topic", sharingTopic);
                JSONObject editingConfig = new JSONObject();
                editingConfig.put("use_huawei_encoding",useHuaweiEncoding);

                JSONObject effect = new JSONObject();
                effect.put("download_url", effectDownloadUrl);
                effect.put("checksum", effectChecksum);

                JSONObject bgm = new JSONObject();
                bgm.put("download_url", bgmDownloadUrl);
                bgm.put("checksum", bgmChecksum);

                editingConfig.put("effect", effect);
                editingConfig.put("bgm", bgm);

                jsonObject.put("editing_config", editingConfig);
            } catch (JSONException e) {
                // ignore
            }
            // Errors from put are swallowed, so the object may be partly filled but is never null.
            return jsonObject;
        }

    }

    /**
     * Holds the splash ad settings plus the raw JSON they came from.
     */
    public static class SplashAdConfig {
        public enum AdGroup {
            A("A"),
            B1("B1"),
            B2("B2"),
            B3("B3");

            AdGroup(String a){}
        }

        private JSONObject rawConfig; // original json object

        // 分组：A、B1、B2、B3
        private String group;
        /**
         * Set to true only when the group is one of A, B1, B2 or B3.
         */
        private boolean inExperiment;

        private int enable;
        int frequency;

        void parse(JSONObject config) {
            try {
                rawConfig = config;
                group = config.optString("group");
                enable = config.optInt("enable");
                frequency = config.optInt("frequency");
                // optString returns an empty string for a missing group, which matches none of the
                // names.
                if ("A".equals(group) || "B1".equals(group) || "B2".equals(group) || "B3".equals(group)) {
                    inExperiment = true;
                }
            } catch (Exception e) {
                //pass
            }
        }

        /**
         * Returns an empty string when parse has never run.
         */
        String getConfigString() {
            return rawConfig != null ? rawConfig.toString() : "";
        }

        public boolean isInExperiment() {
            return inExperiment;
        }

        public AdGroup getAdGroup() {
            // Empty or unlisted groups map to A, so valueOf only sees one of the four enum names
            // and cannot throw. Example: group "C" returns A.
            if (TextUtils.isEmpty(group) || (!group.equals("A") && !group.equals("B1") && !group.equals("B2") && !group.equals("B3"))) {
                return AdGroup.A;
            }
            return AdGroup.valueOf(group);
        }
    }

    /**
     * One entry of the shared video list; it implements Parcelable so it can be written to and
     * read from a Parcel.
     */
    public static class VideoShareConfig implements Parcelable {
        public int videoId;
        public String videoUrl;
        public String coverImage;
        public int type;

        /**
         * Required by Parcelable to rebuild instances through the Parcel constructor.
         */
        public static final Creator<VideoShareConfig> CREATOR = new Creator<VideoShareConfig>() {
            @Override
            public VideoShareConfig createFromParcel(Parcel in) {
                return new VideoShareConfig(in);
            }

            @Override
            public VideoShareConfig[] newArray(int size) {
                return new VideoShareConfig[size];
            }
        };

        /**
         * Builds one entry per JSON object in the array; a null array gives an immutable empty
         * list, and elements that are not objects throw JSONException and are skipped. type is not
         * read here, so parsed entries keep 0.
         */
        static List<VideoShareConfig> parseList(JSONArray jsonArray) {
            if (jsonArray == null){
                return Collections.emptyList();
            }

            // Capacity is the array length, the most entries the loop can add.
            List<VideoShareConfig> list = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    VideoShareConfig obj = new VideoShareConfig();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    obj.videoId = jsonObject.optInt("video_id");
                    obj.videoUrl = jsonObject.optString("video_url");
                    obj.coverImage = jsonObject.optString("cover_image");
                    list.add(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return list;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * True only for the value 2.
         */
        public static boolean isSpecialType(int type) {
            return type == 2;
        }

        /**
         * Write order must match the read order in the Parcel constructor: id, url, cover, type.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(videoId);
            dest.writeString(videoUrl);
            dest.writeString(coverImage);
            dest.writeInt(type);
        }

        VideoShareConfig(Parcel in) {
            videoId = in.readInt();
            videoUrl = in.readString();
            coverImage = in.readString();
            type = in.readInt();
        }

        /**
         * Used by parseList, which sets the fields after construction.
         */
        public VideoShareConfig() {
        }
    }
}
