/*
 * Shows a web page in a fragment with a title bar, a back button, a progress bar, and a
 * load-failure layout with a reload button. onActivityCreated reads the URL, title and hide-title
 * flag from the arguments, configures the WebView and starts loading. BrowserViewClient and
 * BrowserChromeClient then drive the progress bar, the title and the error state. mReloading and
 * mLoadFailed are shared between the reload button and the client callbacks to decide when the
 * failure layout is shown or hidden. Back presses walk the WebView history first, and
 * onDestroyView tears the WebView down.
 */
package com.ss.union.sdk.init.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.OrientationUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.article.base.ui.statusbar.StatusBarHelper;

public class InitBrowserFragment extends Fragment implements FragmentCallbacks.BackPressListener {
    private WebView mWebView;
    private View mBackView;
    private TextView mTitleView;
    private View mTopLayout;
    private Activity mActivity;
    private LinearLayout mLoadFailLayout;
    private Button mReloadButton;
    private ProgressBar mProgressBar;
    /**
     * Set by the reload button and cleared only by showLoadError, so onPageStarted leaves the
     * failure layout in place during a reload started from it.
     */
    boolean mReloading = false;
    /**
     * Stays true from a main-frame load error until a reload or a new navigation starts; while it
     * is set, onPageFinished keeps the WebView hidden.
     */
    boolean mLoadFailed = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is set to black for this page, and any failure is ignored so the fragment
        // still opens; onDestroy calls OrientationUtils.restore on the same activity.
        try {
            OrientationUtils.setStatusBar(getActivity(), Color.BLACK, false);
        } catch (Throwable e) {
            // ignored
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            OrientationUtils.restore(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceHelper, so these names must
        // match the packaged resources.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_init_browser"), container, false);
        mWebView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ss_webview"));
        mTopLayout = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_top"));
        mTitleView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
        mBackView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_rl_back"));
        mLoadFailLayout = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_loading_fail"));
        mReloadButton = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_reload"));
        mProgressBar = (ProgressBar) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "progress_bar"));
        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reload marks a retry in progress and clears the failure flag before reloading.
                // showWebView shows the WebView and progress bar again, while the failure layout
                // stays until onPageFinished hides it.
                mReloading = true;
                mLoadFailed = false;
                mWebView.reload();
                showWebView();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Loading is stopped and the WebView destroyed before it is detached from its parent;
            // any Throwable during teardown is ignored.
            mWebView.stopLoading();
            mWebView.clearView();
            mWebView.removeAllViews();
            mWebView.destroy();

            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
        } catch (Throwable e) {
            // ignored
        }
    }

    /**
     * Back first steps through WebView history, then pops the activity's fragment back stack. It
     * finishes mActivity, saved in onActivityCreated, only when that stack is empty.
     */
    protected void handleBack() {
        try {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    mActivity.finish();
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

        // Without a host activity this returns early, leaving the WebView unconfigured and no page
        // loaded.
        mActivity = getActivity();
        if (mActivity == null) {
            return;
        }

        Bundle arguments = getArguments();
        // The arguments must be non-null here. An empty "extra_url" leaves the WebView blank.
        String url = arguments.getString("extra_url");
        String title = arguments.getString("extra_title");
        boolean hideTitleLayout = arguments.getBoolean("extra_hide_title_layout", false);

        // This title is only a starting value; onReceivedTitle replaces it once the page reports
        // its own title.
        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        }

        if (hideTitleLayout) {
            mTopLayout.setVisibility(View.GONE);
        }
        // initWebView runs before loadUrl so the settings, user agent and both clients are in
        // place for the first request.
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        StatusBarHelper.with(getActivity()).setEnabled(true).apply(mWebView);

        WebSettings settings = mWebView.getSettings();
        try {
            // JavaScript is enabled inside a try, so a failure here still lets the rest of the
            // setup run.
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and up, compatibility mode lets an HTTPS page load some HTTP subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The current user agent is read first and the suffix appended, so pages receive the
        // default string followed by ";/android_ohayoo_sdk".
        String ua = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(ua + ";/android_ohayoo_sdk");

        mWebView.setWebViewClient(new BrowserViewClient());
        mWebView.setWebChromeClient(new BrowserChromeClient());
    }

    /**
     * Returns true only when a history step was taken; false leaves the back press to the caller.
     */
    @Override
    public boolean onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void showWebView() {
        mWebView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the WebView and shows the failure layout, ending any reload in progress; the flags
     * then stop onPageFinished from revealing the WebView.
     */
    private void showLoadError() {
        mWebView.setVisibility(View.GONE);
        mLoadFailLayout.setVisibility(View.VISIBLE);
        mReloading = false;
        mLoadFailed = true;
    }

    private void updateProgress(int progress) {
        mProgressBar.setProgress(progress);
        // At 100 the bar is hidden; showWebView makes it visible again on reload.
        if (progress >= 100) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    class BrowserViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            Logger.verbose("BrowserFragment", "onLoadResource " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logger.verbose("BrowserFragment", "shouldOverrideUrlLoading " + url);
            // Returning false lets the WebView load every navigated URL itself.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("BrowserFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            // On API 23 and up the request-based overload below handles errors, and its super call
            // can route main-frame errors back here; returning early keeps showLoadError from
            // running twice.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadError();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame failures show the error layout; failed images or scripts leave the
            // page as it is.
            if (request.isForMainFrame()) {
                showLoadError();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling means a page with a certificate error is not loaded.
            handler.cancel();
        }


        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // The log message is built only when debug logging is on.
            if (Logger.isDebug()) {
                Logger.debug("BrowserFragment", "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Logger.debug("BrowserFragment", "onPageFinished:" + url);
            super.onPageFinished(view, url);
            // If onPageFinished fires after a failed load, mLoadFailed keeps the failure layout
            // shown instead of the WebView.
            if (!mLoadFailed) {
                mLoadFailLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logger.debug("BrowserFragment", "onPageStarted " + url);
            // Hides a stale failure layout when a new navigation starts, but not during a reload
            // that was started from that layout; the new page shows once it finishes.
            if (mLoadFailLayout.getVisibility() == View.VISIBLE && !mReloading) {
                mLoadFailLayout.setVisibility(View.GONE);
                mLoadFailed = false;
            }
        }
    }

    class BrowserChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.verbose("BrowserFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A non-null page title overwrites the title taken from the arguments.
            if (mTitleView != null && title != null) {
                mTitleView.setText(title);
            }
        }
    }
}
