/*
 * FrameLayout holding a TextureView for the picture and an optional controller overlay; setUp,
 * setType and setVideoID store the source, and start builds a looping MediaPlayer that prepares
 * asynchronously. Playback begins in onPrepared unless pause came first, and the surface is
 * attached whenever both the player and the texture surface exist, whichever appears second. The
 * paused and prepared flags let VideoManager's pause and resume arrive before or after
 * preparation.
 */
package com.ss.union.sdk.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ss.union.sdk.debug.DebugLog;

import java.util.Map;

/**
 * 预览页的视频播放器：在 TextureView 上循环播放本地或网络视频，控制层盖在画面之上
 */
public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener {
    private VideoPlayerController controller;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private String url;
    private Map<String, String> headers;
    private int type;
    private int videoID;
    private boolean prepared;
    private boolean paused;

    public VideoPlayer(Context context) {
        this(context, null);
    }

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        // Added first, so a controller added later draws above the video.
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setController(VideoPlayerController controller) {
        // Replacing a controller removes the old view, so only one overlay is shown.
        if (this.controller != null) {
            removeView(this.controller);
        }
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
        this.headers = headers;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoID(int videoID) {
        this.videoID = videoID;
    }

    public void start() {
        DebugLog.log("VideoPlayer", "start type:" + type + ",video_id:" + videoID + ",url:" + url);
        // Registering first makes VideoManager release any other player; the release on the next
        // line then drops this player's own earlier MediaPlayer, so a second start restarts from
        // scratch.
        VideoManager.getInstance().setCurrentPlayer(this);
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setLooping(true);
        mediaPlayer.setOnPreparedListener(this);
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            // If the texture is not available yet, onSurfaceTextureAvailable attaches the surface
            // later.
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause that arrived during preparation holds playback until resume.
        if (!paused) {
            play();
        }
    }

    private void play() {
        mediaPlayer.start();
        if (controller != null) {
            controller.onPlayStarted();
        }
    }

    /**
     * Recorded even before preparation so that onPrepared will not start playback.
     */
    void pause() {
        paused = true;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void resume() {
        paused = false;
        if (prepared && !mediaPlayer.isPlaying()) {
            play();
        }
    }

    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Reset so pause and resume ignore this player until the next onPrepared.
        prepared = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Leaving the window frees the MediaPlayer and unregisters the player only if it is still
        // current.
        release();
        VideoManager.getInstance().clearCurrentPlayer(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
