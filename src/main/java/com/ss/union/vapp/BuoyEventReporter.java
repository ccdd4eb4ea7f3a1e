/*
 * Static one-line reporters, each sending a single fixed event to EventLogger with the constant
 * pair Light_GAME and float_ball plus an action name. The action name tells which float-ball
 * control was used: closing the ball, tapping it, the ad voucher state or use entries, or the V
 * app icon.
 */
package com.ss.union.vapp;

import com.ss.union.login.sdk.event.EventLogger;

/**
 * Reports what the user does with the float ball, as Light_GAME/float_ball events.
 */
public class BuoyEventReporter {

    public static void reportBallClosed() {
        EventLogger.logEvent("Light_GAME", "float_ball", "ball_closed");
    }

    public static void reportBallClick() {
        EventLogger.logEvent("Light_GAME", "float_ball", "ball_click");
    }

    public static void reportAdVolumeStateClick() {
        EventLogger.logEvent("Light_GAME", "float_ball", "ad_volume_state_click");
    }

    public static void reportAdVolumeUseClick() {
        EventLogger.logEvent("Light_GAME", "float_ball", "ad_volume_use_click");
    }

    public static void reportVappIconClick() {
        EventLogger.logEvent("Light_GAME", "float_ball", "vapp_icon_click");
    }
}
