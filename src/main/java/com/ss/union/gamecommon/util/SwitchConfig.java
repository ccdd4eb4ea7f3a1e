package com.ss.union.gamecommon.util;

/**
 * The analytics switch: while enabled, the event header leaves out the app's signature hash.
 * Nothing enables it in this build.
 */
public class SwitchConfig {
    private static final SwitchConfig INSTANCE = new SwitchConfig();
    /**
     * The field starts false and this class only reads it. volatile makes a write on one thread
     * visible to readers on others.
     */
    private volatile boolean enabled;

    public static SwitchConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
