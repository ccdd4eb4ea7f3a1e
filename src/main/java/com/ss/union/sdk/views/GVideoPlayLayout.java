/*
 * Plays one video file muted and looped on a SurfaceView, tying a MediaPlayer's life to the
 * surface's. config checks the path and builds a player with its data source; once the surface
 * exists, surfaceCreated prepares it asynchronously and onPrepared starts it, seeking to any saved
 * position. When the surface goes away the playing position is saved and the player released, and
 * the next surfaceCreated rebuilds it from the stored videoPath. The state field gates pause,
 * resume and prepareMediaPlayer, and isFirstPlay makes config reset first once a surface has
 * appeared.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.debug.DebugLog;

public class GVideoPlayLayout extends FrameLayout
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback {

    public static final String TAG = "GVideoPlayLayout";

    /**
     * index orders the states so prepareMediaPlayer can test for an existing surface as index of
     * at least 1.
     */
    enum State {
        INIT(0), SURFACE_CREATED(1), PREPARED(2), PLAYING(3), PAUSED(4);

        int index;

        State(int index) {
            this.index = index;
        }
    }

    private MediaPlayer player;
    private SurfaceHolder holder;

    private SurfaceView surfaceView;
    private String videoPath;
    /**
     * Milliseconds saved in surfaceDestroyed and sought to in onPrepared; zero means play from the
     * start.
     */
    private int videoPosition;
    /**
     * Cleared by the first surfaceCreated; from then on config resets the old player first.
     */
    private boolean isFirstPlay = true;

    private State state = State.INIT;

    public GVideoPlayLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GVideoPlayLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_video_play_layout"), this);
        surfaceView = (SurfaceView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "surface_view"));
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Push-buffer type is ignored on API 11 and later, where the platform sets it as needed.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Returns false if FileUtils rejects the path or the player cannot take it as a data source;
     * playback itself waits for the surface.
     */
    public boolean config(String videoPath) {
        DebugLog.log("LightGameLog", TAG, "config() videoPath:" + videoPath);
        if (!isFirstPlay) {
            reset();
        }
        if (!FileUtils.isValidPath(videoPath)) {
            return false;
        }
        return initMediaPlayer(videoPath);
    }

    /**
     * Does nothing before the surface exists, since surfaceCreated prepares the player itself.
     */
    public void startPlay() {
        prepareMediaPlayer();
    }

    public void pause() {
        DebugLog.log("LightGameLog", TAG, "pause()");
        if (state == State.PLAYING && player != null) {
            player.pause();
            state = State.PAUSED;
        }
    }

    public void resume() {
        DebugLog.log("LightGameLog", TAG, "resume(), state:" + state);
        if ((state == State.PREPARED || state == State.PAUSED) && player != null) {
            player.start();
            state = State.PLAYING;
        }
    }

    /**
     * Unlike surfaceDestroyed, this drops the saved position, so the next play starts at zero.
     */
    public void reset() {
        release();
        state = State.SURFACE_CREATED;
        videoPosition = 0;
    }

    private boolean initMediaPlayer(String videoPath) {
        try {
            this.videoPath = videoPath;
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.reset();
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            // Both channels at zero, so the video plays muted.
            player.setVolume(0, 0);
            player.setOnSeekCompleteListener(this);
            player.setDataSource(videoPath);
            return true;
        } catch (Exception e) {
            DebugLog.log("LightGameLog", TAG, "Exception:" + e.getMessage());
            return false;
        }
    }

    public void prepareMediaPlayer() {
        DebugLog.log("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // In INIT there is no surface to draw on yet, so preparation is left to surfaceCreated.
        if (state.index < State.SURFACE_CREATED.index) {
            return;
        }
        // The display is attached before preparing so decoded frames go to this surface.
        player.setDisplay(holder);
        player.prepareAsync();
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.debug(TAG, "onSeekComplete");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Logger.debug(TAG, "onCompletion" + player.isPlaying());
        // Restarting on completion makes the video loop.
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.debug(TAG, "onError what:" + what + ",extra:" + extra);
        // Returning false means MediaPlayer also calls onCompletion after the error.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        Logger.info(TAG, "onInfo");
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        DebugLog.log("LightGameLog", TAG, "onPrepared" + videoPosition);
        state = State.PREPARED;
        player.start();
        state = State.PLAYING;
        // Seeking after start resumes where surfaceDestroyed left off: a surface lost at 3500 ms
        // plays on from 3500 ms.
        if (videoPosition != 0) {
            player.seekTo(videoPosition);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        state = State.SURFACE_CREATED;
        isFirstPlay = false;
        Logger.info(TAG, "surfaceCreated");
        // surfaceDestroyed nulls the player, so a recreated surface rebuilds it from the path kept
        // by the last config.
        if (player == null) {
            initMediaPlayer(videoPath);
        }
        prepareMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        Logger.debug(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug(TAG, "surfaceDestroyed");
        // The position is read only while playing; a paused video keeps the previously saved
        // value.
        if (player != null && player.isPlaying()) {
            videoPosition = player.getCurrentPosition();
            Logger.debug(TAG, "surfaceDestroyed videoPosition:" + videoPosition);
            player.stop();
        }
        release();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Logger.info(TAG, "onWindowVisibilityChanged visibility:" + visibility
                + ",getVisibility :" + getVisibility());
    }

    /**
     * Stops, frees and nulls the player; an exception from stop or release is logged and not
     * rethrown.
     */
    public void release() {
        try {
            state = State.SURFACE_CREATED;
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, "release() Exception:" + e.getMessage());
        }
    }
}
