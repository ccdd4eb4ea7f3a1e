package com.ss.union.sdk.realname.entity;

/**
 * An anti-addiction info request and, once AntiAddictionRequester has sent it, the server's
 * answer. timestamp is the server time in seconds, remainingTime the play time left in minutes.
 */
public class AntiAddiInfoResponse {
    public boolean heartBeatRequest;
    public String token;
    public String openId;
    public SourceType sourceType;
    public long timestamp;
    /**
     * Stays -1 when the request fails, and becomes -1 again when an answer has no remaining_time.
     */
    public int remainingTime = -1;
    public boolean rangeAntiAddiction;
    public boolean antiEnable;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    public enum SourceType {
        ACCOUNT,
        DEVICE
    }
}
