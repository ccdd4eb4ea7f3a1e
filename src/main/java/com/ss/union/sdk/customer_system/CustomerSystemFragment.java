/*
 * Shows a customer-support web page in a WebView, with back, forward and exit controls around it.
 * The overridden BaseFragment hooks look up the views, configure the WebView, load the page built
 * from the app id and open id, and attach click listeners. loadData and bindListeners use fields
 * set in initViews, so that hook must run first. When the page asks for a file, the chrome client
 * stores the WebView's callback in one of two fields and opens an image picker. onActivityResult
 * then sends the picked Uri to whichever callback is set and clears that field.
 */
package com.ss.union.sdk.customer_system;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.ui.statusbar.StatusBarHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;

public class CustomerSystemFragment extends BaseFragment {

    private WebView webView;
    private View leftButton;
    private View rightButton;
    private View exitButton;
    private ImageView goBackButton;
    private ImageView goForwardButton;

    /**
     * Pending callback for the single-Uri file chooser path. It is set in openFileChooser and
     * cleared by handleChooserResult once the result is delivered.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Pending callback for onShowFileChooser. It receives a one-element Uri array or null, and is
     * cleared by handleFilePickerResult.
     */
    private ValueCallback<Uri[]> uploadCallbackArray;

    /**
     * setArguments stores the bundle on the fragment, so the system keeps it when it re-creates
     * the fragment.
     */
    public static CustomerSystemFragment newInstance(Bundle bundle) {
        CustomerSystemFragment fragment = new CustomerSystemFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name at runtime through ResourceHelper, not through generated
        // R constants.
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_customer_system");
    }

    @Override
    protected void initViews() {
        // Every view is looked up by resource name, and the casts assume the layout declares a
        // WebView and two ImageViews under these names.
        webView = (WebView) findViewByName("customer_system_browser");
        leftButton = findViewByName("rv_browser_left");
        rightButton = findViewByName("rv_browser_right");
        exitButton = findViewByName("rv_browser_exit");
        goBackButton = (ImageView) findViewByName("lg_iv_browser_go_back");
        goForwardButton = (ImageView) findViewByName("lg_iv_browser_go_forward");
    }

    @Override
    protected void initData() {
        setupWebView(webView);
    }

    @Override
    protected void loadData() {
        // String.format fills the template's two %s placeholders in order: the aid first, then the
        // open id, which is sent as access_token. For example, aid 123 and open id abc give
        // aid=123 and access_token=abc in the query.
        String url = String.format(getUrlTemplate(), SdkManager.getInstance().getAid(),
                AppData.getInstance().getOpenId());
        webView.loadUrl(url);
    }

