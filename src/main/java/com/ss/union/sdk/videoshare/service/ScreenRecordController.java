/*
 * Records the screen to a fixed file: start sizes a MediaRecorder (MPEG-4, H.264, plus AAC when
 * the microphone is permitted) to the activity's display, mirrors a virtual display from the
 * MediaProjection onto its input surface and begins recording. setMediaProjection must be called
 * before start. state goes from END to RECORDING in start, between RECORDING and PUASED through
 * pause and resume, and back to END in stop; release frees the recorder, display and projection
 * together, so each recording needs a new projection.
 */
package com.ss.union.sdk.videoshare.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.ss.union.sdk.base.SdkContext;

import java.io.File;

/**
 * 录屏控制：MediaProjection 的虚拟屏幕输出到 MediaRecorder，录制到固定的录屏文件
 */
@TargetApi(Build.VERSION_CODES.N)
public class ScreenRecordController {
    public enum RecordState {
        END,
        RECORDING,
        PUASED
    }

    public interface ControllerCallback {
        void onFail();

        void onError(int error);
    }

    private final Activity activity;
    private final ControllerCallback callback;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    /**
     * volatile so getState called from another thread sees the latest change.
     */
    private volatile RecordState state = RecordState.END;
    private String outputPath;

    public ScreenRecordController(Activity activity, ControllerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public RecordState getState() {
        return state;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    public void start() {
        outputPath = getRecordPath();
        try {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // 编码器要求宽高为偶数
            int width = metrics.widthPixels / 2 * 2;
            // Odd sizes round down, e.g. a display 1081 pixels wide records at 1080.
            int height = metrics.heightPixels / 2 * 2;
            // Without RECORD_AUDIO the recording is video-only; both the audio source and the
            // audio encoder are skipped.
            boolean withAudio = activity.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                    == PackageManager.PERMISSION_GRANTED;
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    // Only the what code is forwarded; extra is not passed on.
                    callback.onError(what);
                }
            });
            // The calls below follow MediaRecorder's required order: sources, then output format,
            // then file, encoders and size, then prepare.
            if (withAudio) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withAudio) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoSize(width, height);
            mediaRecorder.setVideoFrameRate(30);
            // Five bits per pixel per second, e.g. 1080x2340 gives 12,636,000 bps.
            mediaRecorder.setVideoEncodingBitRate(5 * width * height);
            mediaRecorder.prepare();
            // Android 14 要求开始投屏前注册回调
            mediaProjection.registerCallback(new MediaProjection.Callback() {
            }, null);
            // The virtual display matches the recorder's size and renders into its input surface,
            // so frames reach the encoder once start runs.
            virtualDisplay = mediaProjection.createVirtualDisplay("lg_screen_record", width, height,
                    metrics.densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                    mediaRecorder.getSurface(), null, null);
            mediaRecorder.start();
            // Set only after start succeeds; on any failure state stays END and the callback gets
            // onFail after resources are freed.
            state = RecordState.RECORDING;
        } catch (Throwable e) {
            e.printStackTrace();
            release();
            callback.onFail();
        }
    }

    /**
     * MediaRecorder.pause and resume need API 24, which matches the class target.
     */
    public void pause() {
        mediaRecorder.pause();
        state = RecordState.PUASED;
    }

    public void resume() {
        mediaRecorder.resume();
        state = RecordState.RECORDING;
    }

    public void stop() {
        // A repeated stop, or a stop before a successful start, does nothing.
        if (state == RecordState.END) {
            return;
        }
        // Marked END first, so a later stop returns early even if stopping below throws.
        state = RecordState.END;
        try {
            mediaRecorder.stop();
        } catch (Throwable e) {
            // 未录到任何数据时 stop 会抛出异常，文件随后按过短处理
            e.printStackTrace();
        }
        // Runs even after a failed stop, so the display and projection are always freed.
        release();
    }

    /**
     * Frees the recorder, then the virtual display, then stops the projection; clearing each field
     * makes another call skip what is already gone.
     */
    private void release() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Path set by the last start; null before any start.
     */
    public String getOutputPath() {
        return outputPath;
    }

    /**
     * 录制中的视频文件，分享前移入相册
     */
    public static String getRecordPath() {
        // The same path every time, so each recording overwrites the last; app-specific external
        // storage is preferred, internal files otherwise.
        Context context = SdkContext.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, "lg_screen_record.mp4").getAbsolutePath();
    }

    /**
     * A new album file in DCIM/Camera named by the current time in milliseconds, as
     * lg_record_<millis>.mp4.
     */
    public static String createAlbumVideoPath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return new File(dir, "lg_record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
    }
}
