package com.ss.union.login.sdk.entity;

/**
 * A phone number that passed the code check, with the token the check returned.
 */
public class LoginSuccessEvent {
    /**
     * A plain holder. Both fields stay null until the caller sets them.
     */
    public String mobile;
    public String token;
}
