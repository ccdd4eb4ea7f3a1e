/*
 * Shows a recorded video in a preview screen where the user can either share it or cancel.
 * onCreate reads path, type and config_change from the arguments that newInstance builds.
 * onCreateView inflates the layout, sizes the player to a 9:16 or 16:9 box once the first layout
 * pass is done, and attaches a controller. onViewCreated loads a cached thumbnail, wires both
 * buttons and starts playback. Sharing checks the network and then the auth scopes; if scopes are
 * missing it runs authorization and login, and the login result comes back through handleMsg,
 * which calls startShare again. Each button outcome ends in finishWithResult, which sets the host
 * activity's result and finishes it.
 */
package com.ss.union.sdk.video.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.LoginFailEvent;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.okio.BufferedSink;
import com.ss.union.okio.BufferedSource;
import com.ss.union.okio.Okio;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerController;
import com.ss.union.sdk.video.VideoManager;
import com.ss.union.sdk.videoshare.cache.VideoCache;
import com.ss.union.sdk.videoshare.ScreenRecordHelper;
import com.ss.union.sdk.videoshare.service.ScreenRecordController;

import java.io.File;
import java.io.IOException;

public class VideoPreviewFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    /**
     * Only ever set here, to false in onDestroy; nothing in this class reads it.
     */
    private boolean active;
    VideoPlayer videoPlayer;
    ImageView closeButton;
    LinearLayout shareButton;
    /**
     * Captured once in onCreate. The layout listener reads it to choose the player's aspect ratio.
     */
    int orientation;
    /**
     * Not used for any decision here; it is only echoed back in the result intent.
     */
    int type;
    /**
     * When the arguments carry config_change true, onCreate skips the window-show event.
     * newInstance never sets it, so getBoolean returns its default of false.
     */
    boolean configChange;
    String videoPath;
    VideoPlayerController playerController;
    /**
     * Taken from VideoCache and may be null, in which case the controller gets no thumbnail.
     */
    Bitmap thumbnail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        orientation = getResources().getConfiguration().orientation;
        if (bundle != null) {
            type = bundle.getInt("type");
            configChange = bundle.getBoolean("config_change");
            if (!configChange) {
                EventLogger.logEvent("Light_GAME", "window_show", "record_screen_preview_window");
            }
            // May be null if the argument is missing. loadThumbnail guards against that, but setUp
            // receives the value as is.
            videoPath = bundle.getString("path");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("HiQVideoPreviewFragment", "onPause: ");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("HiQVideoPreviewFragment", "onCreateView: ");
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_video_preview"), container, false);
        videoPlayer = (VideoPlayer) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));

        // The player's height is only known after layout, so the width is derived in a one-shot
        // global layout listener.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    // The listener removes itself first, so the layout pass triggered by
                    // setLayoutParams below does not run it again. Before API 16 only the older
                    // method name exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
                    int height = videoPlayer.getHeight();
                    int actual_width;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // For example, portrait height 1600 gives width 900, and landscape height
                        // 900 gives width 1600. The int cast truncates any fraction.
                        actual_width = (int) ((height * 9.0f) / 16);
                    } else {
                        actual_width = (int) ((height * 16.0f) / 9);
                    }
                    lp.width = actual_width;
                    Log.e("HiQVideoPreviewFragment", "onGlobalLayout: actual_width-" + actual_width);
                    // The share button is sized to the same width so it lines up under the player.
                    if(shareButton!=null){
                        ViewGroup.LayoutParams shareLp = shareButton.getLayoutParams();
                        shareLp.width = actual_width;
                        shareButton.setLayoutParams(shareLp);
                    }
                    videoPlayer.setLayoutParams(lp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeButton = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareButton = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        // The controller has to exist before onViewCreated, because loadThumbnail hands the
        // thumbnail to it.
        playerController = new VideoPlayerController(getActivity());
        videoPlayer.setController(playerController);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadThumbnail();
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //保存录屏视频到相册
                if (ScreenRecordHelper.matchesRecordPath(videoPath)) {
                    if (hasStoragePermission(getActivity())) {
                        copyVideoFile();
                    }
                }
                EventLogger.logEvent("Light_GAME", "click_button", "share_button_record_preview_window");
                // The network check runs whether or not the copy happened.
                if (DeviceUtils.isNetworkAvailable(getActivity())) {
                    startShare();
                } else {
                    ToastUtils.show(getActivity(), "请连接网络后再分享");
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_record_preview_window");
                // A cancel is reported as a failure with error code -2.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        // Playback starts right away. onStart and onStop then resume and pause the shared
        // VideoManager as the screen becomes visible or hidden.
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        VideoManager.getInstance().resume();
    }

    @Override
    public void onStop() {
        super.onStop();
        VideoManager.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        active = false;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean hasStoragePermission(Activity activity) {
        // Both read and write permission are required; either one missing returns false.
        return DensityUtils.hasPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) && DensityUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void copyVideoFile() {
        // This local shadows the field: it is the new album target, while this.videoPath is the
        // source.
        String videoPath = ScreenRecordController.createAlbumVideoPath();
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
            File newFile = new File(videoPath);
            File oldFile = new File(this.videoPath);
            source = Okio.buffer(Okio.source(oldFile));
            sink = Okio.buffer(Okio.sink(newFile));
            sink.writeAll(source);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing the sink
            // still lets the source be closed.
            try {
                if (sink != null) {
                    sink.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (source != null) {
                    source.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadThumbnail() {
        // A null or empty path skips the cache lookup, and thumbnail stays null.
        if (!TextUtils.isEmpty(videoPath)) {
            VideoCache mVideoCache = VideoCache.from(videoPath);
            thumbnail = mVideoCache.thumbnail;
            if (thumbnail != null) {
                playerController.setThumbnail(thumbnail);
            }
        }
    }

    private void startShare() {
        // With the scopes already granted, success is reported straight away with an empty
        // ApiException as a placeholder.
        if (hasRequiredScopes()) {
            finishWithResult(true, new ApiException());
        } else {
            startDouYinAuth();
        }
    }

    private void startDouYinAuth() {
        EventLogger.logEvent("Light_GAME", "quick_share_douyin_auth", "call_douyin_auth");
        LoginManager.getInstance().authorize(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String authorizationCode) {
                // The authorization code is exchanged for a login through the inherited presenter,
                // which reports back through messageHandler and handleMsg.
                loginPresenter.login(messageHandler, authorizationCode, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // A failed authorization only logs and shows a toast; the screen stays open, so
                // the user can press share again.
                EventLogger.logEventWithErrorCode("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", errorCode);
                ToastUtils.show(getActivity(), errorMsg);
            }
        });
    }

    private void finishWithResult(boolean isSuc, ApiException error) {
        Activity activity = getActivity();
        // Does nothing when the fragment is detached or the activity is already finishing, so
        // repeated taps cannot finish the activity twice.
        if (activity != null && !activity.isFinishing()) {
            Intent result = new Intent();
            if (isSuc) {
                result.putExtra("result_code", "dy_share_success");
            } else {
                result.putExtra("result_code", "dy_share_fail");
                // The error is read only on the failure branch.
                result.putExtra("error_msg", error.getErrorMessage());
                result.putExtra("error_code", error.getErrorCode());
            }
            result.putExtra("path", videoPath);
            result.putExtra("type", type);
            // The activity result is always RESULT_OK; success or failure travels in the
            // result_code extra.
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();
        }
    }

    /**
     * Only path and type are put into the arguments.
     */
    public static VideoPreviewFragment newInstance(String path, int type) {
        Bundle bundle = new Bundle();
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        bundle.putString("path", path);
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleMsg(Message msg) {
        Log.e("HiQVideoPreviewFragment", "handleMsg: ");
        // Messages without a payload are ignored whatever their what value.
        if (msg.obj == null) {
            return;
        }
        // On message 10 (login success) startShare runs again, and this time hasRequiredScopes
        // should pass. Both branches require obj to be a LoginFailEvent.
        if (msg.what == 10) {
            if (msg.obj instanceof LoginFailEvent) {
                EventLogger.logEventWithValue("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "success");
                startShare();
            }
        } else if (msg.what == 11) {
            if (msg.obj instanceof LoginFailEvent) {
                LoginFailEvent lfe = (LoginFailEvent) msg.obj;
                EventLogger.logEventWithErrorCode("Light_GAME", "quick_share_douyin_auth", "douyin_auth_result", "fail", lfe.errorCode);
                ToastUtils.show(getActivity(), lfe.errorMessage);
            }
        }
    }

    /**
     * Returns true for every back press.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }
}
