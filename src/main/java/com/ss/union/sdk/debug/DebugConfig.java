package com.ss.union.sdk.debug;

/**
 * Whether the SDK runs in debug mode; DebugSwitch sets it from the game's config once the SDK is
 * up.
 */
public class DebugConfig {
    /**
     * Read on every DebugLog call, so a change takes effect at once.
     */
    public static boolean isDebug = false;
}
