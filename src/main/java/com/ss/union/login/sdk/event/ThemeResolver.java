package com.ss.union.login.sdk.event;

import android.content.res.Resources;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.SdkContext;

/**
 * Picks the night variant of a resource: the resource of the same type named with "_night"
 * appended, where the app has one.
 */
public final class ThemeResolver {

    private ThemeResolver() {
    }

    public static int resolve(int resId, boolean night) {
        // Resource id 0 is returned as is, without any lookup.
        if (!night || resId == 0) {
            return resId;
        }
        Resources resources = SdkContext.getContext().getResources();
        // For example, drawable "lg_bg" looks up drawable "lg_bg_night". A result of 0 keeps the
        // day id.
        int nightId = ResourceHelper.getInstance().getIdentifier(resources.getResourceTypeName(resId),
                resources.getResourceEntryName(resId) + "_night");
        return nightId != 0 ? nightId : resId;
    }
}
