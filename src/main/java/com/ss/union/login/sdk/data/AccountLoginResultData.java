package com.ss.union.login.sdk.data;

import com.ss.union.login.sdk.model.User;

/**
 * Result of a guest (device) login.
 */
public class AccountLoginResultData extends LoginConfig {
    public User user;
}