    @Override
    protected void bindListeners() {
        // The left and right buttons do nothing when the WebView has no history in their
        // direction, so clicks at either end of the history are ignored.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView != null && webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(webView != null && webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });
        // Exit closes the whole fragment, whatever the WebView history holds.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Only the arrow images change their enabled state. The clickable left and right containers
     * stay active and rely on the canGoBack and canGoForward checks in their listeners.
     */
    private void updateNavButtons() {
        if(webView == null) {
            return;
        }
        goForwardButton.setEnabled(webView.canGoForward());
        goBackButton.setEnabled(webView.canGoBack());
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        StatusBarHelper.with(getActivity())
                .setEnabled(true)
                .apply(webView);
        WebSettings webSettings = webView.getSettings();
        // If enabling JavaScript throws, the exception is printed and setup continues with the
        // remaining settings.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // setMixedContentMode exists only from API 21. Compatibility mode lets a secure page load
        // some insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A fixed suffix is appended to the WebView's default user agent rather than replacing it,
        // so the normal browser identification is kept.
        String userAgent = webView.getSettings().getUserAgentString();
        String customerUserAgent = userAgent + ";/android_gamehub_sdk";
        webView.getSettings().setUserAgentString(customerUserAgent);

        // Both clients are inner classes and write to this fragment's fields, so they must be
        // installed on the same WebView that loadData uses.
        webView.setWebViewClient(new CustomerWebViewClient());
        webView.setWebChromeClient(new CustomerChromeClient());
    }

    @Override
    protected boolean onBackPressed() {
        // The back key first walks back through the WebView history. The base class handles it
        // only when there is no page to return to.
        if(webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the request code that openImagePicker passes to startActivityForResult. Results
        // for any other request code are left to the superclass.
        if(requestCode != 1001)
            return;
        // The single-Uri callback is checked first. Only one of the two callbacks is answered per
        // result, even if both happen to be set.
        if(null != uploadCallback) {
            handleChooserResult(resultCode, data);
        }else if(uploadCallbackArray != null) {
            handleFilePickerResult(resultCode, data);
        }
    }

    /**
     * This opens a system chooser over any app that returns openable image content. Its result
     * comes back through onActivityResult with request code 1001. Any Throwable raised while
     * launching is swallowed.
     */
    private void openImagePicker() {
        try {
            Intent selectImage = new Intent(Intent.ACTION_GET_CONTENT);
            selectImage.addCategory(Intent.CATEGORY_OPENABLE);
            selectImage.setType("image/*");
            startActivityForResult(Intent.createChooser(selectImage, "选择图片"), 1001);
        }catch(Throwable e) {
        }
    }

    /**
     * The array callback gets exactly one answer: a one-element array holding the picked Uri, or
     * null when the picker was cancelled or returned no data.
     */
    private void handleFilePickerResult(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    uploadCallbackArray.onReceiveValue(results);
                } else {
                    uploadCallbackArray.onReceiveValue(null);
                }
            } else {
                // A successful result with no Intent answers with null, as a result with no Uri.
                uploadCallbackArray.onReceiveValue(null);
            }
        } else {
            // 未选择文件，会返回RESULT_CANCELED，因此需要在这里进行处理
            uploadCallbackArray.onReceiveValue(null);
        }
        // Clearing the field keeps a later picker result from being delivered to a callback that
        // has already been answered.
        uploadCallbackArray = null;
    }

    /**
     * This mirrors handleFilePickerResult for the single-Uri callback. The Uri is passed directly
     * rather than wrapped in an array.
     */
    private void handleChooserResult(int resultCode, Intent intent) {
        if (Activity.RESULT_OK == resultCode) {
            if (intent != null) {
                Uri result = intent.getData();
                if (result != null) {
                    uploadCallback.onReceiveValue(result);
                } else {
                    uploadCallback.onReceiveValue(null);
                }
            } else {
                uploadCallback.onReceiveValue(null);
            }
        } else {
            // 未选择文件，会返回RESULT_CANCELED，因此需要在这里进行处理
            uploadCallback.onReceiveValue(null);
        }
        // The field is cleared here as well, so onActivityResult can then fall through to the
        // array callback on a later result.
        uploadCallback = null;
    }

    /**
     * This client never takes over navigation, because every override returns the default result.
     * It is used only to refresh the arrow images around page changes.
     */
    private class CustomerWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The buttons are refreshed before the new page loads, and again in
            // doUpdateVisitedHistory once the history changes. Loading is left to the default.
            updateNavButtons();
            return super.shouldOverrideUrlLoading(view, request);
        }

        /**
         * WebViews before API 24 call this String overload instead of the WebResourceRequest one,
         * so both refresh the buttons in the same way.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            updateNavButtons();
            return super.shouldOverrideUrlLoading(webView, url);
        }

        /**
         * This callback fires after back, forward and link navigation have updated the history.
         * The buttons therefore reflect the final canGoBack and canGoForward state.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            updateNavButtons();
        }
    }

    private class CustomerChromeClient extends WebChromeClient {

        // Hidden WebChromeClient callback used by older WebView versions
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // The callback is stored before the picker opens, so it is already in place when
            // onActivityResult runs.
            uploadCallback = uploadMsg;
            openImagePicker();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadCallbackArray = filePathCallback;
            openImagePicker();
            // Returning true tells the WebView that this code will invoke filePathCallback itself,
            // which handleFilePickerResult does once per result.
            return true;
        }
    }

    /**
     * The template has two %s placeholders, consumed in order by loadData: the aid, then the open
     * id.
     */
    private String getUrlTemplate() {
        return "https://cs.support.example?aid=%s&sdk_language=zh-CN&access_token=%s&platform_type=gamehub";
    }

    /**
     * Messages delivered to this fragment are ignored.
     */
    @Override
    public void handleMsg(Message msg) {

    }
}
