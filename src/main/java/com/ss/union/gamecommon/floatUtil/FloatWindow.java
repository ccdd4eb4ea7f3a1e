/*
 * Keeps a static map from tag to float window and builds the cross-promotion video window under
 * the default tag. create reads the stored promotion, inflates the layout, sets a video frame as
 * placeholder, configures the player and picks a position, then registers a window through
 * FloatWindowBuilder and shows it. Only one window per tag can exist: create returns early when a
 * default window is present, and the builder throws on a duplicate tag. dismissDefault removes it
 * through destroy.
 */
package com.ss.union.gamecommon.floatUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.common.imagezoom.drawable.BitmapBackgroundDrawable;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.views.GVideoPlayLayoutTextureView;

import java.util.HashMap;
import java.util.Map;

public class FloatWindow {


    /**
     * Created on the first builder show, so getWindow returns null for any tag until then.
     */
    private static Map<String, AbstractFloatWindow> windows;

    public static AbstractFloatWindow getDefault() {
        return getWindow("default_float_window_tag");
    }

    public static AbstractFloatWindow getWindow(String tag) {
        return windows == null ? null : windows.get(tag);
    }

    public static FloatWindowBuilder builder(Activity activity) {
        return new FloatWindowBuilder(activity);
    }

    /**
     * Safe to call when no window exists; destroy then returns quietly.
     */
    static public void dismissDefault() {
        destroy("default_float_window_tag");
    }


    // Takes a frame of the local video as a placeholder background; null if it can't be read
    private static Bitmap getVideoThumbnail(String videoPath) {
        // With no time argument, getFrameAtTime returns a frame the retriever picks on its own; a
        // bad path makes setDataSource throw, which is caught here, and the method returns null.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                // Release runs in finally so the retriever is freed whether or not a frame was
                // read.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    public static void create(Activity activity, int x, int y) {
        // Returns at once when a default window already exists, so repeated calls show one window
        // only.
        if (FloatWindow.getDefault() != null) {
            return;
        }
        Context context = activity.getApplicationContext();
        CrossPromotion crossPromotion = CrossPromotionStore.getInstance(context).getCrossPromotion();
        if (crossPromotion == null) {
            DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "create() crossPromotion size == 0");
            return;
        }

        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(ResourceHelper.getInstance().getIdentifier("layout",
                "lg_float_view_inner_layout"), null);
        GVideoPlayLayoutTextureView videoPlayerView = (GVideoPlayLayoutTextureView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_layout"));

        String filePath = crossPromotion.getVideoPath();
        Bitmap bitmap = null;
        try {
            bitmap = getVideoThumbnail(filePath);
        } catch (Exception e) {
            DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "getVideoThumbnail() fail !" + Log.getStackTraceString(e));
        }
        // A missing thumbnail only shows a toast and creation continues; a failed video config
        // below stops it before anything is registered.
        if (bitmap != null) {
            videoPlayerView.setBackground(new BitmapBackgroundDrawable(bitmap));
        } else {
            DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "getVideoThumbnail() return null ");
            ToastUtils.show(activity.getApplicationContext(), "推广素材未正确获取,请重试");
        }
        boolean configSuc = videoPlayerView.config(filePath);
        if (!configSuc) {
            DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "create() video_local_path error!");
            return;
        }

        // Out-of-range coordinates fall back to fixed fractions of the screen: on a 1080-wide
        // screen an x of 0 or 1200 becomes 864, and on a 1920-high screen a bad y becomes 576.
        if (x <= 0 || x >= ScreenUtils.getScreenWidth(context)) {
            x = (int) (ScreenUtils.getScreenWidth(context) * 0.8f);
        }
        if (y <= 0 || y >= ScreenUtils.getScreenHeight(context)) {
            y = (int) (ScreenUtils.getScreenHeight(context) * 0.3f);
        }

        // Builder show only registers the window under the default tag, and the following
        // getDefault().show() then displays that registered window.
        builder(activity).setView(view).setCrossPromotion(crossPromotion).setX(x).setY(y).show();
        FloatWindow.getDefault().show();

        DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "show ,x:" + x + ",y:" + y);
        // The show count is written as the promotion's current count plus one.
        DebugLog.log("FloatWindow", "fun_cross_promotion 交叉推广", "updateShowCount() the result of update operation is "
                + CrossPromotionStore.getInstance(context).updateShowCount(crossPromotion.getId(), crossPromotion.getShowCount() + 1));

        Log.e("FloatWindow", "create: Thread ---" + Thread.currentThread().getName());
        EventLogger.logEventMap("cross_promotion", "window_init", null);
        Log.e("FloatWindow", "create: Thread ---" + Thread.currentThread().getName());
    }

    /**
     * A failed dismiss is swallowed, and the hidden event is still logged. The tag is then left in
     * the map, so the next create returns early.
     */
    private static void destroy(String tag) {
        DebugLog.log("LightGameLog", "fun_cross_promotion 交叉推广", "destroy()");
        try {
            if (windows == null || !windows.containsKey(tag)) {
                return;
            }
            AbstractFloatWindow floatView = windows.get(tag);
            floatView.dismiss();
            windows.remove(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.logEventMap("cross_promotion", "window_hidden", null);
    }


    public static class FloatWindowBuilder {
        /**
         * The width, height and gravity defaults are never changed by the setters shown, so every
         * window gets wrap-content size anchored at the top-start corner.
         */
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int gravity = Gravity.TOP | Gravity.START;
        int x;
        int y;
        Activity activity;
        View view;
        CrossPromotion crossPromotion;
        private String tag = "default_float_window_tag";
        private int layoutId;

        FloatWindowBuilder(Activity activity) {
            this.activity = activity;
        }

        public FloatWindowBuilder setView(View view) {
            this.view = view;
            return this;
        }

        FloatWindowBuilder setCrossPromotion(CrossPromotion crossPromotion) {
            this.crossPromotion = crossPromotion;
            return this;
        }

        public FloatWindowBuilder setX(int x) {
            this.x = x;
            return this;
        }

        public FloatWindowBuilder setY(int y) {
            this.y = y;
            return this;
        }

        public void show() {
            // Checks run in order: null promotion, duplicate tag, then no view and no layout id;
            // each throws IllegalArgumentException before anything is put in the map.
            if (crossPromotion == null) {
                throw new IllegalArgumentException("crossPromotion should not be null");
            }
            if (windows == null) {
                windows = new HashMap<>();
            }
            if (windows.containsKey(this.tag)) {
                throw new IllegalArgumentException("FloatWindow of this tag has been added, Please set a new tag for the new FloatWindow");
            } else if (view == null && layoutId == 0) {
                throw new IllegalArgumentException("View has not been set!");
            }
            // A layout id is inflated only when no view was supplied; create always supplies one.
            if (view == null) {
                view = ScreenUtils.inflateView(activity, layoutId);
            }

            FloatWindowController windowController = new FloatWindowController(this);

            // The controller is registered as soon as it is built, so the tag counts as taken from
            // here on.
            windows.put(this.tag, windowController);
        }

    }
}
