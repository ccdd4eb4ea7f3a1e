/*
 * Share outcome: the error number and message copied from the share reply, plus the stayInDouYin
 * flag.
 */
package com.ss.union.sdk.videoshare.result;

public class LGDouYinShareResult {
    public boolean stayInDouYin;
    private int errNo;
    private String errMsg;

    public void setErrno(int errNo) {
        this.errNo = errNo;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
