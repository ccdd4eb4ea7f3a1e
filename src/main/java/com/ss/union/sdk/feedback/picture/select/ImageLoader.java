/*
 * Holds static helpers for the feedback image flow. They cover two app-specific external folders,
 * lgImage for copied originals and lgCompress for compressed output; a wrapper that runs
 * ImageCompressor with a size threshold and a GIF filter; and Glide requests that share one
 * placeholder drawable for both the loading and the error state. clearCache deletes both folders
 * on a background thread.
 */
package com.ss.union.sdk.feedback.picture.select;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ss.union.gamecommon.compress.CompressFilter;
import com.ss.union.gamecommon.compress.CompressListener;
import com.ss.union.gamecommon.compress.ImageCompressor;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.glide.Glide;
import com.ss.union.glide.RequestBuilder;
import com.ss.union.sdk.base.SdkContext;

import java.io.File;

public class ImageLoader {

    /**
     * getExternalFilesDir returns null when shared storage is not available; createImageFile and
     * compressImage check for that before they use the folder.
     */
    public static File getImageDir(Context context) {
        return context.getExternalFilesDir("lgImage");
    }

    /**
     * Looked up from resources the first time any loader method is used, then cached. Concurrent
     * first calls may each do the lookup and store a result.
     */
    private static volatile Integer placeholderResId;

    public static File getCompressDir(Context context) {
        return context.getExternalFilesDir("lgCompress");
    }

    /**
     * Runs on a new thread. Any exception ends the cleanup silently, so a partial delete is not
     * reported.
     */
    public static void clearCache() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    deleteRecursively(getImageDir(SdkContext.getContext()));
                    deleteRecursively(getCompressDir(SdkContext.getContext()));
                } catch (Exception e) {
                }
            }
        });
        thread.start();
    }

    /**
     * Children are deleted before their folder, because File.delete fails on a non-empty
     * directory. Results of delete are ignored.
     */
    private static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    deleteRecursively(files[i]);
                }
            }
        }
        file.delete();
    }

    /**
     * Uses a threshold of 1024, which compressImage passes on as maxSizeKB.
     */
    public static void compressImage(Activity activity, File inputFile, CompressListener callback) {
        compressImage(activity, inputFile, 1024, callback);
    }

    public static void compressImage(Activity activity, File inputFile, int maxSizeKB, CompressListener callback) {
        File outputDir = getCompressDir(activity);
        // Without external storage there is no folder, and the listener hears the error.
        if (outputDir == null) {
            if (callback != null) {
                callback.onError(new IllegalStateException("external storage unavailable"));
            }
            return;
        }
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // The filter turns away empty paths and paths ending in lowercase ".gif". endsWith is
        // case-sensitive, so a path ending ".GIF" still passes the filter.
        ImageCompressor.with(activity)
                .load(inputFile)
                .setFilter(new CompressFilter() {
                    @Override
                    public boolean accept(String path) {
                        // GIF files are left uncompressed
                        return !TextUtils.isEmpty(path) && !path.endsWith(".gif");
                    }
                })
                .setTargetDir(outputDir.getAbsolutePath())
                .setListener(new CompressListener() {
                    @Override
                    public void onStart() {
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        if (callback != null) {
                            callback.onSuccess(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                })
                .setSizeThreshold(maxSizeKB)
                .start();
    }

    /**
     * Loads the path straight into the view. The two builders below return the request instead, so
     * CompressLoader can add a thumbnail and a listener before calling into().
     */
    public static void loadImage(ImageView imageView, String imagePath) {
        if (placeholderResId == null) {
            placeholderResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_feedback_placeholder");
        }
        Glide.with(imageView.getContext())
                .load(imagePath)
                .placeholder(placeholderResId.intValue())
                .error(placeholderResId.intValue())
                .i()
                .into(imageView);
    }

    public static RequestBuilder<Drawable> buildImageRequest(ImageView imageView, String imagePath) {
        if (placeholderResId == null) {
            placeholderResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_feedback_placeholder");
        }
        return Glide.with(imageView)
                .load(imagePath)
                .placeholder(placeholderResId.intValue())
                .error(placeholderResId.intValue())
                .i();
    }

    public static RequestBuilder<Drawable> buildUriRequest(ImageView imageView, Uri uri) {
        if (placeholderResId == null) {
            placeholderResId = ResourceHelper.getInstance().getIdentifier("drawable", "lg_feedback_placeholder");
        }
        return Glide.with(imageView)
                .load(uri)
                .placeholder(placeholderResId.intValue())
                .error(placeholderResId.intValue())
                .i();
    }
}
