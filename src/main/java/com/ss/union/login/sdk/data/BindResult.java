package com.ss.union.login.sdk.data;

import com.ss.union.login.sdk.model.User;

/**
 * Result of binding a guest account to a third-party account.
 */
public class BindResult extends LoginConfig {
    public LoginType loginType;
    public User user;

    /**
     * user stays null until a result fills it.
     */
    public BindResult(LoginType loginType) {
        this.loginType = loginType;
    }
}
