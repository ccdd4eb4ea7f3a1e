/*
 * Treats a path as a video file when it ends in one of a fixed list of extensions, ignoring case;
 * "clip.MP4" matches and "clip.mp4.txt" does not.
 */
package com.ss.union.gamecommon.util;

import java.util.Locale;

public class VideoUtils {
    private static final String[] VIDEO_EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi", ".m4v"};

    public static boolean isVideoFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        // Locale.ROOT keeps the lowering independent of the device language.
        String lower = path.toLowerCase(Locale.ROOT);
        for (String extension : VIDEO_EXTENSIONS) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }
}
