/*
 * The four operations a screen-recording request can ask for.
 */
package com.ss.union.sdk.videoshare.dto.enums;

/**
 * 录屏操作：开始、停止、暂停、恢复
 */
public enum LGScreenRecordOperate {
    START,
    STOP,
    PAUSE,
    RESUME
}
