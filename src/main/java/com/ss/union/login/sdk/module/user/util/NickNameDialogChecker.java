package com.ss.union.login.sdk.module.user.util;

import android.text.TextUtils;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.login.sdk.model.User;

/**
 * Decides whether a user is asked for a nickname after logging in.
 */
public final class NickNameDialogChecker {

    private NickNameDialogChecker() {
    }

    /**
     * Only when the game asked for the SDK's nickname system and the user has no nickname yet.
     */
    public static boolean needShowNickNameDialog(User user) {
        // The user checks come first, so the SDK config is read only for a non-null user with no
        // nickname.
        return user != null && TextUtils.isEmpty(user.nick_name)
                && SdkManager.getInstance().getConfig().isRequestNickSystem();
    }

    /**
     * The nickname page type for a login screen's result code, such as "nick_name_login".
     */
    public static String toNickNamePageType(String resultCode) {
        // "login" gives "nick_name_login"; a null code gives "nick_name_null".
        return "nick_name_" + resultCode;
    }
}
