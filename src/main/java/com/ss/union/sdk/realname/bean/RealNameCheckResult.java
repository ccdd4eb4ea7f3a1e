package com.ss.union.sdk.realname.bean;

/**
 * A device real-name check: checkFromType 101 when the game asked, 102 when the SDK checks by
 * itself.
 */
public class RealNameCheckResult {
    public int checkFromType;
    public boolean isRealName;
    public boolean isAdult;
    public int errorCode;
    public String errorMsg;
}
