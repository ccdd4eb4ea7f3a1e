/*
 * Bridges JavaScript in a WebView to native actions through a custom URL protocol. The page calls
 * reportLocalEvent with a URL, and if the scheme and host pass the whitelist, the URI is posted to
 * a main-looper handler. For the private and dispatch_message hosts, handleUri passes the URL to
 * handleBridgeUrl. A dispatch URL makes the page run its queue-fetch function, and a setresult URL
 * carrying a Base64 JSON array is split into BridgeMessage objects, each posted back to the
 * handler. dispatchJsMsg fills in results for synchronous calls, returns them through a
 * javascript: callback, and performs side actions such as event logging, clipboard copy, app
 * download or toasts. The WebView, context and fragment are held only weakly.
 */
package com.ss.union.game.sdk;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ss.union.gamecommon.util.ClipboardUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.login.sdk.fragment.AnnouncementFragment;
import com.ss.union.login.sdk.model.AnnounceInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.common.AppInfo;
import com.ss.union.sdk.common.applog.DeviceIdentity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsBridgeHandler implements MessageHandler.Callback {
    private static final String TAG = "a";
    private static final int MSG_NAVIGATE_URI = 10;
    private static final int MSG_PROCESS_JSBRIDGE = 11;

    private WeakReference<WebView> webViewRef;

    protected Handler handler;
    private WeakReference<Context> contextRef;
    private AppData bridgeConfig;

    /**
     * Only membership is checked, so the Boolean values are never read. The map is static and
     * shared by every instance.
     */
    private static Map<String, Boolean> allowedHosts = new ConcurrentHashMap<>();

    static {
        allowedHosts.put("log_event", true);

        allowedHosts.put("open", true);
        allowedHosts.put("download_app", true);
        allowedHosts.put("disable_swipe", true);
        allowedHosts.put("view_image_list", true);
        allowedHosts.put("close_current_page", true);
        allowedHosts.put("private", true);
        allowedHosts.put("dispatch_message", true);
    }

    WeakReference<Fragment> fragmentRef;

    public JsBridgeHandler(AppData config, Context context) {
        this.bridgeConfig = config;
        this.contextRef = new WeakReference<>(context);
        // Methods annotated with JavascriptInterface are called on a WebView background thread, so
        // this main-looper handler moves all real work, including WebView.loadUrl, onto the UI
        // thread.
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
    }

    public void setWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    public void setFragment(Fragment fragment) {
        if (fragment != null) {
            this.fragmentRef = new WeakReference<>(fragment);
        } else{
            fragmentRef = null;
        }
    }

    /**
     * Needs both the exact scheme compared below and a host listed in allowedHosts. A null URI,
     * any other scheme, an unknown host or a parse exception gives false.
     */
    public boolean isAllowedUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            String scheme = uri.getScheme();
            if (!"bytedance".equals(scheme)) {
                return false;
            }
            String host = uri.getHost();
            if (allowedHosts.containsKey(host)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public boolean reportLocalEvent(String url) {
        Logger.debug(TAG, "reportLocalEvent: " + url);
        boolean allowed = false;
        if (bridgeConfig == null) {
            return false;
        }
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            if (isAllowedUri(uri)) {
                allowed = true;
                Message msg = handler.obtainMessage(MSG_NAVIGATE_URI);
                msg.obj = uri;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {

        }
        return allowed;
    }

    @Override
    public void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case MSG_NAVIGATE_URI: {
                try {
                    Uri uri = null;
                    if (msg.obj instanceof Uri) {
                        uri = (Uri) msg.obj;
                    }
                    if (uri != null) {
                        handleUri(uri);
                    }
                } catch (Exception e) {

                }
                break;
            }
            case MSG_PROCESS_JSBRIDGE: {
                if (msg.obj instanceof BridgeMessage) {
                    try {
                        dispatchJsMsg((BridgeMessage) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only two whitelisted hosts lead anywhere; others such as open or download_app pass
     * isAllowedUri but are ignored here.
     */
    public void handleUri(Uri uri) {
        try {
            String host = uri.getHost();
            boolean isPrivate = "private".equals(host);
            if (isPrivate || "dispatch_message".equals(host)) {
                handleBridgeUrl(uri.toString());
            }
            return;
        } catch (Exception e) {
            Logger.error(TAG, "handleUri exception: " + e);
        }
    }

    private WebView getWebView() {
        return webViewRef != null ? webViewRef.get() : null;
    }

    // 把消息发送给 JS 端
    private void sendToJs(JSONObject msg) {
        if (msg == null) {
            return;
        }
        WebView webView = getWebView();
        if (webView != null) {
            // The message JSON is placed directly into a javascript: URL as the argument to the
            // page's handler function.
            String js = "javascript:ToutiaoJSBridge._handleMessageFromToutiao(" + msg.toString() + ")";
            webView.loadUrl(js);
            if (Logger.isDebug()) {
                Logger.verbose(TAG, "js_msg " + js);
            }
        }
    }

    public void handleBridgeUrl(String url) {
        if (url == null) {
            return;
        }
        if (!url.startsWith("bytedance://")) {
            return;
        }
        try {
            // This is an exact match, trailing slash included; any other dispatch URL falls
            // through and does nothing.
            if (url.equals("bytedance://dispatch_message/")) {
                WebView webView = getWebView();
                if (webView != null) {
                    Log.e(TAG, "checkBridgeSchema: " + url);
                    webView.loadUrl("javascript:ToutiaoJSBridge._fetchQueue();void(0);");
                }
            } else if (url.startsWith("bytedance://private/setresult/")) {
                // Worked example: for the prefix followed by "SCENE_FETCHQUEUE&W10=", separator
                // points at '&', scene becomes "SCENE_FETCHQUEUE" and queue becomes "W10=". If
                // there is no '&', indexOf returns -1 and the method returns.
                int index = "bytedance://private/setresult/".length();
                int separator = url.indexOf('&', index);
                if (separator <= 0) {
                    return;
                }
                String scene = url.substring(index, separator);
                String queue = url.substring(separator + 1);
                if (scene.equals("SCENE_FETCHQUEUE") && queue.length() > 0) {
                    parseMsgQueue(queue);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Only "call" messages are handled. handleSyncCall writes into the params object itself, so
     * the callback returns that same mutated object. A callback is sent only when a sync handler
     * returned true and a callbackId exists, so the side-action functions below never reply.
     */
    private void dispatchJsMsg(BridgeMessage bridgeMsg) throws Exception {
        Log.e(TAG, "processJsMsg: " + bridgeMsg.funcName);
        if (!"call".equals(bridgeMsg.msgType)) {
            return;
        }

        JSONObject resultData = bridgeMsg.params;
        boolean result = handleSyncCall(bridgeMsg, resultData);

        if (result && !StringUtils.isEmpty(bridgeMsg.callbackId)) {
            sendCallback(bridgeMsg.callbackId, resultData);
        }
        if ("log_event".equals(bridgeMsg.funcName)) {
            String label = resultData.optString("label");
            String type = "";
            try{
                type = resultData.optString("event_type_value");
            }catch(Exception ignore){}
            EventLogger.logEventWithValue("Light_GAME", "Light_GAME", label, type);
        } else if ("copyToClipboard".equals(bridgeMsg.funcName)) {
            copyToClipboard(bridgeMsg.params);
        } else if ("download_app".equals(bridgeMsg.funcName)){
            String name = bridgeMsg.params.optString("app_name");
            String url = bridgeMsg.params.optString("download_url");
            AppInstallChecker.downloadApp(url, name, contextRef.get(), true);
        } else if ("toast".equals(bridgeMsg.funcName)){
            // If "text" is missing, get throws a JSONException, which handleMsg catches and
            // prints, so no toast appears.
            String text = (String) resultData.get("text");
            ToastUtils.show(contextRef.get(), text);
        }

    }

    private void copyToClipboard(JSONObject data) {
        // The confirmation toast and the copy happen only when the payload has a content key.
        if (data.has("content")){
            ToastUtils.show(contextRef.get(), ResourceHelper.getInstance().getString("game_record_clipboard"));
            ClipboardUtils.copyText(contextRef.get(),"copyToClipboard",data.optString("content"));
        }
    }

    /**
     * Wraps the result in the envelope keys the page expects; __params is left out when resultData
     * is null, and any JSON failure silently drops the callback.
     */
    private void sendCallback(String callbackId, JSONObject resultData) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("__msg_type", "callback");
            jsonObject.put("__callback_id", callbackId);
            if (resultData != null) {
                jsonObject.put("__params", resultData);
            }
            sendToJs(jsonObject);
        } catch (Exception e) {

        }
    }

    /**
     * Returns true only when it added data: announce_id needs a live AnnouncementFragment with
     * non-null info, and appInfo returns true unless an exception is thrown.
     */
    private boolean handleSyncCall(BridgeMessage bridgeMessage, JSONObject param) throws Exception {
        String func = bridgeMessage.funcName;
        boolean result = false;
        if ("getAnnounceID".equals(func)) {
            if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get() instanceof AnnouncementFragment){
                AnnounceInfo info = ((AnnouncementFragment)fragmentRef.get()).getAnnounceInfo();
                if (info != null) {
                    param.put("announce_id", info.id);
                    result = true;
                }
            }
        } else if ("appInfo".equals(func)) {
            result = putAppInfo(param);
        }
        return result;
    }

    /**
     * Writes the same device id under both deviceId and bd_did, and reads the SDK id and client
     * key from the SdkManager singleton.
     */
    private boolean putAppInfo(JSONObject json) throws Exception {
        AppInfo appInfo = bridgeConfig.getAppInfo();
        json.put("appName", appInfo.getAppName());
        json.put("appVersion", appInfo.getAppVersion());
        
        json.put("sdk_version", SdkManager.getInstance().getSdkId());
        json.put("sdk_version_name", "1.6.8.1");
        json.put("sdk_type", "lg_sdk");

        json.put("deviceId", DeviceIdentity.getDeviceId());
        json.put("bd_did", DeviceIdentity.getDeviceId());
        json.put("clientkey_douyin", SdkManager.getInstance().getDouyinClientKey());
        Log.e(TAG, "getAppInfo: " + json.toString());
        return true;
    }

    private void parseMsgQueue(String queue) {
        try {
            // The queue is decoded with NO_WRAP Base64 and turned into text with the platform
            // default charset before it is parsed as a JSON array.
            String msgQueue = new String(Base64.decode(queue, Base64.NO_WRAP));
            if (Logger.isDebug()) {
                Logger.debug(TAG, msgQueue);
            }
            JSONArray jsonArray = new JSONArray(msgQueue);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                BridgeMessage bridgeMsg = new BridgeMessage();
                bridgeMsg.msgType = jsonObject.getString("__msg_type");
                // A missing callback id stays null rather than becoming an empty string, and
                // dispatchJsMsg's isEmpty check then skips the callback.
                bridgeMsg.callbackId = jsonObject.optString("__callback_id", null);
                bridgeMsg.funcName = jsonObject.optString("func");
                bridgeMsg.params = jsonObject.optJSONObject("params");
                if (bridgeMsg.params == null) {
                    bridgeMsg.params = new JSONObject();
                }
                // Entries with an empty type or func are skipped. A missing __msg_type or a
                // non-object entry throws; because the try wraps the whole loop, the rest of the
                // queue is dropped while entries already posted still run.
                if (!StringUtils.isEmpty(bridgeMsg.msgType) && !StringUtils.isEmpty(bridgeMsg.funcName)) {
                    Message msg = handler.obtainMessage(MSG_PROCESS_JSBRIDGE);
                    msg.obj = bridgeMsg;
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // The raw queue is included in the error log only in debug mode.
            if (Logger.isDebug()) {
                Logger.error(TAG, "failed to parse jsbridge msg queue " + queue);
            } else {
                Logger.error(TAG, "failed to parse jsbridge msg queue");
            }
        }
    }

    /**
     * Holds one decoded queue entry; after parseMsgQueue, params is never null.
     */
    protected static class BridgeMessage {
        public String msgType;
        String callbackId;
        String funcName;
        public JSONObject params;
    }
}
