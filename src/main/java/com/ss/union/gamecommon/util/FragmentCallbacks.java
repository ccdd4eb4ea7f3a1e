package com.ss.union.gamecommon.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.List;

public class FragmentCallbacks {

    /**
     * A page that may take the back key for itself.
     */
    public interface BackPressListener {
        /**
         * True when the page has handled the back key, so the activity must not.
         */
        boolean onBackPressed();
    }

    /**
     * Offers the back key to the activity's visible pages, topmost first; true when one took it.
     */
    public static boolean handleBackPressed(FragmentActivity activity) {
        // A null list is treated as no pages, so the activity handles the key.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return false;
        }
        // Walks from the end because later-added fragments sit on top. The first page that takes
        // the key ends the walk, so pages below it are never asked.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            // Hidden pages are skipped even when they listen, so a page behind another cannot take
            // the key.
            if (fragment instanceof BackPressListener && fragment.isVisible()
                    && ((BackPressListener) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
