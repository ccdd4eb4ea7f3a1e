/*
 * Static helpers for media files and the device: MediaMetadataRetriever reads a video's duration
 * or a cover frame, a fixed cache directory names promotional video files, and the CPU and RAM
 * readers report device capability. Each retriever-based method releases its retriever in finally
 * and returns a default object instead of throwing.
 */
package com.ss.union.sdk.videoshare.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 视频文件的信息与缓存：时长、封面帧，推广视频的本地缓存文件，以及录屏参考的设备性能
 */
public class VideoCache {
    public Bitmap thumbnail;

    public static class VideoInfo {
        public long durationMs;
    }

    /**
     * 读取视频时长（毫秒），读不到时为 0
     */
    public static VideoInfo getVideoInfo(String path) {
        VideoInfo info = new VideoInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A non-numeric value throws NumberFormatException, which the catch absorbs, so
                // durationMs keeps its initial 0.
                info.durationMs = Long.parseLong(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
        return info;
    }

    /**
     * 取视频第一帧作为封面，取不到时 thumbnail 为 null
     */
    public static VideoCache from(String path) {
        VideoCache cache = new VideoCache();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            cache.thumbnail = retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(retriever);
        }
        return cache;
    }

    /**
     * Catching here keeps a failing release from escaping the finally blocks and discarding the
     * result already built.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 推广视频的本地缓存文件，按推荐 id 命名；无可用目录时返回 null
     */
    public static File getVideoFile(Context context, String url, int recId) {
        // External cache is preferred; the internal cache is used when external storage is
        // unavailable and getExternalCacheDir returns null.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        File dir = new File(root, "lg_video");
        // An existing directory is reused; if it cannot be created the method returns null, so
        // callers must check.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // url plays no part in the name, so recId 42 always maps to lg_video/42.mp4 whatever its
        // url.
        return new File(dir, recId + ".mp4");
    }

    /**
     * CPU 最高频率（kHz），读不到时为 0
     */
    public static int getCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            // readLine returns null on an empty file, making trim throw; that, a missing file and
            // non-numeric text all end in the catch and return 0.
            return Integer.parseInt(reader.readLine().trim());
        } catch (Exception e) {
            return 0;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static long getRamBytes(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Total physical memory in bytes, not the amount currently free.
        return memoryInfo.totalMem;
    }
}
