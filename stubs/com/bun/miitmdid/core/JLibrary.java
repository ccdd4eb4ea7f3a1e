/*
 * Stand-in for the device-id library com.bun.miitmdid (MSA), which is not served. Its entry only loads the native
 * library on a device; there is none here, so it has nothing to load.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
