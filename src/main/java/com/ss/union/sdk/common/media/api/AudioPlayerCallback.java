/*
 * Receives the events of an IAudioPlayer's playback: preparation, start, pause, stop, completion,
 * buffering start, end and percentage, finished seeks, progress, and errors with a code and a
 * message.
 */
package com.ss.union.sdk.common.media.api;

public interface AudioPlayerCallback {
    void onPrepare();

    void onStart();

    void onStop();

    void onComplete();

    void onPause();

    void onBufferingUpdate(int percent);

    void onBufferingStart();

    void onBufferingEnd();

    void onSeekComplete();

    /**
     * 整秒进度，单位毫秒
     */
    void onProgress(int position, int duration, int percent);

    void onError(int code, String msg);
}
