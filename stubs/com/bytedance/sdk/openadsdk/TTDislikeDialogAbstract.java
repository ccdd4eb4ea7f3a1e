/*
 * Stand-in for the TT ad SDK (com.bytedance.sdk.openadsdk), which is not served: a dislike dialog of the game's own,
 * shown in place of the SDK's list of reasons.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;

public abstract class TTDislikeDialogAbstract extends Dialog {
    public TTDislikeDialogAbstract(Context context) {
        super(context);
    }
}
