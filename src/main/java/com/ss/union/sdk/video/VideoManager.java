/*
 * Keeps one process-wide current VideoPlayer: registering a player releases the previous one, and
 * pause and resume are forwarded to whichever player is current.
 */
package com.ss.union.sdk.video;

/**
 * 当前正在播放的预览视频：同一时间只保留一个播放器，页面可见性变化时暂停或继续它
 */
public class VideoManager {
    private static VideoManager instance;
    private VideoPlayer currentPlayer;

    private VideoManager() {
    }

    public static synchronized VideoManager getInstance() {
        if (instance == null) {
            instance = new VideoManager();
        }
        return instance;
    }

    /**
     * Releasing the old player before replacing it keeps only one MediaPlayer alive; registering
     * the same player again does not release it.
     */
    void setCurrentPlayer(VideoPlayer player) {
        if (currentPlayer != null && currentPlayer != player) {
            currentPlayer.release();
        }
        currentPlayer = player;
    }

    /**
     * Clears only if the caller is still current, so a detached old player cannot clear a newer
     * one.
     */
    void clearCurrentPlayer(VideoPlayer player) {
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public void pause() {
        if (currentPlayer != null) {
            currentPlayer.pause();
        }
    }

    public void resume() {
        if (currentPlayer != null) {
            currentPlayer.resume();
        }
    }
}
