package com.ss.union.gamecommon.floatUtil;

import android.view.View;

/**
 * The view of a floating window: its size, its content, where it sits, and adding it to the
 * screen and taking it off again.
 */
abstract class BaseFloatView {

    /**
     * FloatWindowController calls the three setters, in this order, before show().
     */
    public abstract void setSize(int width, int height);

    public abstract void setView(View view);

    public abstract void setPosition(int gravity, int x, int y);

    public abstract void show();

    public abstract void dismiss();
}
