/*
 * Stand-in for the download library's alert dialog description, handed to the UI factory.
 */
package com.ss.android.c.a.e;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;

public class a_2 {
    public Context a;
    /** title */
    public String b;
    /** message */
    public String c;
    /** positive button text */
    public String d;
    /** negative button text */
    public String e;
    /** whether a touch outside cancels the dialog */
    public boolean f;
    /** icon */
    public Drawable g;
    /** button and cancel callbacks */
    public b h;
    /** custom view that replaces title, message and buttons */
    public View i;

    public interface b {
        void a(DialogInterface dialog);

        void b(DialogInterface dialog);

        void c(DialogInterface dialog);
    }
}
