package com.ss.union.sdk.login;

import android.app.Activity;

import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.sdk.videoshare.activity.TikTokShareEntryActivity;

/**
 * Asks the video app (or the news app) for an authorization code, which the login requests then
 * exchange for a user.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginCallback pendingCallback;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Authorizes through the video app. The app answers through the SDK's entry activity, which
     * hands the answer to {@link #onAuthResponse}.
     */
    public void authorize(Activity activity, LoginCallback callback) {
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info,video.create";
        request.state = activity.getPackageName();
        // The video app answers into this entry activity, named by class.
        request.callerLocalEntry = TikTokShareEntryActivity.class.getName();
        // Only one authorization can wait; a second call replaces the first's callback, which then
        // never hears back.
        pendingCallback = callback;
        if (!TikTokOpenApiFactory.create(activity, 1).authorize(request)) {
            // A false return means the request was not sent and nothing will answer, so the
            // callback is cleared and told -1001.
            pendingCallback = null;
            callback.onFail(-1001, "请安装最新版抖音后重试");
        }
    }

    public void onAuthResponse(Authorization.Response response) {
        LoginCallback callback = pendingCallback;
        // Cleared before calling back, so an answer reaches the callback once and a late or
        // repeated answer is dropped.
        pendingCallback = null;
        if (callback == null) {
            return;
        }
        if (response.isSuccess()) {
            callback.onSuccess(response.authCode);
        } else {
            callback.onFail(response.errorCode, response.errorMsg);
        }
    }

    /**
     * The news app's open SDK is not part of this program, so its authorization cannot be asked
     * for; the caller hears why.
     */
    public void authToutiao(Activity activity, LoginCallback callback) {
        if (!PackageUtils.isPackageInstalled(activity, "com.ss.android.article.news")) {
            callback.onFail(-1001, "请安装今日头条后重试");
        } else {
            callback.onFail(-1002, "当前版本不支持今日头条授权");
        }
    }

    public interface LoginCallback {
        void onSuccess(String code);

        void onFail(int errorCode, String errorMsg);
    }
}
