/*
 * Keeps one lazily created player, set to loop, for the background music. play starts the asset
 * only when the player is not already playing, so calling play again does not restart the track.
 */
package com.ss.union.sdk.common.media.music;

import com.ss.union.sdk.common.media.api.IAudioPlayer;
import com.ss.union.sdk.common.media.player.AudioPlayer;

/**
 * 背景音乐：循环播放 assets 下的背景音乐
 */
public class MusicManager {
    private static final String MUSIC_ASSET = "lg_background_music.wav";
    private static MusicManager instance;

    private final IAudioPlayer player = AudioPlayer.create().setLooping(true);

    private MusicManager() {
    }

    /**
     * The method is synchronized so that two threads calling it for the first time still create
     * only one instance.
     */
    public static synchronized MusicManager getInstance() {
        if (instance == null) {
            instance = new MusicManager();
        }
        return instance;
    }

    public void play() {
        if (!player.isPlaying()) {
            player.setAssetSource(MUSIC_ASSET);
        }
    }

    public void stop() {
        player.stop();
    }
}
