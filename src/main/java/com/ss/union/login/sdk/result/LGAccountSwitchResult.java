package com.ss.union.login.sdk.result;

/**
 * Errors of an account switch that did not reach the switch screen's result.
 */
public enum LGAccountSwitchResult {
    /**
     * Error codes are negative, in the -41xx range.
     */
    CANCEL_SWITCH(-4101, "用户取消切换账号"),
    UN_LOGIN(-4102, "当前未登录，无法切换账号");

    private final int error_code;
    private final String error_msg;

    LGAccountSwitchResult(int error_code, String error_msg) {
        this.error_code = error_code;
        this.error_msg = error_msg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }
}
