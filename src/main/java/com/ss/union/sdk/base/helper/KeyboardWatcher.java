package com.ss.union.sdk.base.helper;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Tells when the soft keyboard shows or hides over a window, judged from the part of the window
 * left visible: a cover of more than a quarter of its height counts as the keyboard.
 */
public class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final Callback callback;
    private int keyboardHeight = 0;

    private KeyboardWatcher(View decorView, Callback callback) {
        this.decorView = decorView;
        this.callback = callback;
    }

    public static KeyboardWatcher watch(Window window, Callback callback) {
        KeyboardWatcher watcher = new KeyboardWatcher(window.getDecorView(), callback);
        watcher.decorView.getViewTreeObserver().addOnGlobalLayoutListener(watcher);
        return watcher;
    }

    public void stop() {
        // The watcher stays registered with the view tree until stop is called.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        decorView.getWindowVisibleDisplayFrame(visible);
        int height = decorView.getRootView().getHeight();
        // Example: root height 2000 and visible bottom 1200 give covered 800, which is more than
        // 500, so this counts as a show of 800. A visible bottom of 1900 gives 100, so it counts
        // as hidden.
        int covered = height - visible.bottom;
        if (covered > height / 4) {
            // A show is reported again only when the height changes, not on every layout pass.
            if (keyboardHeight != covered) {
                keyboardHeight = covered;
                callback.onKeyboardShow(covered);
            }
        } else if (keyboardHeight != 0) {
            int lastHeight = keyboardHeight;
            keyboardHeight = 0;
            callback.onKeyboardHide(lastHeight);
        }
    }

    public interface Callback {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide(int lastKeyboardHeight);
    }
}
