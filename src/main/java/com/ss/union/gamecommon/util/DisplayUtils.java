package com.ss.union.gamecommon.util;

import android.app.Activity;

public class DisplayUtils {

    /**
     * The keyboard height measured against the window, less the navigation bar that the
     * measurement includes; never negative.
     */
    public static int getBottomInset(Activity activity, int keyboardHeight) {
        int navigationBarHeight = 0;
        // The nav bar dimension is looked up by name; when it is absent, id is 0 and nothing is
        // taken off.
        int id = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navigationBarHeight = activity.getResources().getDimensionPixelSize(id);
        }
        // A keyboard of 900 px with a 126 px bar gives 774.
        return keyboardHeight > navigationBarHeight ? keyboardHeight - navigationBarHeight : 0;
    }
}
