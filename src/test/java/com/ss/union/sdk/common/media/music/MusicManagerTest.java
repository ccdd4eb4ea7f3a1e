/*
 * Checks background music playback under Robolectric's media player shadow. The music must loop,
 * and a second play must keep the same player. A stop must release it, and a stop during
 * preparation must prevent playback. A source that cannot be opened must report onError and
 * release its player. initSdk installs a create listener before init, so every MediaPlayer the SDK
 * makes lands in players in creation order.
 */
package com.ss.union.sdk.common.media.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.sdk.common.media.api.AudioPlayerCallback;
import com.ss.union.sdk.common.media.api.IAudioPlayer;
import com.ss.union.sdk.common.media.player.AudioPlayer;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class MusicManagerTest {
    private final AppHost host = AppHost.start();
    private final List<MediaPlayer> players = new ArrayList<>();

    private void initSdk() {
        // Must be set before init, or a player made early would be missing from players.get(0).
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        host.initSdk();
    }

    @Test
    public void musicPlaysLoopingThenStops() {
        initSdk();
        LGSDK.playBackgroundMusic();
        // Waits up to 30 seconds for the first player to exist and actually be playing.
        assertTrue(host.settleUntil(() -> !players.isEmpty() && shadowOf(players.get(0)).isReallyPlaying(), 30000));
        assertTrue(players.get(0).isLooping());
        // playing again while it plays keeps the one player
        LGSDK.playBackgroundMusic();
        host.settle(500);
        // A size of 1 proves the second play created no new MediaPlayer.
        assertEquals(1, players.size());

        LGSDK.stopBackgroundMusic();
        // Checked right after stop without settling; END is the state a released player is in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void stoppedWhilePreparingNeverPlays() {
        initSdk();
        // Robolectric's MediaInfo(1000, 500) means 1000 ms of media and a 500 ms preparation
        // delay, which leaves stop time to land while the player is still preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 500));
        LGSDK.playBackgroundMusic();
        LGSDK.stopBackgroundMusic();
        assertTrue(host.settleUntil(() -> shadowOf(players.get(0)).getState() == ShadowMediaPlayer.State.END, 30000));
        assertFalse(shadowOf(players.get(0)).isReallyPlaying());
    }

    @Test
    public void aSourceThatCannotOpenIsToldAndItsPlayerReleased() {
        initSdk();
        List<String> heard = new ArrayList<>();
        // The proxy records the name of every callback method called and returns null.
        IAudioPlayer player = AudioPlayer.create().setCallback((AudioPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AudioPlayerCallback.class}, (proxy, method, args) -> {
                    heard.add(method.getName());
                    return null;
                }));
        player.setAssetSource("lg_no_such_music.wav");
        player.stop();

        // Checked without settling, so the error and the release must have happened by the time
        // stop returns.
        assertTrue(heard.contains("onError"));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }
}
