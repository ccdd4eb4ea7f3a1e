/*
 * Stand-in for the download library's UI factory: toasts and alert dialogs.
 */
package com.ss.android.c.a.c;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;

public interface i {
    void showToastWithDuration(int type, Context context, com.ss.android.c.a.d.c downloadModel, String msg,
                               Drawable drawable, int duration);

    Dialog showAlertDialog(com.ss.android.c.a.e.a_2 builder);
}
