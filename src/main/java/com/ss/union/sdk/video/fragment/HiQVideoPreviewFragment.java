/*
 * Shows a preview of a shareable video and returns the user's share or cancel choice to the host
 * activity as an activity result. newInstance packs the type and share config into arguments,
 * onCreate unpacks them, onCreateView builds and sizes the player, and onViewCreated wires the
 * buttons and starts playback. Sharing first checks scopes; when they are missing it runs an
 * authorize step whose code goes to loginPresenter, and the outcome comes back through handleMsg,
 * which calls shareVideo again. Playback follows the fragment's visibility through the shared
 * VideoManager.
 */
package com.ss.union.sdk.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.union.game.sdk.GameSDKOption;
import com.ss.union.gamecommon.network.ApiException;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.glide.Glide;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.LoginFailEvent;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.fragment.AbsMobileFragment;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.login.LoginManager;
import com.ss.union.sdk.video.VideoPlayer;
import com.ss.union.sdk.video.VideoPlayerController;
import com.ss.union.sdk.video.VideoManager;

/**
 * Keeps the share config and the values copied out of it in fields, so that finishWithResult can
 * report them whichever path ends the screen.
 */
public class HiQVideoPreviewFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    VideoPlayer videoPlayer;
    VideoPlayerController videoPlayerController;
    ImageView closeImage;
    LinearLayout shareLayout;
    /**
     * Filled from shareConfig.videoUrl; stays null when the arguments carry no config, yet is
     * still passed to the player and the result intent.
     */
    String videoPath;
    GameSDKOption.VideoShareConfig shareConfig;
    int videoId;
    /**
     * Comes from the "type" argument, separate from shareConfig.type used in loadCover.
     */
    int type;
    /**
     * Captured once in onCreate; the layout listener uses it to decide whether the share row is
     * resized.
     */
    int orientation;
    /**
     * newInstance never puts "config_change", so for fragments built there it reads false.
     */
    boolean configChange;
    private boolean active;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        Configuration configuration = getResources().getConfiguration();
        orientation = configuration.orientation;
        if (bundle != null) {
            type = bundle.getInt("type");
            configChange = bundle.getBoolean("config_change");
            // Only a fresh showing is logged; a recreation flagged with config_change skips the
            // event.
            if(!configChange){
                EventLogger.logEvent("Light_GAME", "window_show", "good_video_preview_window");
            }
            shareConfig = bundle.getParcelable("hq_video");
            if (shareConfig != null) {
                videoPath = shareConfig.videoUrl;
                videoId = shareConfig.videoId;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_hiq_video_preview"), container, false);
        videoPlayer = (VideoPlayer) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "video_player"));
        // The width depends on the player's measured height, which is known only after layout, so
        // sizing is deferred to a global layout callback.
        videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removing the listener first makes it run once; the setLayoutParams call
                        // below triggers another layout pass that would otherwise call back again.
                        videoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    int videoHeight = videoPlayer.getHeight();
                    ViewGroup.LayoutParams layoutParams = videoPlayer.getLayoutParams();
                    // Forces a 9:16 frame from the height, e.g. a height of 1600 gives a width of
                    // 900.
                    layoutParams.width = (int) (videoHeight * 9.0f / 16.0f);
                    // In portrait the share row is made as wide as the video; shareLayout is
                    // assigned after this listener is added, but by layout time it is set.
                    if (orientation == Configuration.ORIENTATION_PORTRAIT && shareLayout != null) {
                        ViewGroup.LayoutParams shareLayoutParam = shareLayout.getLayoutParams();
                        shareLayoutParam.width = layoutParams.width;
                        shareLayout.setLayoutParams(shareLayoutParam);
                    }
                    videoPlayer.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        closeImage = (ImageView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "image_close"));
        shareLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "share"));
        // The controller is created here and read in loadCover for its cover view, so onCreateView
        // must run before onViewCreated.
        videoPlayerController = new VideoPlayerController(getActivity());
        videoPlayer.setType(type);
        videoPlayer.setVideoID(videoId);
        videoPlayer.setController(videoPlayerController);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Does nothing when there is no share config.
        loadCover();
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "share_button_video_preview_window");
                // Without network the share is not attempted and the screen stays open.
                if (!DeviceUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.show(getActivity(), "请连接网络后再分享");
                    return;
                }
                shareVideo();
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("Light_GAME", "click_button", "cancel_button_video_preview_window");
                // Cancel ends the activity with a failure result carrying error code -2.
                finishWithResult(false, new ApiException(-2, "您已取消分享"));
            }
        });
        videoPlayer.setUp(videoPath, null);
        videoPlayer.start();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Playback state lives in the VideoManager singleton, so resume and pause follow the
        // fragment becoming visible and hidden.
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

    private void loadCover() {
        if (shareConfig != null) {
            String imageUrl = shareConfig.coverImage;
            // Loads into the controller's cover view, so videoPlayerController must already exist.
            Glide.with(this).load(imageUrl).into(videoPlayerController.getCoverImageView());
            // Passes shareConfig.type plus one, e.g. a type of 0 is sent as 1.
            CrossPromotionStore.getInstance(getActivity().getApplicationContext()).updateVideoRecord(shareConfig.videoId, shareConfig.type + 1);
        }
    }

    private void shareVideo() {
        // Also re-entered from handleMsg after a login, so the scope check runs again before
        // finishing with success.
        if (hasRequiredScopes()) {
            finishWithResult(true, new ApiException());
            return;
        }
        startDouyinAuth();
    }

    private void startDouyinAuth() {
        EventLogger.logEvent("Light_GAME", "good_video_share_douyin_auth", "call_douyin_auth");
        //跳转授权页面，拉起抖音授权
        LoginManager.getInstance().authorize(getActivity(), new LoginManager.LoginCallback() {
            @Override
            public void onSuccess(String s) {
                // The auth code from the authorize callback is exchanged through loginPresenter.
                // Its outcome arrives in handleMsg through messageHandler.
                loginPresenter.login(messageHandler, s, LoginConfig.LoginType.LOGIN_TYPE_DY);
            }

            @Override
            public void onFail(int i, String s) {
                // On failure the error code i is logged and the message shown; the screen stays
                // open so the user can try again.
                EventLogger.logEventWithErrorCode("Light_GAME", "good_video_share_douyin_auth",
                        "douyin_auth_result", "fail", i);
                ToastUtils.show(getActivity(), s);
            }
        });
    }

    /**
     * Both outcomes use RESULT_OK and the caller tells them apart by result_code; error is read
     * only on failure, so the success path passes an empty ApiException. Nothing happens when the
     * fragment is detached or the activity is already finishing, so a second click cannot set a
     * result twice.
     */
    private void finishWithResult(boolean success, ApiException error) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            Intent intent = new Intent();
            if (success) {
                intent.putExtra("result_code", "dy_share_success");
            } else {
                intent.putExtra("result_code", "dy_share_fail");
                intent.putExtra("error_msg", error.getErrorMessage());
                intent.putExtra("error_code", error.getErrorCode());
            }
            // Id, path and type are added on both paths so the caller can match the result to its
            // request.
            intent.putExtra("video_id", videoId);
            intent.putExtra("path", videoPath);
            intent.putExtra("type", type);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public static HiQVideoPreviewFragment newInstance(int type, GameSDKOption.VideoShareConfig videoShareConfig) {
        Bundle bundle = new Bundle();
        HiQVideoPreviewFragment previewFragment = new HiQVideoPreviewFragment();
        // Only "hq_video" and "type" are stored; onCreate reads the absent "config_change" as
        // false.
        bundle.putParcelable("hq_video", videoShareConfig);
        bundle.putInt("type", type);
        previewFragment.setArguments(bundle);
        return previewFragment;
    }

    @Override
    public void handleMsg(Message msg) {
        // Drops messages without a payload and those arriving after the fragment has lost its
        // activity, since the toast and shareVideo need it.
        if (msg.obj == null || getActivity() == null) {
            return;
        }
        // Codes other than 10 and 11 are ignored, and in both branches nothing happens unless the
        // payload is a LoginFailEvent.
        if (msg.what == 10) {
            //授权成功
            if (msg.obj instanceof LoginFailEvent) {
                EventLogger.logEventWithValue("Light_GAME", "good_video_share_douyin_auth",
                        "douyin_auth_result", "success");
                shareVideo();
            }
        } else if (msg.what == 11) {
            //授权失败
            if (msg.obj instanceof LoginFailEvent) {
                LoginFailEvent loginFailEvent = (LoginFailEvent) msg.obj;
                EventLogger.logEventWithErrorCode("Light_GAME", "good_video_share_douyin_auth",
                        "douyin_auth_result", "fail", loginFailEvent.errorCode);
                ToastUtils.show(getActivity(), loginFailEvent.errorMessage);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true for every press, so back does not close the preview here; the buttons'
        // finishWithResult calls are the exits this class provides.
        return true;
    }
}
