/*
 * Shows a queue of announcement windows, one fragment per entry, each rendering an AnnounceInfo
 * page in a WebView. newInstance packs the list and an index into the arguments, and
 * onActivityCreated reads them back. It then picks one of two layouts by announce type, wires the
 * buttons and WebView clients, loads the page and records a show event. Every close, button or
 * back press calls showNextAnnounce, which pushes a fresh fragment for the next index or finishes
 * the host activity after the last one. Update announces bind a download during setup and start it
 * from the update button; onDestroy pauses it otherwise and tears down the WebView and bridge.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.JsBridgeHandler;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.ui.statusbar.StatusBarHelper;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.download.DownloadManager;
import com.ss.union.sdk.views.CircleWebview;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    public static final String TAG = "AnnouncementFragment";
    private WebView webView;
    /**
     * Full list shared by every fragment in the chain; each new fragment gets the same list with a
     * higher index.
     */
    private ArrayList<AnnounceInfo> announces;
    private AnnounceInfo currentAnnounce;
    protected JsBridgeHandler jsBridge;
    private int currentIndex;
    private View closeButton;
    private TextView titleView;
    private Activity activity;
    private View updateContainer;
    private View activityContainer;
    private RelativeLayout userAgreeBottomLayout;
    private Button agreeButton;
    private ImageView userAgreementSwitch;
    /**
     * Set by the retry button and cleared by showError; while it is true, onPageStarted leaves a
     * visible retry view alone.
     */
    boolean retrying = false;
    /**
     * Set when the main page fails to load and cleared only by the retry button; while it is true,
     * onPageFinished does not hide the loading or retry views.
     */
    boolean hasError = false;
    private View loadingView;
    private View retryView;
    /**
     * Starts true and is flipped by the agreement row; the agree button advances either way, and
     * the value only reaches the analytics extra as error_code.
     */
    private boolean userAgreed = true;
    /**
     * Stays 0 until startDownload derives it from the download URL; the same id is used to bind,
     * start and pause the download.
     */
    private long downloadId = 0;
    /**
     * Guards the single download start and also tells onDestroy not to pause the download.
     */
    private boolean updateReported = false;
    private View rootView;
    /**
     * Starts at -1, which matches no real orientation, so the first configuration change always
     * applies the resizing.
     */
    private int orientation = -1;

    /**
     * The bundle keys "announces" and "index" must match the ones read in onActivityCreated; with
     * three announces, newInstance(list, 0) shows the first and later pushes index 1 and then 2.
     */
    public static AnnouncementFragment newInstance(ArrayList<AnnounceInfo> announces, int index) {
        AnnouncementFragment fragment = new AnnouncementFragment();
        Bundle data = new Bundle();
        data.putParcelableArrayList("announces", announces);
        data.putInt("index", index);
        fragment.setArguments(data);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Both layout variants live in this one inflated view; setupViews later shows one
        // container and hides the other.
        rootView = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_ss_fragment_announce_pop"), container, false);
        updateContainer = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "update_user_agree_ll"));
        activityContainer = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "activity_ll"));
        titleView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "announce_title"));
        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is cached here because finishActivity, the download calls and the listeners
        // use it after this point.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle data = getArguments();
        // A missing argument bundle or list closes the host activity instead of showing an empty
        // window.
        if (data == null || data.getParcelableArrayList("announces") == null) {
            finishActivity();
            return;
        }
        announces = data.getParcelableArrayList("announces");

        currentIndex = data.getInt("index");
        // An empty list or a negative index leaves currentAnnounce null, which the next check
        // turns into finishing the activity.
        if (announces.size() > 0 && currentIndex >= 0) {
            currentAnnounce = announces.get(currentIndex);
        }
        if (currentAnnounce == null || TextUtils.isEmpty(currentAnnounce.url)) {
            finishActivity();
            return;
        }
        // setupViews must run first because it assigns webView and installs the clients before the
        // page is loaded.
        setupViews();
        webView.loadUrl(currentAnnounce.url);
        // The shown announce is saved through CrossPromotionStore before the show event is
        // reported.
        CrossPromotionStore.getInstance(getActivity()).save(currentAnnounce);
        reportWindowEvent("window_show");
    }

    private void setupViews() {
        // UPDATE_VERSION gets the update layout and ANNOUNCE gets the rounded activity layout; any
        // other type, including USER_AGGREMENT, gets the agreement variant of the update layout.
        if (currentAnnounce.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            setupLayout(true);
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            setupActivityLayout();
        } else {
            setupLayout(false);
        }
        // closeButton, retryView and webView are only assigned inside the layout methods above, so
        // these calls depend on that branch having run.
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showNextAnnounce();
                reportWindowEvent("window_close");
            }
        });
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marking a retry and clearing the error lets onPageStarted keep the retry state
                // and lets onPageFinished hide the overlays after a successful reload.
                retrying = true;
                hasError = false;
                webView.reload();
                showWebLoading();
            }
        });
        titleView.setText(currentAnnounce.title);
        configureWebView();
        // The bridge is created after configureWebView and linked to both the WebView and this
        // fragment; onDestroy unlinks both.
        jsBridge = AppData.getInstance().newGameSdk(getActivity());
        jsBridge.setWebView(webView);
        jsBridge.setFragment(this);
        // Returns at once unless this is an update announce with both a download URL and a package
        // name.
        startDownload();
    }

    private void configureWebView() {
        StatusBarHelper.with(getActivity()).setEnabled(true).apply(webView);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, HTTP resources inside an HTTPS page are blocked; older
            // versions keep the WebView default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new AnnouncementWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
    }

    private void setupActivityLayout() {
        activityContainer.setVisibility(View.VISIBLE);
        updateContainer.setVisibility(View.GONE);
        webView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "activity_webview"));
        ((CircleWebview)webView).setRadius(getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_circle_webview_redius")));
        closeButton = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_activity_close"));
        loadingView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "loading"));
        retryView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "loading_retry"));
    }

    /**
     * Used both for update announces and for every other non-activity type; the flag decides
     * between update and skip buttons or an agree button with an agreement toggle.
     */
    private void setupLayout(boolean isUpdate) {
        activityContainer.setVisibility(View.GONE);
        updateContainer.setVisibility(View.VISIBLE);
        webView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "webview"));
        closeButton = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "announce_top_close"));
        Button updateBtn = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "update_btn"));
        Button noUpdateBtn = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "un_update_btn"));
        userAgreeBottomLayout = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "user_agree_bottom_rl"));
        agreeButton = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "agree_btn"));
        LinearLayout layout = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "user_agreement_layout"));
        userAgreementSwitch = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "user_agreement_switch"));
        TextView userAgreementTv = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "user_agreement_tv"));
        loadingView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "agree_loading"));
        retryView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "agree_loading_retry"));

        if (isUpdate) {
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the bound download once before moving on, so onDestroy of this
                    // fragment will not pause it.
                    reportUpdateClick();
                    showNextAnnounce();
                    reportWindowEvent("window_click");
                }
            });

            noUpdateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextAnnounce();
                    // Skipping is reported as a window_click carrying event_value "non_download"
                    // rather than as a close.
                    reportEvent("window_click", "non_download");
                }
            });
            layout.setVisibility(View.GONE);
            agreeButton.setVisibility(View.GONE);
            updateBtn.setVisibility(View.VISIBLE);
            noUpdateBtn.setVisibility(View.VISIBLE);
            // The update variant widens the container and fixes the WebView height from dimension
            // resources; the casts assume a LinearLayout parent for the container.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)updateContainer.getLayoutParams();
            layoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_update_width"));
            updateContainer.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams updateWebParams = webView.getLayoutParams();
            updateWebParams.height = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_update_webview_height"));
            webView.setLayoutParams(updateWebParams);
        } else {
            // The server-supplied button text replaces the layout default only when it is
            // non-empty.
            if (!TextUtils.isEmpty(currentAnnounce.buttonText)) {
                agreeButton.setText(currentAnnounce.buttonText);
            }
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNextAnnounce();
                    reportWindowEvent("window_click");
                }
            });

            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the flag and swaps the switch image to match; the flag is
                    // read again only by reportEvent.
                    userAgreed = !userAgreed;
                    if (userAgreed) {
                        userAgreementSwitch.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "tt_ss_agree_user_agreement"));
                    } else {
                        userAgreementSwitch.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "tt_ss_deny_user_agreement"));
                    }
                }
            });
            layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(currentAnnounce.agreementText)) {
                userAgreementTv.setText(currentAnnounce.agreementText);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same-orientation changes return early, so the layout parameters are only rewritten when
        // the orientation really changes.
        if (orientation == newConfig.orientation) {
            return;
        }
        orientation = newConfig.orientation;

        // Only activity and user-agreement announces are resized here; update announces keep the
        // sizes set in setupLayout.
        if (currentAnnounce.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)activityContainer.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_height"));
            layoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_width"));

            activityContainer.setLayoutParams(layoutParams);
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.value) {
            // agreeButton, userAgreeBottomLayout and webView were set by setupLayout(false), which
            // is the path every USER_AGGREMENT announce takes.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)updateContainer.getLayoutParams();

            layoutParams.width = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_width"));

            updateContainer.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams agreementParams = (RelativeLayout.LayoutParams)agreeButton.getLayoutParams();
            agreementParams.leftMargin = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_left"));
            // The right margin reuses the left-margin dimension, so the button stays symmetric.
            agreementParams.rightMargin = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_left"));

            agreeButton.setLayoutParams(agreementParams);

            userAgreeBottomLayout.setPadding(userAgreeBottomLayout.getPaddingLeft(), userAgreeBottomLayout.getPaddingTop(),
                    userAgreeBottomLayout.getPaddingRight(), getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_margin_bottom")));
            RelativeLayout.LayoutParams webViewParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();

            webViewParams.height = getResources().getDimensionPixelSize(ResourceHelper.getInstance().getIdentifier("dimen", "lg_tt_ss_announce_agree_webveiw_height"));
            webView.setLayoutParams(webViewParams);
        }

    }


    /**
     * Called from the retry button: the retry view is hidden and the loading view shown until
     * progress or onPageFinished hides it again.
     */
    private void showWebLoading() {
        webView.setVisibility(View.VISIBLE);
        if (retryView != null) {
            retryView.setVisibility(View.GONE);
        }
        if (loadingView != null){
            loadingView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Keeps the WebView visible under the retry view and records the error so onPageFinished
     * leaves the overlays in place.
     */
    private void showError() {
        webView.setVisibility(View.VISIBLE);
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
        }
        retrying = false;
        hasError = true;
    }

    /**
     * Only a finished load (100 or more) hides the loading view; lower values leave it as it is.
     */
    private void updateProgress(int progress) {
        if (progress >= 100) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    public AnnounceInfo getAnnounceInfo() {
        return currentAnnounce;
    }

    /**
     * At the last index the activity is finished; otherwise a new fragment for the next index is
     * pushed, for example index 1 of three announces pushes index 2.
     */
    public void showNextAnnounce() {
        if (currentIndex >= announces.size() - 1) {
            finishActivity();
            return;
        }
        AnnouncementFragment fragment = newInstance(announces, currentIndex + 1);
        pushFragment(fragment);
    }

    private void startDownload() {
        if (currentAnnounce.type != AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            return;
        }
        if (TextUtils.isEmpty(currentAnnounce.downloadUrl) || TextUtils.isEmpty(currentAnnounce.packageName)) {
            return;
        }

        String downloadUrl = currentAnnounce.downloadUrl;
        String packageName = currentAnnounce.packageName;
        String appName = currentAnnounce.appName;

        // Non-negative download id derived from the download URL
        int hashCode = downloadUrl.hashCode();
        // A negative hash is negated, so a hash of -42 gives id 42; equal URLs always map to the
        // same id across fragments.
        downloadId = hashCode < 0 ? -hashCode : hashCode;

        // Each listener callback only logs; no UI state changes with download progress.
        com.ss.android.c.a.d.d listener = new com.ss.android.c.a.d.d() {
            @Override
            public void onIdle() {
                Logger.debug(TAG, "onIdle");
            }

            @Override
            public void onDownloadStart(com.ss.android.c.a.d.c downloadModel, com.ss.android.c.a.d.a_2 downloadController) {
                Logger.debug(TAG, "DownloadListenerForBtn onDownloadStart");
            }

            @Override
            public void onDownloadActive(com.ss.android.c.a.e.c downloadInfo, int i) {
                Logger.debug(TAG, "DownloadListenerForBtn onDownloadActive percent:" + i);
            }

            @Override
            public void onDownloadPaused(com.ss.android.c.a.e.c downloadInfo, int i) {
                Logger.debug(TAG, "DownloadListenerForBtn onDownloadPaused");
            }

            @Override
            public void onDownloadFailed(com.ss.android.c.a.e.c downloadInfo) {
                Logger.debug(TAG, "DownloadListenerForBtn onDownloadFailed");
            }

            @Override
            public void onInstalled(com.ss.android.c.a.e.c downloadInfo) {
                Logger.debug(TAG, "DownloadListenerForBtn onInstalled");
            }

            @Override
            public void onDownloadFinished(com.ss.android.c.a.e.c downloadInfo) {
                Logger.error(TAG, "DownloadListenerForBtn onDownloadFinished");
            }
        };
        // Binding registers the download under downloadId but does not start it; reportUpdateClick
        // starts it.
        DownloadManager.getInstance().bindDownload(activity, downloadId, downloadUrl, packageName,
                appName, currentAnnounce.downloadExtra, listener);
        DownloadManager.getInstance().setNotificationEnabled(activity, true);

    }

    /**
     * Starts the download with the announce label and id as tracking data; later calls return
     * early because updateReported is already true.
     */
    private void reportUpdateClick() {
        if (updateReported) {
            return;
        }
        DownloadManager.getInstance().download(activity, downloadId, currentAnnounce.label, -1L,
                currentAnnounce.id, "update_window", "");
        updateReported = true;
    }

    /**
     * Builds a JSON object of the announce's image and content links plus a device id and passes
     * it to the page's noticeInfo bridge function; a failing put is logged and the partly filled
     * object is still sent.
     */
    private void sendNoticeInfo() {
        JSONObject data = new JSONObject();
        try {
            data.put("image", currentAnnounce.image);
            data.put("content", currentAnnounce.content);
            data.put("image_link", currentAnnounce.imageLink);
            data.put("image_last_link", currentAnnounce.imageLastLink);
            data.put("content_last_link", currentAnnounce.contentLastLink);
            data.put("bd_did", AppLog.getDid());
        } catch (JSONException e) {
            Logger.error(TAG, "JSONException:" + e.getMessage());
        }
        // The JSON text is placed directly into the script as an object literal argument.
        String call = "javascript:ToutiaoJSBridge.noticeInfo(" + data.toString() + ");";
        runJavascript(call);
    }

    private void runJavascript(String call) {
        // evaluateJavascript exists from KitKat on and returns the result to the callback, which
        // only logs it; older versions run the script as a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(call, new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    logValue((String) value);
                }

                public void logValue(String value){
                    Logger.debug(TAG, "value:" + value);
                }
            });
        } else {

            webView.loadUrl(call);
        }
    }


    @Override
    public boolean onBackPressed() {
        reportWindowEvent("window_back");
        showNextAnnounce();
        return true;
    }

    private void cancelDownload() {
        DownloadManager.getInstance().pauseDownload(downloadId);
    }

    private void reportWindowEvent(String name) {
        reportEvent(name, "");
    }

    /**
     * Maps the announce type to an event type, leaving it empty for other types, and attaches the
     * notice id plus an optional event value before sending the event under the announce label.
     */
    private void reportEvent(String name, String eventValue) {
        JSONObject extra = new JSONObject();
        String eventType = "";
        if (currentAnnounce.type == AnnounceInfo.AnnounceType.ANNOUNCE.value) {
            eventType = "activity_window";
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.UPDATE_VERSION.value) {
            eventType = "update_window";
        } else if (currentAnnounce.type == AnnounceInfo.AnnounceType.USER_AGGREMENT.value) {
            eventType = "authorize_window";
        }

        try {
            if (name.equals("window_click") && eventType.equals("authorize_window")) {
                // Only clicks in the agreement window carry error_code: 0 when the toggle is on, 1
                // when the user switched it off before clicking.
                extra.put("error_code", userAgreed ? 0 : 1);
            }
            extra.put("event_type_value", eventType);
            extra.put("notice_id", currentAnnounce.id);
            if (!TextUtils.isEmpty(eventValue)) {
                extra.put("event_value", eventValue);
            }
        } catch (JSONException e) {
            Logger.debug(TAG, "JSONException:" + e.getMessage());
        }
        DeviceIdentity.onEventWithValue("Light_GAME", name, currentAnnounce.label, extra);
    }

    private void finishActivity() {
        // Skipping an already finishing activity avoids finishing it twice when several paths end
        // the queue.
        if (activity.isFinishing()) {
            return;
        }
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bound download is paused when the fragment is destroyed, including when moving on to
        // the next announce, unless the user asked for it with the update button.
        if (!updateReported) {
            // Runs on every destroy, including moving to the next announce, unless the update
            // button already started the download.
            cancelDownload();
        }
        if (webView != null) {
            // Loading empty content and clearing history before detaching and destroying stops the
            // page's content before the WebView is released.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
            if (jsBridge != null) {
                // Both links are cleared so the bridge no longer reaches this fragment or its
                // destroyed WebView.
                jsBridge.setFragment((Fragment) null);
                jsBridge.setWebView((WebView) null);
                jsBridge = null;
            }
        }
    }


    class AnnouncementWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String url) {
            Logger.debug(TAG, "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Logger.debug(TAG, "shouldOverrideUrlLoading " + url);
            // URLs that AppInstallChecker accepts load normally in the WebView; every other URL is
            // consumed here and never loaded.
            if (AppInstallChecker.shouldLoad(url)) {
                return false;
            }
            try {
                Uri uri = Uri.parse(url);
                // Only the custom scheme is handed to the JS bridge; bridge exceptions are logged
                // and the URL is still consumed.
                if ("bytedance".equals(uri.getScheme())) {
                    if (jsBridge != null) {
                        try {
                            jsBridge.handleUri(uri);
                        } catch (Exception e) {
                            Logger.warn(TAG, "TTAndroidObj handleUri exception: " + e);
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            } catch (Exception e) {
                // If parsing fails the URL falls through to false and the WebView loads it.
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            Logger.error(TAG, "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // On Marshmallow and later the request-based overload below handles errors, so this
            // legacy callback returns to avoid showing the error twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logger.error(TAG, "onReceivedError: " + view.getUrl() + ",error:" + error.getErrorCode() + ",:"
                    + error.getDescription() + ",url:" + view.getUrl() + ",:" + request.getUrl());
            // Only a failure of the main page URL shows the error view; failing sub-resources such
            // as images are logged and ignored.
            if (request.getUrl().toString().equals(view.getUrl())) {
                showError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            // The notice data is sent only when the finished URL equals the announce URL exactly,
            // so a redirected page does not receive it.
            if (url.equals(currentAnnounce.url)){
                sendNoticeInfo();
            }
            super.onPageFinished(webView, url);
            // After an error the retry view stays up until the retry button clears hasError and a
            // reload finishes.
            if (!hasError) {
                AnnouncementFragment.this.webView.setVisibility(View.VISIBLE);
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            // A visible retry view is hidden when a new load starts, unless that load was started
            // by the retry button.
            if (retryView != null && retryView.getVisibility() == View.VISIBLE && !retrying) {
                retryView.setVisibility(View.GONE);
            }
        }
    }

    class ProgressWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.debug(TAG, "onProgressChanged:" + newProgress);
            // Progress only matters at completion, where updateProgress hides the loading view.
            updateProgress(newProgress);
        }
    }

}
