package com.ss.union.login.sdk;

/**
 * An SDK error handed to the game: a code and its message.
 */
public class LGException extends Exception {
    private final int error_code;
    private final String error_msg;

    public LGException(int error_code, String error_msg) {
        // The message also goes to Exception, so getMessage equals getError_msg.
        super(error_msg);
        this.error_code = error_code;
        this.error_msg = error_msg;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    @Override
    public String toString() {
        // For example: LGException{error_code=-1, error_msg='x'}.
        return "LGException{error_code=" + error_code + ", error_msg='" + error_msg + "'}";
    }
}
