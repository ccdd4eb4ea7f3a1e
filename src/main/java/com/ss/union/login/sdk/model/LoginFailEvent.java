package com.ss.union.login.sdk.model;

import com.ss.union.login.sdk.data.LoginConfig;

/**
 * Result of a third-party login; it carries the user on success as well.
 */
public class LoginFailEvent extends LoginConfig {
    public LoginType loginType;
    public User user;

    /**
     * user stays null until it is assigned.
     */
    public LoginFailEvent(LoginType loginType) {
        this.loginType = loginType;
    }
}
