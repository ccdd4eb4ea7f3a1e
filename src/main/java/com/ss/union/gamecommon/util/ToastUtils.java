/*
 * Drops a toast when the context is null or the text is empty; otherwise it builds the toast on
 * the application context and shows it at once on the main thread, or posts it there from any
 * other thread. Also tints a TextView's compound drawables and widens a view's hit area.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts, shown on the main thread whichever thread asks, and small view helpers.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        showToast(context, text, -1);
    }

    public static void show(Context context, int textId) {
        // Resolves the string id first; an empty string then ends in showToast's early return.
        show(context, context.getString(textId));
    }

    /**
     * A negative gravity keeps the platform's position.
     */
    public static void showToast(final Context context, final String text, final int gravity) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Runnable showTask = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to the context passed
                // in.
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                if (gravity >= 0) {
                    // Both offsets are 0, so the toast sits exactly where the gravity places it.
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showTask.run();
        } else {
            new Handler(Looper.getMainLooper()).post(showTask);
        }
    }

    /**
     * Tints the compound drawables of the view with the given colour resource.
     */
    public static void tintDrawable(TextView view, int colorId) {
        ColorStateList tint = view.getResources().getColorStateList(colorId);
        for (Drawable drawable : view.getCompoundDrawables()) {
            if (drawable != null) {
                // mutate gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource.
                drawable.mutate().setTintList(tint);
            }
        }
    }

    /**
     * Widens the view's touch area by the given dp on each side, through its parent.
     */
    public static void expandTouchArea(final View view, final int dp) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posting to the parent makes the hit rect be read after layout, when the view's bounds
        // are set.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int extra = DensityUtils.dp2px(view.getContext(), dp);
                // A negative inset grows the rect on every side; an extra of 16 px turns a 40x40
                // hit rect into 72x72.
                bounds.inset(-extra, -extra);
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }
}
