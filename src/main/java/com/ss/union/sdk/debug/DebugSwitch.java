/*
 * Sets the shared debug flag, which DebugLog reads on every log call.
 */
package com.ss.union.sdk.debug;

public class DebugSwitch {

    public static void setEnabled(boolean enabled) {
        DebugConfig.isDebug = enabled;
    }
}
