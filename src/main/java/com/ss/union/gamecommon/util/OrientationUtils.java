package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.Window;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Fixes an activity's orientation and colours its status bar, remembering what it had so that
 * unlock and restore can put it back.
 */
public class OrientationUtils {
    /**
     * Weak keys let a destroyed activity drop out even if unlock or restore never ran.
     */
    private static final Map<Activity, Integer> savedOrientations = new WeakHashMap<>();
    private static final Map<Activity, Integer> savedStatusBarColors = new WeakHashMap<>();

    public static void lock(Activity activity) {
        lock(activity, -1);
    }

    /**
     * A negative orientation locks the one the screen has now.
     */
    public static void lock(Activity activity, int orientation) {
        // Only the first lock records the orientation, so repeated locks cannot overwrite it and
        // unlock returns to the value from before any lock.
        if (!savedOrientations.containsKey(activity)) {
            savedOrientations.put(activity, activity.getRequestedOrientation());
        }
        if (orientation < 0) {
            // Any value other than landscape, including undefined, locks portrait.
            orientation = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        activity.setRequestedOrientation(orientation);
    }

    public static void unlock(Activity activity) {
        // remove makes unlock one-shot. A second unlock, or an unlock with no lock before it, does
        // nothing.
        Integer orientation = savedOrientations.remove(activity);
        if (orientation != null) {
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * The portrait page has no title bar; call before the content is set.
     */
    public static void applyPortrait(Activity activity) {
        // Calling this after the content is set throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void setStatusBar(Activity activity, int color) {
        setStatusBar(activity, color, false);
    }

    /**
     * lightText keeps light status bar icons, for dark colours; otherwise the icons are dark.
     */
    public static void setStatusBar(Activity activity, int color, boolean lightText) {
        Window window = activity.getWindow();
        // Only the first call saves the colour, so restore returns to the colour from before any
        // setStatusBar.
        if (!savedStatusBarColors.containsKey(activity)) {
            // getStatusBarColor and setStatusBarColor need API 21, and the light-status-bar flag
            // needs API 23.
            savedStatusBarColors.put(activity, window.getStatusBarColor());
        }
        window.setStatusBarColor(color);
        View decor = window.getDecorView();
        // The other system UI flags are kept, and only the light-status-bar bit is toggled.
        int flags = decor.getSystemUiVisibility();
        if (lightText) {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void restore(Activity activity) {
        // Only the colour is restored. The light-icon flag stays as setStatusBar last left it.
        Integer color = savedStatusBarColors.remove(activity);
        if (color != null) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
