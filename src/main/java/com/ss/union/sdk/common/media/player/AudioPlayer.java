/*
 * Plays one audio source at a time through a MediaPlayer, tracking its own state plus a
 * targetState that holds the action wanted once asynchronous preparation ends. setDataSource stops
 * the old player and prepares a new one; onPrepared then applies targetState by calling play,
 * start, pause or stop. While started, a main-looper Handler reports progress about once per
 * second. Audio focus is requested on prepare and on restarting after completion, and given up on
 * stop, completion and error, with focus loss pausing and focus gain resuming. Every event reaches
 * the optional callback through a notify method that checks for null.
 */
package com.ss.union.sdk.common.media.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.common.media.api.AudioPlayerCallback;
import com.ss.union.sdk.common.media.api.IAudioPlayer;

public class AudioPlayer implements IAudioPlayer {
    private MediaPlayer mediaPlayer;
    private Handler handler;

    private String dataSource;

    private AudioPlayerCallback callback;

    /**
     * Mirrors the lifecycle of the current mediaPlayer; the player is only touched directly in
     * PREPARED, STARTED, PAUSED or COMPLETED.
     */
    private int state = STATE_IDLE;

    private static final int STATE_IDLE = 0;            // 待机
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;       // 播放完毕
    private static final int STATE_PLAY_TOGGLE = 6;     // 准备完成后切换播放/暂停
    private static final int STATE_ERROR = -1;          // 异常

    /**
     * The last requested action, recorded while the player cannot act on it yet and replayed by
     * onPrepared.
     */
    private int targetState = STATE_IDLE;

    /**
     * Set only when focus loss pauses a playing player, so a focus gain resumes only playback that
     * the loss interrupted.
     */
    private boolean resumeOnFocusGain = false;
    /**
     * Last percent from onBufferingUpdate, sent along with each progress report; stop resets it to
     * 0.
     */
    private int bufferPercent = 0;

    /**
     * Looping and both volumes are stored so they carry over to players created later: looping at
     * prepare, volume on every start.
     */
    private boolean looping = false;
    private float leftVolume = 1.0f;
    private float rightVolume = 1.0f;

    AudioManager audioManager;
    /**
     * Built once on Android O and later and reused, because abandonAudioFocusRequest must get the
     * same request object.
     */
    private AudioFocusRequest focusRequest;

    /**
     * Both steps need SdkContext to already hold a context, because initAudioManager calls
     * getSystemService on it.
     */
    private AudioPlayer() {
        initHandler();
        initAudioManager();
    }

    public static AudioPlayer create() {
        return new AudioPlayer();
    }

    @Override
    public void setAssetSource(String path) {
        setDataSource("assets://" + path);
    }

    public void setDataSource(String path) {
        // If the old player is still preparing, stop only sets targetState; prepare then replaces
        // mediaPlayer and onPrepared releases the old one because it no longer matches.
        stop();
        dataSource = path;

        // Set after stop, which clears targetState, so that a new source starts playing on its own
        // once prepared.
        targetState = STATE_STARTED;
        prepare();
    }

    /**
     * Toggles between playing and paused; before preparation it records PLAY_TOGGLE, and
     * onPrepared calls play again, which then starts.
     */
    public void play() {
        if (isInPlaybackState()) {
            if (!isPlaying()) {
                start();
            } else {
                pause();
            }
        } else {
            targetState = STATE_PLAY_TOGGLE;
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            if (!isPlaying()) {
                // Completion gave up audio focus, so playing again takes it back.
                if (state == STATE_COMPLETED) {
                    requestAudioFocus();
                }
                mediaPlayer.start();
            }
            // State, the start callback, progress ticks and volume are applied even when the
            // player was already playing, so a repeated start still notifies and reapplies volume.
            state = STATE_STARTED;
            notifyStart();
            updateProgress();
            mediaPlayer.setVolume(leftVolume, rightVolume);
        } else {
            targetState = STATE_STARTED;
        }
    }

    public void pause() {
        if (isInPlaybackState()) {
            // Pausing an already paused or completed player still sends onPause and moves the
            // state to PAUSED.
            if (isPlaying()) {
                mediaPlayer.pause();
            }
            notifyPause();
            cancelProgressUpdate();
            state = STATE_PAUSED;
        } else {
            targetState = STATE_PAUSED;
        }
    }

