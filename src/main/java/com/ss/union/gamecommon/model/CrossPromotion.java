/*
 * Turns the server's promotion list into CrossPromotion objects and hands the whole batch to
 * VideoDownloadThread to fetch their videos. parse fills each object through CrossPromotionBuilder
 * from the reply's fields. The download state, video file and show count are not in the reply, so
 * they keep their defaults (status 0, videoDownload false, videoPath null, showCount 0) until set
 * elsewhere. After parse the objects are read through the getters, and setStatus is the one setter
 * on the object itself.
 */
package com.ss.union.gamecommon.model;

import com.ss.union.gamecommon.network.VideoDownloadThread;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A game promoted in the floating video window. status is the download state kept for it: 1
 * started, 3 finished.
 */
public class CrossPromotion {
    /**
     * Taken from rec_id, the one field parse requires.
     */
    private int id;
    private String appId;
    private String downloadUrl;
    private String videoUrl;
    private String packageName;
    private String title;
    private String appName;
    /**
     * Left at 0 by parse and the one field that changes later, through setStatus; nothing here
     * checks the value against the states the class comment lists.
     */
    private int status;
    /**
     * videoDownload, videoPath and showCount are never set by parse; they only get values through
     * the builder's matching setters.
     */
    private boolean videoDownload;
    private String videoPath;
    private int gameId;
    private int showCount;
    private String themeColor;
    private String buttonText;
    private String textColor;
    private int downloadType;

    /**
     * Reads the promotions of the server's reply, an array "data" of objects named like the
     * columns they are kept in, and starts fetching their videos. A reply without promotions
     * changes nothing.
     */
    public static void parse(String body) {
        try {
            // optJSONArray gives null when data is missing or not an array, so both cases end at
            // the return below; a body that is not JSON at all throws and lands in the catch.
            JSONArray data = new JSONObject(body).optJSONArray("data");
            if (data == null || data.length() == 0) {
                return;
            }
            List<CrossPromotion> promotions = new ArrayList<>();
            // getInt on rec_id throws when the field is absent or not a number, which abandons the
            // whole reply: the list built so far is dropped and no download starts. The opt
            // readers instead give "" or 0 for a missing field.
            for (int i = 0; i < data.length(); i++) {
                JSONObject json = data.getJSONObject(i);
                CrossPromotion promotion = new CrossPromotionBuilder()
                        .setId(json.getInt("rec_id"))
                        .setAppId(json.optString("app_id"))
                        .setDownloadUrl(json.optString("download_url"))
                        .setVideoUrl(json.optString("video_url"))
                        .setPackageName(json.optString("pkg_name"))
                        .setTitle(json.optString("title"))
                        .setAppName(json.optString("game_name"))
                        .setGameId(json.optInt("game_id"))
                        .setThemeColor(json.optString("btn_background_color"))
                        .setButtonText(json.optString("btn_text"))
                        .setTextColor(json.optString("btn_text_color"))
                        .setDownloadType(json.optInt("download_type"))
                        .build();
                promotions.add(promotion);
            }
            // The batch is started only after every entry has parsed.
            VideoDownloadThread.startDownload(promotions);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getAppId() {
        return appId;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTitle() {
        return title;
    }

    public String getAppName() {
        return appName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isVideoDownload() {
        return videoDownload;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public int getGameId() {
        return gameId;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getDownloadType() {
        return downloadType;
    }

    /**
     * Writes straight into one CrossPromotion, and build returns that same instance rather than a
     * copy, so a setter called after build changes the promotion already returned and a second
     * build yields the same object.
     */
    public static class CrossPromotionBuilder {
        private final CrossPromotion promotion = new CrossPromotion();

        public CrossPromotionBuilder setId(int id) {
            promotion.id = id;
            return this;
        }

        public CrossPromotionBuilder setAppId(String appId) {
            promotion.appId = appId;
            return this;
        }

        public CrossPromotionBuilder setDownloadUrl(String downloadUrl) {
            promotion.downloadUrl = downloadUrl;
            return this;
        }

        public CrossPromotionBuilder setVideoUrl(String videoUrl) {
            promotion.videoUrl = videoUrl;
            return this;
        }

        public CrossPromotionBuilder setPackageName(String packageName) {
            promotion.packageName = packageName;
            return this;
        }

        public CrossPromotionBuilder setTitle(String title) {
            promotion.title = title;
            return this;
        }

        public CrossPromotionBuilder setAppName(String appName) {
            promotion.appName = appName;
            return this;
        }

        public CrossPromotionBuilder setStatus(int status) {
            promotion.status = status;
            return this;
        }

        public CrossPromotionBuilder setVideoDownload(boolean videoDownload) {
            promotion.videoDownload = videoDownload;
            return this;
        }

        public CrossPromotionBuilder setVideoPath(String videoPath) {
            promotion.videoPath = videoPath;
            return this;
        }

        public CrossPromotionBuilder setGameId(int gameId) {
            promotion.gameId = gameId;
            return this;
        }

        public CrossPromotionBuilder setShowCount(int showCount) {
            promotion.showCount = showCount;
            return this;
        }

        public CrossPromotionBuilder setThemeColor(String themeColor) {
            promotion.themeColor = themeColor;
            return this;
        }

        public CrossPromotionBuilder setButtonText(String buttonText) {
            promotion.buttonText = buttonText;
            return this;
        }

        public CrossPromotionBuilder setTextColor(String textColor) {
            promotion.textColor = textColor;
            return this;
        }

        public CrossPromotionBuilder setDownloadType(int downloadType) {
            promotion.downloadType = downloadType;
            return this;
        }

        public CrossPromotion build() {
            return promotion;
        }
    }
}
