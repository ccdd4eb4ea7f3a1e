/*
 * Shows a web page in a WebView inside the host activity, with a title bar, a progress bar and a
 * load-failure view with a reload button. When a main-page URL argument is given, it also adds a
 * floating draggable back button. onCreate saves the window's flags, status bar colour and system
 * UI visibility before recolouring the status bar, and onDestroy puts them back. The WebView and
 * chrome clients share the isRetrying and hasLoadError flags, which decide whether the page or the
 * failure view is visible. A bridge object registered for page scripts exposes app and device
 * info, app install checks, app launch, download, deeplinks, closing the page and showing or
 * hiding the back button.
 */
package com.ss.union.login.sdk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IOaidObserver;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.OrientationUtils;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.device.DeviceInfo;
import com.ss.union.sdk.views.DragView;
import com.ss.union.web.client.BaseWebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowserFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {
    /**
     * Static, so every instance shares it: whichever fragment resumes next reloads its page and
     * clears the flag.
     */
    public static boolean needReload = false;
    private Activity activity;
    private TextView titleView;
    private LinearLayout loadFailView;
    private WebView webView;
    private View backView;
    private DragView dragBackView;
    /**
     * Read from the "extra_micro_main_page" argument; when non-empty, the status bar turns black,
     * the progress bar is not shown and a floating back button is created.
     */
    private String mainPageUrl;
    // The page the WebView shows now; the bridge is called off the main thread, where the WebView can't be asked
    private volatile String pageUrl;

    private ProgressBar progressBar;

    /**
     * Set by the reload button and cleared by showLoadError; while it is true, onPageStarted
     * leaves a visible failure view in place.
     */
    boolean isRetrying = false;
    /**
     * Set by showLoadError and cleared by reload; onPageFinished brings the page back only while
     * it is false, since it also fires after a failed load.
     */
    boolean hasLoadError = false;

    private Button reloadButton;
    /**
     * Stays null if capture failed or no activity was attached, which makes restoreWindowState do
     * nothing.
     */
    private WindowState savedWindowState;

    /**
     * Bound to the looper of the thread that builds the fragment; the bridge posts its OAID
     * lookups here.
     */
    private Handler handler = new Handler();
    private boolean errorShown = true;

    /**
     * Snapshot of the three window properties that onCreate may change, so they can be put back on
     * destroy.
     */
    static class WindowState {
        public int flags;
        public int statusBarColor;
        public int systemUiVisibility;

        public WindowState(int flags, int statusBarColor, int systemUiVisibility) {
            this.statusBarColor = statusBarColor;
            this.systemUiVisibility = systemUiVisibility;
            this.flags = flags;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mainPageUrl = bundle.getString("extra_micro_main_page");
        }
        try {
            // Must run before setStatusBar so the snapshot holds the window's look from before
            // this fragment changed it.
            captureWindowState();
        } catch (Throwable throwable) {
        }
        try {
            if (TextUtils.isEmpty(mainPageUrl)) {
                OrientationUtils.setStatusBar(getActivity(), Color.WHITE);
            } else {
                OrientationUtils.setStatusBar(getActivity(), Color.BLACK, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void captureWindowState() {
        if (getActivity() == null || getActivity().getWindow() == null) {
            return;
        }
        Window window = getActivity().getWindow();
        int flags = window.getAttributes().flags;
        // Before Lollipop the status bar colour can't be read, so white is stored instead.
        int statusBarColor = Color.WHITE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusBarColor = window.getStatusBarColor();
        }
        int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
        savedWindowState = new WindowState(flags, statusBarColor, systemUiVisibility);
    }

    @SuppressLint("NewApi")
    private void restoreWindowState() {
        if (savedWindowState == null) {
            return;
        }

        Activity attachedActivity = getActivity();
        if (attachedActivity == null) {
            return;
        }

        // Restoring is skipped once the activity is destroyed or finishing, because its window is
        // going away.
        if (attachedActivity.isDestroyed()) {
            return;
        }

        if (attachedActivity.isFinishing()) {
            return;
        }

        Window window = getActivity().getWindow();
        // Clears every flag set now and then adds the saved ones, so the result is exactly the
        // saved set; for example current flags 0b1010 and saved 0b0011 end as 0b0011.
        window.clearFlags(window.getAttributes().flags);
        window.addFlags(savedWindowState.flags);
        window.getDecorView().setSystemUiVisibility(savedWindowState.systemUiVisibility);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(savedWindowState.statusBarColor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            restoreWindowState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nulled after destroy; handleBack and onBackPressed check for null before using it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Layout and view ids are looked up by name through ResourceHelper at run time rather than
        // from compiled resource constants.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_browser_fragment_layout"), container, false);

        webView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ss_webview"));
        titleView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
        backView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_back"));
        loadFailView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_loading_fail"));
        reloadButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_reload"));
        progressBar = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "progress_bar"));
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRetrying keeps the failure view up while the reload starts, clearing
                // hasLoadError lets onPageFinished hide it if the reload succeeds, and showWebView
                // shows the page at once.
                isRetrying = true;
                hasLoadError = false;
                webView.reload();
                showWebView();
            }
        });
        adjustTopMargin(view);
        return view;
    }

    /**
     * Below Android M only, when the root view starts inside the status bar, this pushes "ll_top"
     * down by the overlap; for example a 72 px status bar with the root at y = 24 gives a top
     * margin of 48. Any exception is ignored.
     */
    private void adjustTopMargin(View rootView) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            int[] loc = new int[2];
            rootView.getLocationOnScreen(loc);
            Log.d("location:", "" + loc[1]);
            int sbHeight = ScreenUtils.getStatusBarHeight(getActivity());
            if (loc[1] < sbHeight) {
                View topView = rootView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_top"));
                if (topView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                    params.topMargin = sbHeight - loc[1];
                    topView.setLayoutParams(params);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Steps back in web history first; otherwise it pops one fragment back-stack entry, releasing
     * the drag view first. With an empty back stack it does nothing, and exceptions such as a
     * detached activity are caught.
     */
    protected void handleBack() {
        try {
            hideKeyboard(backView);
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (dragBackView != null) {
                        dragBackView.release();
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept for initDragView, which runs later from an idle handler.
        activity = getActivity();
        if (activity == null) {
            return;
        }
        Bundle bundle = getArguments();
        // Reads the URL, title and hide-title flag from the same arguments bundle that onCreate
        // read.
        String url = bundle.getString("extra_url");
        String title = bundle.getString("extra_title");
        boolean hideTitleLayout = bundle.getBoolean("extra_hide_title_layout", false);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (hideTitleLayout) {
            // topLayout is inherited from the parent class.
            topLayout.setVisibility(View.GONE);
        }

        // Must come before loadUrl so that the clients and the script bridge are in place for the
        // first page.
        initWebView();

        if (!TextUtils.isEmpty(url)) {
            // Set before loading so that getAppInfo can compare hosts even before onPageStarted
            // has run.
            pageUrl = url;
            webView.loadUrl(url);
        }

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        if (!TextUtils.isEmpty(mainPageUrl)) {
            // Create the floating back button once the main thread is idle
            Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    initDragView(mainPageUrl);
                    // Returning false removes the idle handler after its single run.
                    return false;
                }
            });
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initDragView(String url) {
        // Built only on the first call; later calls keep the existing view.
        if (dragBackView == null) {
            dragBackView = new DragView(activity, null, url);
            dragBackView.setmBackClick(new DragView.onBackClick() {
                @Override
                public void onClick() {
                    handleBack();
                }
            });
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        com.ss.union.sdk.article.base.ui.statusbar.StatusBarHelper.with(getActivity()).setEnabled(true).apply(webView);

        WebSettings settings = webView.getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A secure page will not load any plain-HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        String ua = webView.getSettings().getUserAgentString();
        // Appends a fixed marker to the WebView's default user agent, so pages can tell they run
        // inside this container.
        webView.getSettings().setUserAgentString(ua + ";/android_ohayoo_sdk");
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserChromeClient());

        // Building the bridge here collects the app info at that moment; page scripts reach it
        // under the name "game_js_obj".
        webView.addJavascriptInterface(new JsBridge(), "game_js_obj");
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the system back press while web history exists; false leaves it
        // to the host.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            errorShown = false;
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needReload) {
            needReload = false;
            try {
                if (null != webView) {
                    webView.reload();
                }
            } catch (Throwable throwable) {
            }
        }
    }

    class BrowserWebViewClient extends BaseWebViewClient {
        @Override
        public void onLoadResource(WebView webView, String s) {
            Logger.info("BrowserFragment", "onLoadResource " + s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.info("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // From M on, the request-based overload below reports errors, so this one returns to
            // avoid showing the failure twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main-frame load shows the failure view; failed subresources such as
            // images are ignored.
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling refuses any page whose certificate fails, so it is not shown.
            handler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.isDebug()) {
                Logger.debug("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // A failed load still reaches onPageFinished; hasLoadError keeps the failure view up
            // in that case.
            if (!hasLoadError) {
                loadFailView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Recorded on every navigation start; the bridge reads it from another thread to check
            // the page's host.
            pageUrl = url;
            Logger.debug("BrowserFragment", "onPageStarted " + url);
            if (TextUtils.isEmpty(mainPageUrl)) {
                progressBar.setVisibility(View.VISIBLE);
            }
            // A new navigation that is not a retry hides a stale failure view; during a retry it
            // stays until the page finishes or fails again.
            if (loadFailView.getVisibility() == View.VISIBLE && !isRetrying) {
                loadFailView.setVisibility(View.GONE);
            }
        }
    }

    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mainPageUrl)) {
            // In main-page mode the progress bar stays hidden.
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void showLoadError() {
        errorShown = true;
        webView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
        // The floating back button is revealed even if the page hid it, so the user can still
        // leave a failed page.
        if (dragBackView != null) {
            dragBackView.setVisibility(View.VISIBLE);
        }
        isRetrying = false;
        hasLoadError = true;
    }

    class BrowserChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            super.onProgressChanged(webView, i);
            Logger.info("BrowserFragment", "onProgressChanged:" + i);
            updateProgress(i);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // Once the page reports a title it replaces the argument title; null titles are
            // ignored.
            if (titleView != null && s != null) {
                titleView.setText(s);
            }
        }
    }

    private void updateProgress(int progress) {
        // The progress value is only shown outside main-page mode, but the bar is hidden at 100 in
        // both modes.
        if (TextUtils.isEmpty(mainPageUrl)) {
            progressBar.setProgress(progress);
        }
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Its annotated methods are called by the WebView on a background thread, so view changes are
     * posted to the UI thread.
     */
    private class JsBridge {
        private JSONObject appInfo;
        /**
         * Number of extra OAID attempts, made 500 ms apart.
         */
        private int retryCount = 3;

        public JsBridge() {
            final Context context = getContext();
            // Without a context, appInfo stays null and getAppInfo returns an empty string.
            if (context == null) {
                return;
            }

            SdkManager sdkManager = SdkManager.getInstance();
            DeviceInfo deviceInfo = DeviceInfo.from(sdkManager.getOaid());
            AppData appData = AppData.getInstance();
            String open_id = appData.getOpenId();
            String did = AppLog.getDid();
            String token = appData.getToken();

            appInfo = new JSONObject();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Missing device id, open id and token are sent as empty strings rather than being
                // left out.
                appInfo.put("device_id", TextUtils.isEmpty(did) ? "" : did);
                appInfo.put("open_id", TextUtils.isEmpty(open_id) ? "" : open_id);
                appInfo.put("token", TextUtils.isEmpty(token) ? "" : token);
                appInfo.put("openudid", deviceInfo.openUdid);
                appInfo.put("sdk_version", sdkManager.getSdkId());
                appInfo.put("sdk_type", "lg_sdk");
                // "DEVICE" when the app data reports mode none, otherwise "ACCOUNT".
                appInfo.put("account_type", AppData.getInstance().isModeNone() ? "DEVICE" : "ACCOUNT");
                // The display name is only added when the app label is a string resource (labelRes
                // > 0); a literal label is skipped.
                if (packageInfo.applicationInfo != null && packageInfo.applicationInfo.labelRes > 0) {
                    appInfo.put("display_name", context.getString(packageInfo.applicationInfo.labelRes));
                }
                appInfo.put("os", "Android");
                appInfo.put("version_code", sdkManager.getVersionCode());
                appInfo.put("device_brand", Build.BRAND.toLowerCase());
                appInfo.put("device_model", Build.MODEL);
                // Version name of a fixed other package, or empty when that package is not
                // installed.
                appInfo.put("u_version_name", getAppVersion(context));
                try {
                    String version = android.os.Build.VERSION.RELEASE;
                    // The OS version is cut to 10 characters; for example "12.1.0-beta-extra"
                    // becomes "12.1.0-bet".
                    if (version != null && version.length() > 10) {
                        version = version.substring(0, 10);
                    }
                    appInfo.put("os_version", version);
                } catch (Exception e) {
                }
                StringBuilder rom = new StringBuilder();
                try {
                    // Prefixed with a marker when PackageUtils reports that ROM, followed by the
                    // incremental build string.
                    if (PackageUtils.isMiui()) {
                        rom.append("MIUI-");
                    }
                    rom.append(Build.VERSION.INCREMENTAL);
                    appInfo.put("rom", rom.toString());
                } catch (Throwable th) {
                }
            } catch (Exception e) {
                // If the lookup or a put fails, the keys after that point are missing, but appInfo
                // stays non-null and is still served.
                e.printStackTrace();
            }
            // The OAID is fetched later on the handler's thread, not during construction.
            handler.post(fetchOaidTask);
        }

        private String getAppVersion(Context context) {
            String version = "";
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo("com.bd.ad.game.union", 0);
                version = pi.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return version;
        }

        // Waits for the OAID and retries a limited number of times if it is not available yet
        private Runnable fetchOaidTask = new Runnable() {
            @Override
            public void run() {
                // Each run registers a new observer. A non-empty id is stored under "oaid";
                // otherwise the task is posted again after 500 ms while retries remain, so it runs
                // at most four times in total.
                AppLog.setOaidObserver(new IOaidObserver() {
                    @Override
                    public void onOaidLoaded(IOaidObserver.Oaid oaid) {
                        if (oaid != null && !TextUtils.isEmpty(oaid.id)) {
                            try {
                                appInfo.put("oaid", oaid.id);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (retryCount > 0) {
                            retryCount--;
                            handler.postDelayed(fetchOaidTask, 500);
                        }
                    }
                });
            }
        };

        @JavascriptInterface
        public String getAppInfo() {
            // The user's token and the device's ids go only to pages on the host of the page this browser opened
            String openedHost = Uri.parse(String.valueOf(getArguments().getString("extra_url"))).getHost();
            if (appInfo == null || openedHost == null || !openedHost.equals(Uri.parse(String.valueOf(pageUrl)).getHost())) {
                return "";
            }
            // Serialised on each call, so "oaid" appears only once the observer has stored it.
            return appInfo.toString();
        }

        @JavascriptInterface
        public void closePage() {
            if (getActivity() != null) {
                // Finishes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        }

        @JavascriptInterface
        public boolean isAppInstalled(String packageName) {
            // False when there is no context or the package name is empty.
            boolean success = false;
            Context context = getContext();
            if (context != null && !TextUtils.isEmpty(packageName)) {
                success = PackageUtils.isPackageInstalled(context, packageName);
            }
            return success;
        }

        @JavascriptInterface
        public void downloadApp(String param) {
            FragmentActivity activity = getActivity();
            if (activity == null || TextUtils.isEmpty(param)) {
                return;
            }
            String url = null;
            String name = null;
            String pkg = null;
            try {
                JSONObject object = new JSONObject(param);
                url = object.optString("download_url");
                name = object.optString("app_name");
                pkg = object.optString("pkg_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(pkg)) {
                com.ss.union.sdk.article.base.util.AppInstallChecker.downloadApp(url, name, activity, true);
            }
        }

        @JavascriptInterface
        public void launchApp(String packageName) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // Launches only an installed app that has a launch intent; in every other case it
            // shows a toast asking the user to download the app first.
            if (isAppInstalled(packageName)) {
                Intent intent = PackageUtils.getLaunchIntent(activity, packageName);
                if (intent != null) {
                    activity.startActivity(intent);
                    return;
                }
            }
            ToastUtils.show(activity, "请下载app后继续前往");
        }

        @JavascriptInterface
        public void startDeeplink(String uri) {
            Activity activity = getActivity();
            // Only URIs with this fixed scheme prefix are opened; others are silently ignored, and
            // a failure to start the activity is caught.
            if (activity == null || TextUtils.isEmpty(uri) || !uri.startsWith("snssdk174592://")) {
                return;
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void startDeeplinkForResult(String uri) {
            Activity activity = getActivity();
            if (activity == null || TextUtils.isEmpty(uri) || !uri.startsWith("snssdk174592://")) {
                return;
            }
            try {
                // The result goes to the host activity under
                // MobileActivity.REQUEST_CODE_START_V_APP.
                activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), MobileActivity.REQUEST_CODE_START_V_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void showBackBtn() {
            if (dragBackView == null) {
                return;
            }
            // Posted to the view so the change runs on the UI thread instead of the bridge thread.
            dragBackView.post(new Runnable() {
                @Override
                public void run() {
                    dragBackView.setVisibility(View.VISIBLE);
                }
            });
        }

        @JavascriptInterface
        public void hideBackBtn() {
            if (dragBackView == null) {
                return;
            }
            dragBackView.post(new Runnable() {
                @Override
                public void run() {
                    dragBackView.setVisibility(View.GONE);
                }
            });
        }
    }
}
