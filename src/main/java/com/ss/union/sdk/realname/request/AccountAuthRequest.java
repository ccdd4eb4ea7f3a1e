package com.ss.union.sdk.realname.request;

/**
 * Real-name authentication of the logged-in account.
 */
public class AccountAuthRequest extends BaseAuthRequest {
    /**
     * Only this subclass sends open_id and token and goes to the account_auth path.
     */
    public String openId;
    public String token;
}
