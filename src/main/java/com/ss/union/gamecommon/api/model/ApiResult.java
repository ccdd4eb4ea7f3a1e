package com.ss.union.gamecommon.api.model;

/**
 * What a request of the SDK's server came to. code is the server's or a local error code,
 * message its text; serverTimestamp is in seconds.
 */
public class ApiResult {
    public boolean success;
    public int code;
    public String message;
    public String errorDetail;
    /**
     * Seconds: multiply by 1000 before comparing with System.currentTimeMillis().
     */
    public long serverTimestamp;
    public String logId;
}
