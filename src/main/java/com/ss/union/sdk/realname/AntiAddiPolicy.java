package com.ss.union.sdk.realname;

import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.login.sdk.model.User;

/**
 * Guest mode: a player who has not been verified, where the server's policy for the unverified
 * (anti_addiction_type_for_unverified) is not the minor's one. Guests get a play-time limit only;
 * minors also get the night ban.
 */
class AntiAddiPolicy {

    /**
     * The config is asked only when the user is not verified.
     */
    static boolean isGuest(User user) {
        return !user.is_identify_validated && SdkConfigHolder.getInstance().isAccountRealNamed();
    }

    /**
     * A real-named device is never in guest mode, whatever the config says.
     */
    static boolean isGuestMode(boolean isRealName) {
        return !isRealName && SdkConfigHolder.getInstance().isDeviceRealNamed();
    }
}
