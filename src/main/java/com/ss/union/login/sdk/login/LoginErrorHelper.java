package com.ss.union.login.sdk.login;

import android.text.TextUtils;

/**
 * Turns the error message of a failed login screen into the text handed to the game.
 */
public final class LoginErrorHelper {

    private LoginErrorHelper() {
    }

    public static String parseErrorMessage(String message) {
        // A null or empty message becomes the generic failure text. Anything else passes
        // unchanged.
        return TextUtils.isEmpty(message) ? "登录失败" : message;
    }
}
