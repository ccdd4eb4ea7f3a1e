/*
 * Finds the Activity behind a Context and sets its orientation, ignoring a null activity.
 */
package com.ss.union.gamecommon.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtil {

    /**
     * Unwraps context wrappers down to the Activity; null when there is none.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            // A theme wrapper around an Activity is unwrapped once; an application context unwraps
            // to a base that is not a wrapper, which ends in null.
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void setOrientation(Activity activity, int orientation) {
        if (activity != null) {
            activity.setRequestedOrientation(orientation);
        }
    }
}
