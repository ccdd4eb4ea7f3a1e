package com.ss.union.login.sdk.login;

/**
 * Error codes of the account SDK, which it reports as strings.
 */
public final class LoginErrorCodes {

    private LoginErrorCodes() {
    }

    /**
     * The numeric value of an SDK error code; -1 when it is not a number.
     */
    public static int fromMessage(String sdkCode) {
        try {
            // Spaces around the number are allowed: " 1105 " gives 1105. A null, "" or "abc" gives
            // -1.
            return Integer.parseInt(sdkCode.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
