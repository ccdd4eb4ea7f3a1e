/*
 * Plays one video file muted and looped on a TextureView, with the same state flow as the
 * SurfaceView player but drawing through a Surface built from the view's SurfaceTexture. config
 * checks the path and creates the player; onSurfaceTextureAvailable wraps the texture, rebuilds
 * the player if needed and prepares it; onPrepared starts playback, seeks to any saved position
 * and logs a debug event. When the texture is destroyed, the playing position is saved and both
 * the player and the Surface are released, and the next available texture repeats the cycle from
 * the stored videoPath.
 */
package com.ss.union.sdk.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.debug.DebugLog;

public class GVideoPlayLayoutTextureView extends FrameLayout
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        TextureView.SurfaceTextureListener   {

    public static final String TAG = "GVideoPlayLayout";

    enum State {
        INIT(0), SURFACE_CREATED(1), PREPARED(2), PLAYING(3), PAUSED(4);

        int index;

        State(int index) {
            this.index = index;
        }
    }

    private MediaPlayer player;
    private SurfaceHolder holder;
    /**
     * Wraps the current SurfaceTexture; created when the texture becomes available, released and
     * cleared when it is destroyed.
     */
    private Surface surface;


    private String videoPath;
    /**
     * Milliseconds saved when the texture is destroyed and sought to in onPrepared; zero means
     * play from the start.
     */
    private int videoPosition;
    private boolean isFirstPlay = true;

    private State state = State.INIT;


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        state = State.SURFACE_CREATED;
        isFirstPlay = false;
        Logger.info(TAG, "surfaceCreated");
        if (player == null) {
            // A destroyed texture nulled the player, so it is rebuilt here from the path kept by
            // the last config.
            initMediaPlayer(videoPath);
        }
        // prepareMediaPlayer hands this Surface to the player, so it must exist before that call.
        surface = new Surface(surfaceTexture);
        prepareMediaPlayer();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger.debug(TAG, "surfaceDestroyed");
        // The position is read only while playing; a paused video keeps the previously saved
        // value.
        if (player != null && player.isPlaying()) {
            videoPosition = player.getCurrentPosition();
            Logger.debug(TAG, "surfaceDestroyed videoPosition:" + videoPosition);
            player.stop();
        }
        release();
        // Only the Surface wrapper is released here; returning true lets TextureView release the
        // SurfaceTexture itself.
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public GVideoPlayLayoutTextureView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GVideoPlayLayoutTextureView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "tt_ss_video_play_layout_texture"), this);
        TextureView textureView = (TextureView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "texture_view"));
        // Playback can begin only once this listener reports an available texture.
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * Returns false if FileUtils rejects the path or the player cannot take it as a data source;
     * once a texture has appeared, the old player is reset first.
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
     * Unlike a destroyed texture, this drops the saved position, so the next play starts at zero.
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

    /**
     * The texture's surface is set here, as a rebuilt player has none. Once the state is
     * SURFACE_CREATED, the player must be non-null and unprepared.
     */
    public void prepareMediaPlayer() {
        DebugLog.log("LightGameLog", TAG, "prepareMediaPlayer() state:" + state);
        // Before the first texture arrives the state is INIT and surface is still null, so nothing
        // is prepared.
        if (state.index < State.SURFACE_CREATED.index) {
            return;
        }
        player.setSurface(surface);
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
        // Seeking after start resumes where the texture was lost: a texture destroyed at 3500 ms
        // plays on from 3500 ms.
        if (videoPosition != 0) {
            player.seekTo(videoPosition);
        }
        // Runs on every prepare, so each return of the texture logs the event again.
        EventLogger.logDebugEvent("cross_promotion", "material_play", null);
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
