package com.ss.union.sdk.realname.result;

/**
 * errno: -5001 minor's play time used up, -5002 night play forbidden (22:00 to 08:00), -5004
 * guest's play time used up, -5005 play time about to run out (canPlayTime minutes left).
 */
public class LGAntiAddictionGlobalResult {
    public int errno;
    public boolean exitApp;
    /**
     * Minutes left to play, meaningful with errno -5005.
     */
    public int canPlayTime;

    public void setErrno(int errno) {
        this.errno = errno;
    }
}
