package com.ss.union.gamecommon.floatUtil;

/**
 * A floating window that FloatWindow keeps under a tag.
 */
public abstract class AbstractFloatWindow {

    /**
     * Puts the window on screen; dismiss() takes it off again.
     */
    public abstract void show();

    public abstract void dismiss();
}
