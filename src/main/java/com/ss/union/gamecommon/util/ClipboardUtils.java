/*
 * Copies text to the system clipboard. A static initializer picks one helper: the ClipData API on
 * Honeycomb and later, or the older android.text clipboard before that. The public copyText
 * forwards every call to that helper.
 */
package com.ss.union.gamecommon.util;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardUtils {

    static ClipboardHelper helper;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            helper = new ModernClipboardHelper();
        } else {
            helper = new LegacyClipboardHelper();
        }
    }

    interface ClipboardHelper {
        public void copyText(Context context, CharSequence label, CharSequence text);
    }

    static class LegacyClipboardHelper implements ClipboardHelper {
        @Override
        public void copyText(Context context, CharSequence label, CharSequence text) {
            // The legacy clipboard stores plain text only, so the label is not used on this path.
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    static class ModernClipboardHelper implements ClipboardHelper {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void copyText(Context context, CharSequence label, CharSequence text) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // newPlainText attaches the label to the clip, and setPrimaryClip replaces whatever
            // the clipboard held.
            clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }

    public static void copyText(Context context, CharSequence label, CharSequence text) {
        // Any null argument makes the call a no-op, and any Throwable from the helper is
        // swallowed, so a failed copy is silent to the caller.
        if (context == null || label == null || text == null) return;
        try {
            helper.copyText(context, label, text);
        } catch (Throwable e) {
        }
    }
}
