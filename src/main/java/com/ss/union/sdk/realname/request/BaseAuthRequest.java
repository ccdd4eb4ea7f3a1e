package com.ss.union.sdk.realname.request;

/**
 * A real-name submission (id number and name) and the server's verdict on it.
 */
public abstract class BaseAuthRequest {
    public String idNumber;
    public String realName;
    public boolean identifyValidated;
    public boolean adult;
    /**
     * errorCode and errorMsg are written only on failure and keep any earlier values otherwise.
     */
    public int errorCode;
    public String errorMsg;
}
