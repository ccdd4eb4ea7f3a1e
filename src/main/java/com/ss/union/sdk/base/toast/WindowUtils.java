/*
 * Changes the status bar and window flags of the window behind a MainDialog. It can make the
 * status bar transparent with content drawn beneath it, colour it, or switch its icons between
 * dark and light, and it can clear those layout changes again. Each MainDialog method finds the
 * window through getWindow and returns without doing anything when the dialog, its inner Dialog or
 * the window is missing, or when the API level is too low. resetStatusBar clears the layout flags
 * that setTransparentStatusBar and setStatusBarLightMode add, but it leaves the status bar colour
 * as it is. applyDialogWindow works on its own and copies the fullscreen flag from a fragment's
 * activity to that fragment's dialog.
 */
package com.ss.union.sdk.base.toast;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ss.union.sdk.base.dialog.MainDialog;

/**
 * Status bar and window settings of the SDK's dialogs. Below API 21 (23 for the light mode) the
 * status bar is left as the system draws it.
 */
public class WindowUtils {

    public static void setTransparentStatusBar(MainDialog dialog) {
        Window window = getWindow(dialog);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so without this flag the transparent colour below would be ignored.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // The new bits are ORed into the current visibility so other flags stay set.
        // LAYOUT_FULLSCREEN lets content lay out under the status bar, and LAYOUT_STABLE keeps the
        // insets steady as bars show or hide.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void setStatusBarColor(MainDialog dialog, String color) {
        Window window = getWindow(dialog);
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot parse, and nothing here catches that.
            window.setStatusBarColor(Color.parseColor(color));
        }
    }

    /**
     * Light mode draws dark status bar icons, for a light status bar colour.
     */
    public static void setStatusBarLightMode(MainDialog dialog, boolean light) {
        Window window = getWindow(dialog);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // Only the light-status-bar bit is cleared; every other visibility flag keeps its
            // value.
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static void resetStatusBar(MainDialog dialog) {
        Window window = getWindow(dialog);
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = window.getDecorView();
        // The mask removes the three bits that the transparent and light-mode methods can set and
        // leaves all other visibility bits unchanged.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR));
        window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    }

    /**
     * A dialog window over a full-screen game keeps the status bar hidden as the game does.
     */
    public static void applyDialogWindow(DialogFragment fragment) {
        Dialog dialog = fragment.getDialog();
        Activity activity = fragment.getActivity();
        if (dialog == null || dialog.getWindow() == null || activity == null) {
            return;
        }
        int fullScreen = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // When the host activity's window has FLAG_FULLSCREEN set, for example a full-screen game,
        // the AND gives a nonzero value and the dialog gets the same flag. Otherwise the dialog's
        // flags are left as they are.
        if ((activity.getWindow().getAttributes().flags & fullScreen) != 0) {
            dialog.getWindow().addFlags(fullScreen);
        }
    }

    /**
     * Returns null when the MainDialog or its inner Dialog is absent, so callers need only one
     * null check.
     */
    private static Window getWindow(MainDialog dialog) {
        if (dialog == null || dialog.getDialog() == null) {
            return null;
        }
        return dialog.getDialog().getWindow();
    }
}
