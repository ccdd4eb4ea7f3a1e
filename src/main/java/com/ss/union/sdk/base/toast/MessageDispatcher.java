/*
 * Process-wide singleton that shows short text messages as toasts with a custom layout, keeping at
 * most one of its own toasts visible. Calls from any thread end in displayToast on the main
 * thread, posted there through TaskDispatcher when needed. Each display cancels the previous toast
 * before creating the next one from a ToastBuilder.
 */
package com.ss.union.sdk.base.toast;

import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.SdkContext;

public class MessageDispatcher {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile MessageDispatcher instance;

    private MessageDispatcher() {
    }

    public static MessageDispatcher getInstance() {
        if (null == instance) {
            synchronized (MessageDispatcher.class) {
                if (null == instance) {
                    instance = new MessageDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * The last toast shown, cancelled before the next one; only displayToast and cancelToast touch
     * it, on the main thread.
     */
    private Toast toast;

    public void show(String text) {
        showToast(new ToastBuilder().setText(text));
    }

    public void showByKey(String text) {
        // The text is looked up as a string resource name; a null or empty result shows nothing.
        show(ResourceHelper.getInstance().getString(text));
    }

    public void showToast(final ToastBuilder builder) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            displayToast(builder);
        } else {
            TaskDispatcher.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    displayToast(builder);
                }
            });
        }
    }

    private void displayToast(ToastBuilder builder) {
        // A missing or empty text shows nothing, even when the builder carries its own view.
        if (null == builder || TextUtils.isEmpty(builder.text)) {
            return;
        }
        cancelToast();
        try {
            ensureView(builder);
            if (null == builder.view) {
                return;
            }
            toast = new Toast(SdkContext.getContext());
            toast.setView(builder.view);
            toast.setGravity(builder.gravity, builder.xOffset, builder.yOffset);
            toast.setDuration(builder.duration);
            toast.show();
        } catch (Throwable ignored) {
        }
    }

    private void ensureView(ToastBuilder builder) {
        // The text is put into the view only when the default layout is inflated here, and a view
        // supplied through setView is shown unchanged. The inflated view is stored on the builder,
        // so a reused builder keeps it.
        if (null == builder.view) {
            builder.view = View.inflate(SdkContext.getContext(), ResourceHelper.getInstance().getIdentifier("layout", "lg_common_toast"), null);
            TextView content = builder.view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_common_toast_content"));
            content.setText(builder.text);
        }
    }

    private void cancelToast() {
        try {
            if (null != toast) {
                toast.cancel();
            }
        } catch (Throwable ignored) {
        }
    }

    public static class ToastBuilder {
        /**
         * Defaults are centred, no offset and short duration; only the text and the view can be
         * changed.
         */
        private int gravity = Gravity.CENTER;
        private int xOffset = 0;
        private int yOffset = 0;
        private int duration = Toast.LENGTH_SHORT;
        private View view;
        private String text;

        public ToastBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public ToastBuilder setView(View view) {
            this.view = view;
            return this;
        }
    }

}
