/*
 * Share request data: the activity to share from, the file paths, the media type (VIDEO unless
 * changed) and optional mini-app info; each Type carries its lowercase name string.
 */
package com.ss.union.sdk.videoshare.dto;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;

import java.util.ArrayList;

public class LGDouYinShareDTO {
    public Activity activity;
    public ArrayList<String> pathList = new ArrayList<>();
    public Type type = Type.VIDEO;
    public MicroAppInfo dyMicroAppInfo;

    public enum Type {
        VIDEO("video"),
        IMAGE("image");

        private final String name;

        Type(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
