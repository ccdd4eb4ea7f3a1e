package com.ss.union.sdk.article.base.ui.statusbar;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Sets up an SDK page's WebView for its activity: web storage on, text at its own size, and
 * software drawing where the activity's window is not hardware accelerated.
 */
public class StatusBarHelper {
    /**
     * Held weakly, so the helper does not keep a finished activity alive.
     */
    private final WeakReference<Activity> activityRef;
    private boolean enabled;

    private StatusBarHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    public StatusBarHelper setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public void apply(WebView webView) {
        // Does nothing unless setEnabled(true) was called; enabled starts false.
        if (!enabled || webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setTextZoom(100);
        Activity activity = activityRef.get();
        // If the activity is gone, the layer type is left as it is.
        if (activity != null && (activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) == 0) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
