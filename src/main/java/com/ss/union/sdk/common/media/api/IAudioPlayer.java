/*
 * Plays audio from the app's assets. setLooping and setCallback return the player itself, so calls
 * can be chained.
 */
package com.ss.union.sdk.common.media.api;

/**
 * 音频播放器
 */
public interface IAudioPlayer {
    /**
     * 播放 assets 下的音频，准备完成后自动开始
     */
    void setAssetSource(String path);

    void stop();

    boolean isPlaying();

    IAudioPlayer setLooping(boolean looping);

    IAudioPlayer setCallback(AudioPlayerCallback callback);
}
