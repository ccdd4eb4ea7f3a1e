package com.ss.union.login.sdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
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

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.gamecommon.util.FragmentCallbacks;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.OrientationUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.ui.statusbar.StatusBarHelper;
import com.ss.union.sdk.article.base.util.AppInstallChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台支付页面
 */

public class LGPayFragment extends AbsMobileFragment implements FragmentCallbacks.BackPressListener {

    /**
     * Set in onActivityCreated and used by both cancel paths (the back view and onBackPressed) to
     * set the result and finish.
     */
    private Activity activity;
    /**
     * Read from the arguments in onActivityCreated; null when newInstance got an empty order
     * number, and sent as-is in the order query.
     */
    String orderNo;
    String referer;
    private WebView webView;
    private TextView titleView;
    private LinearLayout loadFailLayout;
    private Button reloadButton;
    private ProgressBar progressBar;
    /**
     * These two flags decide whether the failure layout shows. The reload button, showLoadFailure,
     * onPageStarted and onPageFinished all read or set them.
     */
    boolean reloading = false;
    boolean loadFailed = false;
    int payWay = -1;//使用的支付方式,1代表支付宝,2代表微信

    /**
     * Runs on a plain background thread started from onResume, so the blocking HTTP post stays off
     * the UI thread. It never touches views; each outcome goes to handleMsg as a what=2 message.
     */
    private Runnable orderQueryTask = new Runnable() {
        @Override
        public void run() {
            List<FormParam> params = new ArrayList<>();

            params.add(new FormParam("type", "CLIENT"));
            params.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
            params.add(new FormParam("user_id", AppData.getInstance().getOpenId()));
            params.add(new FormParam("token", AppData.getInstance().getToken()));

            params.add(new FormParam("order_no", orderNo));

            try {
                String data = HttpClient.getInstance().post(LoginAgreementUrls.orderQueryUrl, params);
                // An empty response sends no message at all, so the page stays open and no result
                // is set.
                if (TextUtils.isEmpty(data)) {
                    Log.e("LGPayFragment", "run: response is null ");
                    return;
                }
                JSONObject responseJson = new JSONObject(data);
                String errorMessage = responseJson.optString("message");
                JSONObject dataJson = responseJson.optJSONObject("data");
                // Any message other than "success" is a failure. Without a data object it reports
                // 102 with a fixed text. Otherwise it uses data's error_msg and error_code, and
                // optInt gives 0 when error_code is missing.
                if (!"success".equals(errorMessage)) {//请求访问失败
                    String error = "创建订单接口请求失败,未获取到失败信息!";
                    int errorCode = 102;
                    if (dataJson != null) {
                        error = dataJson.optString("error_msg");
                        errorCode = dataJson.optInt("error_code");
                    }
                    notifyPayFailure(errorCode, error);
                    return;
                }
                String status = dataJson.optString("trade_status");//订单支付状态
                // Only "PAID" counts as paid. Any other status, empty included, is reported as 104
                // with the status as the message, and handleMsg logs 104 as a cancel.
                if ("PAID".equals(status)) {//支付完成
                    notifyPaySuccess();
                } else {
                    notifyPayFailure(104, status);
                }
            } catch (JSONException je) {
                je.printStackTrace();
                notifyPayFailure(102, "订单查询结果解析出错:" + je.getMessage());
            } catch (Exception e) {
                notifyPayFailure(102, "订单查询接口请求出错:" + e.getMessage());

            }

        }

        // Success and failure are both sent as what=2, so one case in handleMsg handles them.
        // Nothing is sent while messageHandler is null.
        private void notifyPaySuccess() {
            if (messageHandler != null) {//支付成功
                Message msg = new Message();
                msg.what = 2;

                PayResult payResult = new PayResult();
                payResult.success = true;

                msg.obj = payResult;
                messageHandler.sendMessage(msg);
            }
        }

        private void notifyPayFailure(int errorCode, String errorMessage) {
            if (messageHandler != null) {//支付失败
                Message msg = new Message();
                msg.what = 2;

                PayResult payResult = new PayResult();
                payResult.success = false;
                payResult.errorCode = errorCode;
                payResult.errorMessage = errorMessage;
                msg.obj = payResult;
                messageHandler.sendMessage(msg);
            }
        }
    };
    /**
     * Lets the script-based redirect for wx.tenpay.com on Android 4.4.3/4.4.4 run at most once per
     * fragment. Later matches return false and the WebView loads the URL itself.
     */
    boolean redirectPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Locks orientation for the fragment's lifetime; onDestroy unlocks it. A failure here
            // is only logged.
            OrientationUtils.lock(getActivity(), -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventLogger.logEvent("Light_GAME", "window_show", "cashier_desk_window");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layouts and views are resolved by resource name at runtime through ResourceHelper, not
        // through R constants.
        View view = inflater.inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_tt_ss_browser_fragment_layout"), container, false);
        webView = (WebView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ss_webview"));
        titleView = (TextView) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "title"));
        loadFailLayout = (LinearLayout) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "ll_loading_fail"));
        reloadButton = (Button) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "btn_reload"));
        progressBar = (ProgressBar) view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "progress_bar"));
        // Clearing loadFailed lets onPageFinished hide the failure layout again. Setting reloading
        // stops onPageStarted from hiding it early, so it stays until the reloaded page finishes.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("LGPayFragment", "onResume: the pay way --- " + payWay);
        // A new thread starts on every resume while payWay is 2, so several resumes send several
        // queries. handleMsg drops results once the activity is finishing, so only the first one
        // that finishes sets the result.
        if (payWay == 2) {
            //使用微信支付的情况下，需要在界面resume的时候，进行订单状态查询
            new Thread(orderQueryTask).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("LGPayFragment", "onPause: ");
    }

    public static LGPayFragment newInstance(final String url, String orderNo, String referer, final String title) {
        Bundle b = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            b.putString("extra_url", url);
        }
        if (!TextUtils.isEmpty(referer)) {
            b.putString("extra_refer", "http://www." + referer);
        }
        if (!TextUtils.isEmpty(orderNo)) {
            b.putString("extra_order", orderNo);
        }
        if (!TextUtils.isEmpty(title)) {
            b.putString("extra_title", title);
        }

        LGPayFragment fragment = new LGPayFragment();
        fragment.setArguments(b);
        return fragment;

    }

    /**
     * Expects arguments from newInstance, which always sets a Bundle. With no activity it returns
     * before the WebView is set up or any page loads.
     */
    @Override
    @TargetApi(19)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (activity == null) {
            return;
        }

        Bundle arguments = getArguments();
        String url = arguments.getString("extra_url");
        orderNo = arguments.getString("extra_order");
        referer = arguments.getString("extra_refer");
        String title = arguments.getString("extra_title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }


        // backView comes from the base class. Its click gives the same result as onBackPressed:
        // 104 with RESULT_CANCELED and no pay_way extra.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventLogger.logEvent("Light_GAME", "click_button", "click_cancel_pay");
                    //cancel quit
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 104);
                    intent.putExtra("error_msg", "用户点击返回按钮取消支付");
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();
                }
            });
        }
        // Must run before loadUrl, so the clients are in place to intercept the first navigation
        // and report its progress.
        initWebView();

        // With no URL in the arguments, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initWebView() {
        StatusBarHelper.with(getActivity())
                .setEnabled(true)
                .apply(webView);
        WebSettings settings = webView.getSettings();
        // Blocks http resources inside https pages, as Lollipop and later do by default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // PayWebViewClient handles payment routing and load errors; PayWebChromeClient only feeds
        // the progress bar.
        webView.setWebViewClient(new PayWebViewClient());
        webView.setWebChromeClient(new PayWebChromeClient());
    }

    /**
     * Returning true consumes the key, so the WebView does not step back through its history; any
     * press cancels the payment.
     */
    @Override
    public boolean onBackPressed() {
        //返回键
        EventLogger.logEvent("Light_GAME", "click_button", "click_cancel_pay");
        Intent intent = new Intent();
        intent.putExtra("result_code", "result_pay");
        intent.putExtra("error_code", 104);
        intent.putExtra("error_msg", "用户点击返回按钮取消支付");
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
        return true;
    }

    @Override
    public void handleMsg(Message msg) {
        // Results that come after the screen is gone or closing are ignored. This also stops a
        // second result from replacing the first.
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            // Filled by the H5PayCallback in shouldOverrideUrlLoading. 6001 becomes error 104,
            // 9000 becomes 0 with RESULT_OK, and any other code becomes 102 with the raw code as
            // error_msg. A null result does nothing.
            case 1: {
                final H5PayResultModel result = (H5PayResultModel) msg.obj;
                if (result != null) {
                    String resultCode = result.getResultCode();
                    if ("6001".equals(resultCode)) {
                        EventLogger.logEventWithCode("Light_GAME", "click_button", "click_cancel_pay", 6001);
                        /*阿里支付宝支付取消*/
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 104);
                        intent.putExtra("error_msg", "6001:用户中途取消");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    } else if ("9000".equals(resultCode)) {
                        /*阿里支付成功*/
                        EventLogger.logEventWithErrorCode("Light_GAME", "pay_result", "client_pay_result", "success", 9000);
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 0);
                        intent.putExtra("error_msg", "9000:支付成功");
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();

                    } else {
                        /*阿里支付错误*/
                        try {
                            // A non-numeric result code only skips the event log; the result is
                            // still set below.
                            EventLogger.logEventWithErrorCode("Light_GAME", "pay_result", "client_pay_result", "fail", Integer.parseInt(resultCode));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("result_code", "result_pay");
                        intent.putExtra("error_code", 102);
                        intent.putExtra("error_msg", resultCode);
                        intent.putExtra("pay_way", 1);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        activity.finish();
                    }

                }
            }
            break;
            // From orderQueryTask. Error 104 is kept, and every other code becomes 102 while
            // error_msg keeps the original. For example, server code 5 with message "x" gives
            // error_code 102 and error_msg "5:x".
            case 2: {
                //微信支付
                PayResult payResult = (PayResult) msg.obj;
                if (payResult.success) {//微信支付成功
                    EventLogger.logEventWithErrorCode("Light_GAME", "pay_result", "client_pay_result", "success", 0);
                    Intent intent = new Intent();
                    intent.putExtra("result_code", "result_pay");
                    intent.putExtra("error_code", 0);
                    intent.putExtra("error_msg", "PAID:支付成功");
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {//微信支付错误
                    Intent intent = new Intent();
                    String errorMsg = payResult.errorCode + ":" + payResult.errorMessage;
                    intent.putExtra("result_code", "result_pay");
                    if (payResult.errorCode == 104) {
                        EventLogger.logEventWithValue("Light_GAME", "click_button", "click_cancel_pay", payResult.errorMessage);
                        intent.putExtra("error_code", 104);
                    } else {
                        EventLogger.logEventWithErrorCode("Light_GAME", "pay_result", "client_pay_result", "fail", payResult.errorCode);
                        intent.putExtra("error_code", 102);
                    }
                    intent.putExtra("error_msg", errorMsg);
                    intent.putExtra("pay_way", 2);
                    activity.setResult(Activity.RESULT_CANCELED, intent);
                    activity.finish();


                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * Shows the progress bar again for the reload; the failure layout stays visible until
     * onPageFinished hides it.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Marking loadFailed keeps onPageFinished, which also fires for failed loads, from hiding the
     * failure layout. Clearing reloading lets a later onPageStarted hide it.
     */
    private void showLoadFailure() {
        webView.setVisibility(View.GONE);
        loadFailLayout.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }

    /**
     * Hides the bar at 100 or above; onPageStarted and showWebView show it again for the next
     * load.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {//进度完成
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy. Errors from destroy are swallowed, and the field
        // is nulled so later code sees no WebView.
        if (webView != null) {
            webView.removeAllViews();
            try {
                webView.destroy();
            } catch (Throwable t) {
            }
            webView = null;
        }
        try {
            // Undoes the lock taken in onCreate; a failure is only logged.
            OrientationUtils.unlock(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class PayWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView webView, String s) {
            Logger.debug("LGPayFragment", "onLoadResource " + s);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.e("LGPayFragment", "shouldOverrideUrlLoading: url --" + url);
            if (url.startsWith("weixin://")) {
                //微信支付逻辑
                payWay = 2;
                if (AppInstallChecker.isWeChatInstalled(getActivity())) {
                    try {
                        // The URL goes to whatever app handles its scheme. A missing handler shows
                        // the same toast as the failed install check, and other errors are
                        // ignored.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        ToastUtils.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                    } catch (Exception e) {

                    }
                } else {
                    ToastUtils.show(getActivity(), "尚未安装微信,请使用其他方式支付");
                }
                return true;
            } else {
                //支付宝逻辑
                PayTask aliPayTask = new PayTask(getActivity());
                boolean pay = aliPayTask.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(H5PayResultModel h5PayResultModel) {
                        if (messageHandler != null) {
                            Message.obtain(messageHandler, 1, h5PayResultModel).sendToTarget();
                        }

                    }
                });
                if (pay) {
                    payWay = 1;
                }
                // Links with a scheme other than http are consumed here and never loaded.
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }

                // wx.tenpay.com pages are loaded with the Referer header from the arguments. On
                // 4.4.3/4.4.4 a small script page is loaded with the referer as its base URL, and
                // that page then sets the location.
                if (url.contains("wx.tenpay.com")) {
                    if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                        if (redirectPending) {
                            view.loadDataWithBaseURL(referer, "<script>window.location.href=\"" + url + "\";</script>", "text/html", "utf-8", null);
                            redirectPending = false;
                        }
                        return false;
                    }
                    HashMap<String, String> map = new HashMap<>(1);
                    map.put("Referer", referer);
                    view.loadUrl(url, map);
                    return true;
                }

                // If PayTask took the URL, it is not loaded; otherwise it is loaded explicitly and
                // the default load is skipped.
                if (!pay) {
                    view.loadUrl(url);
                }
                return true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Logger.error("LGPayFragment", "errorCode: " + errorCode + " description: " + description + "failingUrl: " + failingUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }

            showLoadFailure();
        }

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame errors replace the page; failed images or scripts are ignored.
            if (request.isForMainFrame()) {
                showLoadFailure();
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // Any certificate error cancels the load, so such a page is never shown.
            sslErrorHandler.cancel();
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            if (Logger.isDebug()) {
                Logger.info("LGPayFragment", "doUpdateVisitedHistory " + webView.getUrl() + " " + s + " " + b);
            }
            super.doUpdateVisitedHistory(webView, s, b);
        }

        @Override
        public void onPageFinished(WebView webView, final String url) {
            Logger.info("LGPayFragment", "onPageFinished:" + url);
            super.onPageFinished(webView, url);
            // Skipped after a failure so the failure layout stays; the outer webView field is used
            // because the parameter shadows it.
            if (!loadFailed) {
                loadFailLayout.setVisibility(View.GONE);
                LGPayFragment.this.webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView webView, final String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            Logger.info("LGPayFragment", "onPageStarted " + url);
            progressBar.setVisibility(View.VISIBLE);
            // Hides a failure layout left from an earlier load unless a reload from the button is
            // running.
            if (loadFailLayout.getVisibility() == View.VISIBLE) {
                if (!reloading) {
                    loadFailLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    class PayWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            Logger.debug("LGPayFragment", "onProgressChanged:" + newProgress);
            updateProgress(newProgress);
        }
    }

    /**
     * Carries the order-query outcome from orderQueryTask to handleMsg; errorCode and errorMessage
     * are filled only when success is false.
     */
    static class PayResult {
        /*是否支付成功*/
        boolean success;
        /*如果存在错误,对应的错误码*/
        int errorCode;
        /*如果存在错误，对应的错误消息*/
        String errorMessage;
    }
}
