package com.ss.union.gamecommon.network;

/**
 * A failed request: the server's error code and message, or a local code with the cause's
 * message. 0 means no code. The server's log id of the request is kept with it.
 */
public class ApiException extends Exception {
    private final int errorCode;
    /**
     * Not set by any constructor: it is added after the exception is made and stays null until
     * then.
     */
    private String logId;

    public ApiException() {
        this(0, null);
    }

    public ApiException(String message) {
        this(0, message);
    }

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return getMessage();
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }
}
