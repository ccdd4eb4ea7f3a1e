/*
 * Connects the fragment to the account SDK's one-key service, which is looked up in the
 * constructor. requestPhoneInfo asks that service for the masked phone number and races the
 * request against a main-looper timer. Whichever of the result callback or the timer runs first is
 * delivered, and the volatile timedOut flag silences the other. oneKeyLogin passes the login
 * result on only while the weakly held activity is alive and not finishing.
 */
package com.ss.union.login.sdk.login.onekey;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.account.platform.a.c;
import com.bytedance.sdk.account.platform.b_2;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.login.sdk.login.onekey.callback.AuthListener;
import com.ss.union.login.sdk.login.onekey.callback.OneKeyLoginListener;

import java.lang.ref.WeakReference;

public class OneKeyLoginPresenter implements OneKeyContract.Presenter {
    private final OneKeyContract.View view;
    // 是否超时
    private volatile boolean timedOut = false;
    private c accountService;
    // The timer of the latest phone-info request
    private Handler timeoutHandler;

    OneKeyLoginPresenter(OneKeyContract.View view) {
        // If this lookup yields null, both requests fail fast with 10002 instead of calling the
        // service.
        accountService = com.bytedance.sdk.account.platform.b.c.a(c.class);
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void requestPhoneInfo(final AuthListener listener, int timeout) {
        // Reset on every request, and the earlier request's timer cancelled, so that a timeout from
        // an earlier request does not suppress this request's callbacks or release the service.
        timedOut = false;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        timeoutHandler = handler;

        // With no service the listener fails at once; the new handler has nothing posted, so no
        // timeout follows.
        if (accountService == null) {
            listener.onAuthFail("10002", "一键登录service没有成功初始化");
            return;
        }

        //超时后回调超时并释放服务
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set before the timeout callback so that a later result is dropped; for example,
                // with timeout 3000 a phone result arriving at 3500 ms is ignored.
                timedOut = true;
                Logger.debug("OneKeyLoginPresenter", "getPhoneInfo:timeout");
                listener.onAuthTimeout();
                try {
                    accountService.a();
                } catch (Throwable throwable) {
                }
            }
        }, timeout);

        //callback中返回手机号码即成功
        com.bytedance.sdk.account.platform.b.a_2 callback = new com.bytedance.sdk.account.platform.b.a_2() {
            @Override
            public void a(Bundle bundle) {
                Logger.debug("OneKeyLoginPresenter", "getPhoneInfo:onSuccess: " + bundle);
                // The flag is checked first and the timer is then cancelled, so a late result is
                // not delivered and the timer cannot fire after a result.
                if (timedOut) {
                    return;
                }
                handler.removeCallbacksAndMessages(null);
                // The phone arrives under security_phone and the carrier under net_type;
                // Bundle.getString gives null for a missing key.
                String phone = bundle.getString("security_phone");
                String netType = bundle.getString("net_type");
                listener.onAuthSuccess(phone, netType);
            }

            @Override
            public void b(com.bytedance.sdk.account.platform.b.b error) {
                Logger.debug("OneKeyLoginPresenter", "getPhoneInfo:onError: " + error.b + ",:error: " + error.c);
                if (timedOut) {
                    return; // 超时就不再回调
                }
                handler.removeCallbacksAndMessages(null);
                listener.onAuthFail(error.b, error.c);
            }
        };

        accountService.a(callback);
    }

    @Override
    public void oneKeyLogin(Activity activity, final OneKeyLoginListener listener) {
        // The weak reference lets the activity be collected while the login is pending.
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        b_2 loginCallback = new b_2(activity) {
            @Override
            public void a(com.bytedance.sdk.account.a.d.b response) {
                Logger.debug("OneKeyLoginPresenter", "一键登录成功: ");
                if (isActivityGone()) {
                    return;
                }
                listener.onSuccess(response);
            }

            @Override
            public void a(com.bytedance.sdk.account.platform.b.b error) {
                // Failures are logged even when the activity is gone, while the listener is
                // skipped.
                logLoginFailure(error);

                if (isActivityGone()) {
                    return;
                }

                listener.onError(error.b, error.c);
            }

            boolean isActivityGone() {
                return activityRef.get() == null || activityRef.get().isFinishing();
            }
        };

        // Checked after the callback is built; with no service the listener receives 10002
        // immediately.
        if (accountService == null) {
            listener.onError("10002", "一键登录service没有成功初始化");
            return;
        }
        accountService.b(loginCallback);
    }

    private void logLoginFailure(com.bytedance.sdk.account.platform.b.b error) {
        // Errors thrown while logging are swallowed, so the failure path still reaches the
        // activity check.
        try {
            Logger.error("OneKeyLoginPresenter", "=============一键登录失败=================>");
            Logger.error("OneKeyLoginPresenter", "code=" + error.b + ",msg=" + error.c);
            Logger.error("OneKeyLoginPresenter", "<============一键登录失败==================");
        } catch (Throwable e) {
        }
    }

    @Override
    public void release() {
        if (accountService != null) {
            // After this, accountService is null; requestPhoneInfo and oneKeyLogin then report
            // error 10002.
            accountService.a();
            accountService = null;
        }
    }
}
