/*
 * Static helpers for the soft keyboard: the Activity, Dialog and Context overloads narrow down to
 * a window or view, hiding goes through that view's window token, and the showing test compares
 * the window's visible frame with the root view's height.
 */
package com.ss.union.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard, and tells whether it is showing: it is when it covers more
 * than a quarter of the window.
 */
public class KeyboardUtils {

    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            hideKeyboard(((Activity) context).getWindow());
        }
    }

    public static void hideKeyboard(Dialog dialog) {
        if (dialog != null) {
            hideKeyboard(dialog.getWindow());
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isSoftShowing(Activity activity) {
        return activity != null && isSoftShowing(activity.getWindow());
    }

    public static boolean isSoftShowing(Dialog dialog) {
        return dialog != null && isSoftShowing(dialog.getWindow());
    }

    private static void hideKeyboard(Window window) {
        if (window == null) {
            return;
        }
        View focus = window.getCurrentFocus();
        // Without a focused view the decor view's window token is used, which belongs to the same
        // window.
        hideKeyboard(window.getContext(), focus != null ? focus : window.getDecorView());
    }

    private static boolean isSoftShowing(Window window) {
        if (window == null) {
            return false;
        }
        View decorView = window.getDecorView();
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int height = decorView.getRootView().getHeight();
        // The keyboard counts as showing when the gap below the visible frame exceeds a quarter of
        // the root height: a 2000px root with the frame ending at 1200 leaves 800 > 500, so true,
        // while a 100px bottom strip gives false.
        return height - visible.bottom > height / 4;
    }
}
