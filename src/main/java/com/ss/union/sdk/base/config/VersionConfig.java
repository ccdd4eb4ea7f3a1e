package com.ss.union.sdk.base.config;

/**
 * Which login page the SDK shows: the new one, without the video-app login entry.
 */
public class VersionConfig {
    /**
     * A constant, so isNewVersion always returns true.
     */
    private static final boolean NEW_VERSION = true;

    public static boolean isNewVersion() {
        return NEW_VERSION;
    }
}
