package com.ss.union.login.sdk.data;

/**
 * Base of the login request results: the error fields a failed request fills in, and the login
 * types sent to the server as login_type.
 */
public class LoginConfig {
    /**
     * errorCode stays 0 and the strings stay null until a failure fills them.
     */
    public int errorCode;
    public String errorMessage;
    public String captchaUrl;
    public String captchaMessage;
    public int scenario;
    public String alertText;
    public String logId;

    public enum LoginType {
        LOGIN_TYPE_TT("TOUTIAO"),
        LOGIN_TYPE_DY("DOUYIN"),
        LOGIN_TYPE_CLOUD_PHONE("CLOUD_PHONE"),
        LOGIN_TYPE_PHONE("PHONE"),
        LOGIN_TYPE_GUEST("GUEST");

        private final String value;

        LoginType(String value) {
            this.value = value;
        }

        /**
         * getValue, not name(), gives the sent text, so LOGIN_TYPE_GUEST sends "GUEST".
         */
        public String getValue() {
            return value;
        }
    }
}
