/*
 * Carries a saved login type, token and bdDid value into a token login; the constructor leaves
 * user null.
 */
package com.ss.union.login.sdk.data;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a login with a saved token.
 */
public class AutoLoginEvent extends LoginConfig {
    public String loginType;
    public String loginToken;
    public String bdDid;
    public User user;

    public AutoLoginEvent(String loginType, String loginToken, String bdDid) {
        this.loginType = loginType;
        this.loginToken = loginToken;
        this.bdDid = bdDid;
    }
}
