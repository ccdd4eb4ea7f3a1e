package com.ss.union.sdk.views;

import static org.junit.Assert.assertFalse;

import android.view.SurfaceView;

import com.ss.union.sdk.base.SdkContext;

import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;

@RunWith(AppProcessRunner.class)
public class GVideoPlayLayoutTest {

    /** A video it can't play, given once the surface is up, then the surface goes: nothing is left to stop. */
    @Test
    public void aVideoThatCannotPlayLeavesNothingToStopWhenTheSurfaceGoes() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        // the device plays any video file
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "seven.mp4");
        Files.write(video.toPath(), new byte[]{1});
        GVideoPlayLayout player = new GVideoPlayLayout(RuntimeEnvironment.getApplication());
        // The first source exists, so the player holds it when the surface comes up.
        player.config(video.getPath());
        SurfaceView surface = (SurfaceView) player.getChildAt(0);
        player.surfaceCreated(surface.getHolder());

        // This file was never written, so config returns false. The surface going afterwards must
        // not throw.
        assertFalse(player.config(new File(video.getParent(), "gone.mp4").getPath()));
        player.surfaceDestroyed(surface.getHolder());
    }
}
