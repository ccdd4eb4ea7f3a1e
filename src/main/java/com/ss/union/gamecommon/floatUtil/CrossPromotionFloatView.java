/*
 * Shows a cross-promotion banner as a floating window above an activity and drives its download
 * button from download callbacks. The setters fill one WindowManager.LayoutParams, so setView,
 * setSize and setPosition must run before show, which adds the view with those params. show styles
 * the root view with the promotion's theme and text colours, then binds a listener that updates
 * the progress bar, label and icon and writes status changes to CrossPromotionStore. Clicks start
 * the download unless one is running, and dismiss pauses it, removes the view and deletes the
 * stored promotion once it has finished downloading.
 */
package com.ss.union.gamecommon.floatUtil;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.downloader.api.core.DownloadController;
import com.ss.android.downloader.api.core.DownloadModel;
import com.ss.android.downloader.api.core.DownloadStatusListener;
import com.ss.android.downloader.api.info.DownloadInfo2;
import com.ss.union.gamecommon.model.CrossPromotion;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.download.DownloadManager;
import com.ss.union.sdk.debug.DebugLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class CrossPromotionFloatView extends BaseFloatView implements View.OnClickListener {
    private static final String TAG = "b";

    private final WindowManager windowManager;
    /**
     * Set by the listener callbacks and cleared by stopDownload; while true, onClick reports the
     * click but starts no new download.
     */
    private boolean downloading;
    private RelativeLayout downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadText;
    private View rootView;
    private final CrossPromotion crossPromotion;
    private final WindowManager.LayoutParams layoutParams;
    private ProgressBar progressBar;
    /**
     * Stays 0 until startDownload copies the promotion id, so stopDownload before show pauses id
     * 0.
     */
    private long adId = 0;
    private Context context;
    private Activity activity;

    private int x;
    private int y;
    private DownloadManager downloadManager;

    CrossPromotionFloatView(Activity activity, CrossPromotion crossPromotion) {
        this.activity = activity;
        windowManager = activity.getWindowManager();

        this.crossPromotion = crossPromotion;
        layoutParams = new WindowManager.LayoutParams();
        context = activity.getApplicationContext();
        downloadManager = DownloadManager.getInstance();
    }


    @Override
    public void setSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }


    @Override
    public void setView(View view) {
        // FLAG_NOT_TOUCH_MODAL passes touches outside the window on to the activity, and
        // FLAG_NOT_FOCUSABLE keeps key input with the activity.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.windowAnimations = 0;
        rootView = view;
    }

    @Override
    public void setPosition(int gravity, int x, int y) {
        // x and y are offsets measured from the edge that gravity picks.
        this.layoutParams.gravity = gravity;
        this.layoutParams.x = this.x = x;
        this.layoutParams.y = this.y = y;
    }

    @Override
    public void show() {
        if (crossPromotion == null) {
            return;
        }
        // These three steps look up progressBar, downloadText and downloadIcon, which the listener
        // bound in startDownload uses, so they must run before it; Color.parseColor throws on a
        // malformed colour string, which aborts show before addView.
        initBackground();
        initProgress();
        applyColors();
        rootView.setOnClickListener(this);
        layoutParams.format = PixelFormat.RGBA_8888;
        startDownload();
        try {
            // A 400 ms wobble through -4, 4, -4, 2 and -4 degrees; if the animator fails, the
            // error is logged and the window is still added.
            ObjectAnimator animator = ObjectAnimator.ofFloat(rootView, "rotation", -4, 4, -4, 2, -4);
            animator.setDuration(400);
            animator.start();
        } catch (Exception e) {
            DebugLog.log(TAG, "fun_cross_promotion 交叉推广", "FloatPhone init() " + Log.getStackTraceString(e));
        }

        windowManager.addView(rootView, layoutParams);
        // Reports "show" with 1 on display; dismiss reports "show" again with 0.
        reportEvent(crossPromotion, "show", 1);
    }

    private void applyColors() {
        downloadText = (TextView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tv_game_download"));
        downloadIcon = (ImageView) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "iv_download"));
        downloadText.setTextColor(Color.parseColor(crossPromotion.getTextColor()));
        downloadIcon.setColorFilter(Color.parseColor(crossPromotion.getTextColor()));
    }

    private void initProgress() {
        progressBar = (ProgressBar) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "tv_download_progress"));
        // With a max of 100, progress is the download percentage.
        progressBar.setMax(100);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#69ffffff"));
        background.setStroke(DensityUtils.dp2px(context, 1),
                Color.parseColor("#00ffffff"));
        GradientDrawable fill = new GradientDrawable();
        fill.setColor(Color.parseColor(crossPromotion.getThemeColor()));
        fill.setStroke(DensityUtils.dp2px(context, 1),
                Color.parseColor("#00ffffff"));
        // The progress bar sets the clip level from progress, so the fill shows from the left in
        // proportion; at 40 only the left 40% of the theme-coloured fill is drawn over the
        // translucent track.
        ClipDrawable clipDrawable = new ClipDrawable(fill, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        LayerDrawable progresses = new LayerDrawable(new Drawable[]{background, clipDrawable});
        progressBar.setProgressDrawable(progresses);
    }

    private void initBackground() {
        downloadLayout = (RelativeLayout) rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "rl_download"));
        GradientDrawable downBackground = new GradientDrawable();
        downBackground.setShape(GradientDrawable.RECTANGLE);
        downBackground.setColor(Color.parseColor(crossPromotion.getThemeColor()));

        downBackground.setStroke(DensityUtils.dp2px(context, 2),
                Color.parseColor("#00ffffff"));
        downloadLayout.setBackground(downBackground);
    }

    private static void reportEvent(CrossPromotion crossPromotion, String action, int value) {
        // A JSONException is only printed, so the event is still sent with whatever fields were
        // put before it.
        JSONObject endExtraJson = new JSONObject();
        try {
            endExtraJson.put("position", "video_window");
            endExtraJson.put("rec_id", crossPromotion.getId());
            endExtraJson.put("rec_package_name", crossPromotion.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceIdentity.onEventWithValue("Light_GAME", action, value, endExtraJson);
    }

    @Override
    public void dismiss() {
        // Steps run in this order: notifications off, download paused, view removed; removeView
        // throws if the view was never added, and in that case the record deletion and the show-0
        // event below are skipped.
        downloadManager.setNotificationEnabled(context, false);
        stopDownload();
        windowManager.removeView(rootView);
        // Status 3 is set by onDownloadFinished, so the stored promotion is deleted only after a
        // download completed during this window.
        if (crossPromotion != null && crossPromotion.getStatus() == 3) {
            DebugLog.log("LightGameLog", "dismiss():  delete the crossPromotion show twice "
                    + CrossPromotionStore.getInstance(context).delete(crossPromotion.getId()));
        }
        if (crossPromotion != null) {
            reportEvent(crossPromotion, "show", 0);
        }
    }

    @Override
    public void onClick(View v) {
        if (crossPromotion != null) {
            // The click is reported with the download type as its value, even when a download is
            // already running and nothing else happens.
            reportEvent(crossPromotion, "click", crossPromotion.getDownloadType());
        }
        if (this.downloading)
            return;
        handleClick();
    }


    void startDownload() {
        if (crossPromotion == null) {
            return;
        }
        String url = crossPromotion.getDownloadUrl();
        String packageName = crossPromotion.getPackageName();
        String appName = crossPromotion.getAppName();
        adId = crossPromotion.getId();
        DownloadStatusListener listener = new DownloadStatusListener() {
            @Override
            public void onIdle() {
                // An idle download restores the full bar, the promotion's own button text and the
                // icon that the other callbacks hide.
                downloading = false;
                Log.e(TAG, "onIdle");
                progressBar.setProgress(100);
                downloadText.setText(crossPromotion.getButtonText());
                downloadText.setTextColor(Color.parseColor(crossPromotion.getTextColor()));
                if (downloadIcon.getVisibility() == View.GONE) {
                    downloadIcon.setVisibility(View.VISIBLE);
                    downloadIcon.setColorFilter(Color.parseColor(crossPromotion.getTextColor()));
                }
            }

            @Override
            public void onDownloadStart(@NonNull DownloadModel downloadModel, DownloadController downloadController) {
                downloading = true;
                hideDownloadIcon();
                // The store records status 1 when a download starts and 3 when it finishes.
                int result = CrossPromotionStore.getInstance(context).updateStatus(crossPromotion.getId(), 1);
                Log.e(TAG, "DownloadListenerForBtn onDownloadStart the result of update " + result);
            }

            @Override
            public void onDownloadActive(DownloadInfo2 downloadInfo2, int i) {
                downloading = true;
                progressBar.setProgress(i);
                hideDownloadIcon();
                // i is the percentage, so 37 gives "下载中 37 %", and the bar moves to the same
                // value.
                downloadText.setText(String.format(Locale.getDefault(), "下载中 %d %%", i));
            }

            @Override
            public void onDownloadPaused(DownloadInfo2 downloadInfo2, int i) {
                downloading = false;
                hideDownloadIcon();
                downloadText.setText("继续下载");
            }

            @Override
            public void onDownloadFailed(DownloadInfo2 downloadInfo2) {
                downloading = false;
            }

            @Override
            public void onInstalled(DownloadInfo2 downloadInfo2) {
                downloading = false;
                hideDownloadIcon();
                downloadText.setText("打开");
                progressBar.setProgress(100);
                // Once the app is installed, the promotion is removed from the store so it is not
                // offered again.
                DebugLog.log("LightGameLog", "onInstalled:   the crossPromotion has installed ,so delete it ,the result of delete is "
                        + CrossPromotionStore.getInstance(context).delete(crossPromotion.getId()));
            }

            @Override
            public void onDownloadFinished(DownloadInfo2 downloadInfo2) {
                downloading = false;
                Log.e(TAG, "DownloadListenerForBtn onDownloadFinished");
                progressBar.setProgress(100);
                hideDownloadIcon();
                downloadText.setText("安装");
                // Status 3 tells dismiss to delete the promotion when the window closes.
                crossPromotion.setStatus(3);
                DebugLog.log("LightGameLog", "onDownloadFinished:   the crossPromotion has download finish! "
                        + CrossPromotionStore.getInstance(context).updateStatus(crossPromotion.getId(), 3));
            }
        };
        // The listener is bound under adId, which is the same id that stopDownload pauses.
        downloadManager.bindDownload(context, adId, url, packageName, appName, null, listener);
        // Notifications are enabled only while the window is bound; dismiss turns them off again.
        downloadManager.setNotificationEnabled(context, true);
    }

    private void hideDownloadIcon() {
        // Acts only while the icon is visible; zeroing the text margins lets the label take the
        // space the icon used.
        if (downloadIcon.getVisibility() != View.GONE) {
            downloadIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadText.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            downloadText.setLayoutParams(layoutParams);
        }
    }

    private void handleClick() {
        downloadManager.download(activity, adId, crossPromotion.getDownloadType(), crossPromotion.getId(), -1, "", crossPromotion.getPackageName());
    }

    void stopDownload() {
        downloadManager.pauseDownload(adId);
        downloading = false;
    }
}