    @Override
    public void stop() {
        // Only prepared or later players, and failed ones, are torn down here. A player that is
        // still initializing stays alive, and onPrepared stops it because targetState is IDLE.
        if (isInPlaybackState() || state == STATE_ERROR) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
            } catch (Throwable ignored) {

            } finally {
                state = STATE_IDLE;
                targetState = STATE_IDLE;
                dataSource = null;
                mediaPlayer = null;
                bufferPercent = 0;
                cancelProgressUpdate();
            }
            // notifyStop also gives up audio focus.
            notifyStop();
        } else {
            // For an idle player this only clears targetState; for one still preparing, onPrepared
            // acts on it later.
            targetState = STATE_IDLE;
        }
    }

    /**
     * Both getters return 0 until the player is prepared, and again after stop or an error.
     */
    public int getDuration() {
        if (isInPlaybackState()) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    @Override
    public IAudioPlayer setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
        return this;
    }

    public IAudioPlayer setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
        return this;
    }

    @Override
    public IAudioPlayer setCallback(AudioPlayerCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * True for PREPARED, STARTED, PAUSED and COMPLETED with a live player; INITIALIZED is excluded
     * because MediaPlayer cannot act before prepare ends.
     */
    private boolean isInPlaybackState() {
        return mediaPlayer != null
                && state != STATE_ERROR
                && state != STATE_IDLE
                && state != STATE_INITIALIZED;
    }

    private void initHandler() {
        // Progress runnables run on the main thread, which is where they read the player position
        // and call the callback.
        handler = new Handler(Looper.getMainLooper());
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            updateProgress();
        }
    };

    /**
     * Reports only within 100 ms after a whole second and then waits until the next one. At 3050
     * ms it reports 3000 with, say, a 125400 ms track rounded to 125000, then waits 950 ms; at
     * 3400 ms it reports nothing and waits 600 ms.
     */
    private void updateProgress() {
        cancelProgressUpdate();
        if (state == STATE_STARTED) {
            // 仅在接近整秒时通知一次进度
            int currentPosition = getCurrentPosition();
            int milliseconds = currentPosition % 1000;

            if (milliseconds < 100) {
                int current = currentPosition / 1000 * 1000;
                int duration = getDuration() / 1000 * 1000;
                notifyProgress(current, duration, getBufferPercent());
            }
            // 延迟到下一个整秒时刷新一次
            handler.postDelayed(progressRunnable, 1000 - milliseconds);
        }
    }

    private void cancelProgressUpdate() {
        // Clears everything queued on this handler, which in this class is only progressRunnable.
        handler.removeCallbacksAndMessages(null);
    }

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Callbacks from a player that setDataSource has already replaced are not applied;
            // that player is released here instead.
            if (mp == mediaPlayer) {
                state = STATE_PREPARED;
                if (targetState == STATE_PLAY_TOGGLE) {
                    play();
                } else if (targetState == STATE_STARTED) {
                    start();
                } else if (targetState == STATE_PAUSED) {
                    pause();
                } else if (targetState == STATE_IDLE) {
                    stop();
                }
            } else {
                try {
                    mp.stop();
                    mp.reset();
                    mp.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // A targetState of COMPLETED matches no branch in onPrepared, so nothing is replayed
            // for it.
            state = STATE_COMPLETED;
            targetState = STATE_COMPLETED;

            // The final report uses the full duration, unrounded, so the last progress value
            // reaches the end.
            notifyProgress(getDuration(), getDuration(), getBufferPercent());
            notifyComplete();
            cancelProgressUpdate();
        }
    };

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored so that updateProgress and the completion report can include it.
            bufferPercent = percent;
            notifyBuffering(percent);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Error state keeps mediaPlayer, so a later stop still releases it.
            state = STATE_ERROR;
            targetState = STATE_ERROR;

            String msg;
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT || extra == MediaPlayer.MEDIA_ERROR_IO) {
                msg = "网络出错";
            } else if (what == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK) {
                msg = "抱歉，该音频不适合在此设备上播放。";
            } else {
                msg = "无法播放此音频。";
            }
            // Error codes are appended to the message: what 1 and extra MEDIA_ERROR_IO give
            // "网络出错(1,-1004)".
            msg += "(" + what + "," + extra + ")";
            notifyError(what, msg);
            cancelProgressUpdate();
            return true;        // 返回true表示错误已处理，不会再回调complete
        }
    };

    private MediaPlayer.OnSeekCompleteListener seekListener = new MediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            notifySeekComplete();
        }
    };


    private MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Only buffering start and end are forwarded; returning false leaves other info codes
            // unhandled.
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    notifyBufferingStart();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    notifyBufferingEnd();
                    break;
            }
            return false;
        }
    };

    /**
     * An exception, such as a bad path, is reported like a player error: state ERROR and the
     * callback's onError.
     */
    private void prepare() {

        try {
            // State is set first so that stop, while preparation runs, only records targetState
            // instead of releasing the player.
            state = STATE_INITIALIZED;
            notifyPrepare();

            mediaPlayer = new MediaPlayer();
            // asset assets://文件夹名称/音频文件名称
            if (dataSource.startsWith("assets://")) {
                Context context = SdkContext.getContext();
                AssetManager assetManager = context.getAssets();
                AssetFileDescriptor fileDescriptor = assetManager.openFd(dataSource.replace("assets://", ""));
                mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                // Closed once setDataSource has taken the file descriptor, offset and length.
                fileDescriptor.close();
            } else {
                mediaPlayer.setDataSource(dataSource);
            }
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 设置回调
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnSeekCompleteListener(seekListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnInfoListener(infoListener);

            // The stored looping flag is applied to the new player, since setLooping may have been
            // called before it existed.
            mediaPlayer.setLooping(looping);

            // Focus is requested before preparation, so a later focus loss can pause playback once
            // it starts.
            requestAudioFocus();

            mediaPlayer.prepareAsync();
        } catch (Throwable e) {
            e.printStackTrace();
            // Exceptions go through the error listener, so callers see onError and state ERROR,
            // and stop can still release the player.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }

    private void initAudioManager() {
        Context context = SdkContext.getContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Retries creating the AudioManager in case the constructor could not get it. Below Android O
     * the stream-based call is used; from O on, a request that allows delayed focus gain is built
     * once.
     */
    private void requestAudioFocus() {
        if (audioManager == null) {
            initAudioManager();
        }

        if (audioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                if (focusRequest == null) {
                    focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                    .build())
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(focusListener)
                            .build();
                }
                audioManager.requestAudioFocus(focusRequest);
            }
        }
    }

    /**
     * From Android O on, nothing is abandoned until a request has been built, since abandoning
     * needs that same object.
     */
    private void abandonAudioFocus() {
        if (audioManager != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocus(focusListener);
            } else {
                if (focusRequest != null) {
                    audioManager.abandonAudioFocusRequest(focusRequest);
                }
            }
        }
    }

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three kinds of loss behave the same: a playing player pauses and is marked to
            // resume, and a player that is not playing is left alone.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (!isPlaying()) {
                        return;
                    }
                    resumeOnFocusGain = true;
                    pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (!isPlaying()) {
                        return;
                    }
                    resumeOnFocusGain = true;
                    pause();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (!isPlaying()) {
                        return;
                    }
                    resumeOnFocusGain = true;
                    pause();
                    break;

                case AudioManager.AUDIOFOCUS_GAIN:
                    if (resumeOnFocusGain) {
                        resumeOnFocusGain = false;
                        // Resuming after focus gain resets both channels to full volume,
                        // overriding any earlier setVolume.
                        setVolume(1.0f, 1.0f);
                        start();
                    }
                    break;
            }
        }
    };

    private void notifyPrepare() {
        if (callback != null) {
            callback.onPrepare();
        }
    }

    private void notifyStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    /**
     * Stop, completion and error each give up focus after notifying, so a new setDataSource or a
     * restart after completion has to request it again.
     */
    private void notifyStop() {
        if (callback != null) {
            callback.onStop();
        }
        abandonAudioFocus();
    }

    private void notifyComplete() {
        if (callback != null) {
            callback.onComplete();
        }
        abandonAudioFocus();
    }

    private void notifyPause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    private void notifyBuffering(int percent) {
        if (callback != null) {
            callback.onBufferingUpdate(percent);
        }
    }

    private void notifyBufferingStart() {
        if (callback != null) {
            callback.onBufferingStart();
        }
    }

    private void notifyBufferingEnd() {
        if (callback != null) {
            callback.onBufferingEnd();
        }
    }

    private void notifySeekComplete() {
        if (callback != null) {
            callback.onSeekComplete();
        }
    }

    private void notifyProgress(int position, int duration, int percent) {
        if (callback != null) {
            callback.onProgress(position, duration, percent);
        }
    }

    private void notifyError(int code, String msg) {
        if (callback != null) {
            callback.onError(code, msg);
        }
        abandonAudioFocus();
    }
}
