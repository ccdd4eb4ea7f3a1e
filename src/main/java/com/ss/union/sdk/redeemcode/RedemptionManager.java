/*
 * Runs the redemption-code flow: inquiring what goods a code gives, then confirming it. Each entry
 * point wraps the caller's callback so every failure, and each confirm success, is also reported
 * through EventReporter. It then checks SDK init, the code, the logged-in user and the network, in
 * that order. Only when all pass does it build the same five request parameters and send an HTTP
 * request whose listener feeds results back into the wrapped callback. Both operations read the
 * current user from AppData and the context from SdkContext at call time.
 */
package com.ss.union.sdk.redeemcode;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.api.callback.DataListener;
import com.ss.union.gamecommon.api.model.ApiRequest;
import com.ss.union.gamecommon.api.model.ApiResult;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.ScreenUtils;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.report.EventReporter;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.redeemcode.request.RedeemConfirmRequest;
import com.ss.union.sdk.redeemcode.request.RedeemInquireRequest;
import com.ss.union.sdk.redeemcode.result.RedeemConfirmResult;
import com.ss.union.sdk.redeemcode.result.RedeemInquireResult;

import java.util.HashMap;
import java.util.Map;

public class RedemptionManager implements RedemptionCodeService {
    private static RedemptionCodeService instance;

    /**
     * Lazy singleton built under a lock on the interface class, so concurrent first calls create
     * one instance.
     */
    public static RedemptionCodeService getInstance() {
        if (instance == null) {
            synchronized (RedemptionCodeService.class) {
                if (instance == null) {
                    instance = new RedemptionManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void inquireRedeemCode(String code, final LGRedemptionCodeInquireCallback callback) {
        // The wrapper is never null, even for a null callback, so the null checks below always
        // pass and every failure is reported.
        final LGRedemptionCodeInquireCallback realCallback = wrapInquireCallback(callback);
        final Context context = SdkContext.getContext();
        // Checks run in a fixed order and stop at the first failure. For example, an uninitialized
        // SDK with an empty code reports -204, not 3.
        if (!LGSDK.isSdkInitSuccess() || context == null) {
            if (realCallback != null) {
                realCallback.onFail(-204, "SDK还未初始化完成");
            }
            return;
        }
        if (TextUtils.isEmpty(code)) {
            if (realCallback != null) {
                realCallback.onFail(3, "空的兑换码");
            }
            return;
        }
        User user = AppData.getInstance().getUser();
        if (null == user) {
            if (realCallback != null) {
                realCallback.onFail(2, "用户没有登录");
            }
            return;
        }

        // Inquire reports no network as 4, while confirm uses 1 for the same case.
        if (!DeviceUtils.isNetworkAvailable(SdkContext.getContext())) {
            if (realCallback != null) {
                realCallback.onFail(4, "无网络访问");
            }
            return;
        }
        // The user's token and open_id come from the current login, so the request carries whoever
        // is logged in when the call is made.
        Map<String, String> params = new HashMap<>();
        String appId = SdkManager.getInstance().getAppId();
        String packageName = context.getPackageName();
        String token = user.token;
        String openId = user.open_id;
        params.put("app_id", appId);
        params.put("package", packageName);
        params.put("token", token);
        params.put("open_id",openId);
        params.put("code", code);
        ApiRequest request = new ApiRequest.Builder().setUrl(LoginAgreementUrls.REDEEM_INQUIRE_URL).setParams(params).build();
        // The listener is the only route from the HTTP result back to the caller; success hands
        // over the goods string from the result.
        RedeemInquireRequest httpRequest = new RedeemInquireRequest(context, request, new DataListener() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                // The cast assumes RedeemInquireRequest always delivers a RedeemInquireResult. On
                // failure the result is dereferenced for its code without a null check.
                RedeemInquireResult result = (RedeemInquireResult) apiResult;
                handleInquireSuccess(result);
            }

            @Override
            public void onFailure(ApiResult apiResult, int i) {
                RedeemInquireResult result = (RedeemInquireResult) apiResult;
                handleInquireFailure(result, i);
            }

            public void handleInquireSuccess(RedeemInquireResult result) {
                if (realCallback != null) {
                    realCallback.onSuccess(result.goods);
                }
            }

            // The server's own code and message are forwarded; failType is not used.
            public void handleInquireFailure(RedeemInquireResult result, int failType) {
                if (realCallback != null) {
                    realCallback.onFail(result.code, result.message);
                }
            }
        });
        // Sending is asynchronous with respect to the event below, which is logged right after
        // dispatch, before any result arrives.
        httpRequest.send();
        Map<String, String> eventParams = new HashMap<>();
        // The app signature of the current package is reported under "code_request" for every
        // inquiry that passes validation; early returns skip it.
        String certMd5 = ScreenUtils.getSignature(SdkContext.getContext(), SdkContext.getContext().getPackageName());
        eventParams.put("code_request", certMd5);
        EventReporter.report(eventParams);
    }

    @Override
    public void confirmRedeemCode(String code, final LGRedemptionCodeConfirmCallback callback) {
        // Same wrapping as inquire, but the confirm wrapper also reports success.
        final LGRedemptionCodeConfirmCallback realCallback = wrapConfirmCallback(callback);
        final Context context = SdkContext.getContext();
        if (!LGSDK.isSdkInitSuccess() || context == null) {
            if (realCallback != null) {
                realCallback.onFail(-204, "SDK还未初始化完成");
            }
            return;
        }
        if (TextUtils.isEmpty(code)) {
            if (realCallback != null) {
                realCallback.onFail(3, "空的兑换码");
            }
            return;
        }
        User user = AppData.getInstance().getUser();
        if (user == null) {
            if (realCallback != null) {
                realCallback.onFail(2, "用户没有登录");
            }
            return;
        }
        // Here no network yields 1, not 4.
        if (!DeviceUtils.isNetworkAvailable(context)) {
            if (realCallback != null) {
                realCallback.onFail(1, "无网络访问");
            }
            return;
        }
        Map<String, String> params = new HashMap<>();
        String appId = SdkManager.getInstance().getAppId();
        String packageName = context.getPackageName();
        String token = user.token;
        String openId = user.open_id;
        params.put("app_id", appId);
        params.put("package", packageName);
        params.put("token", token);
        params.put("open_id", openId);
        params.put("code", code);
        // Parameters match the inquire request; only the URL differs.
        ApiRequest request = new ApiRequest.Builder().setUrl(LoginAgreementUrls.REDEEM_CONFIRM_URL).setParams(params).build();
        RedeemConfirmRequest httpRequest = new RedeemConfirmRequest(context, request, new DataListener() {
            @Override
            public void onSuccess(ApiResult apiResult) {
                RedeemConfirmResult result = (RedeemConfirmResult) apiResult;
                handleConfirmSuccess(result);
            }

            @Override
            public void onFailure(ApiResult apiResult, int i) {
                RedeemConfirmResult result = (RedeemConfirmResult) apiResult;
                handleConfirmFailure(result, i);
            }

            // Confirm success carries no payload to the caller.
            public void handleConfirmSuccess(RedeemConfirmResult result) {
                if (realCallback != null) {
                    realCallback.onSuccess();
                }
            }

            public void handleConfirmFailure(RedeemConfirmResult result, int failType) {
                if (realCallback != null) {
                    realCallback.onFail(result.code, result.message);
                }
            }
        });
        httpRequest.send();
    }

    /**
     * Success is forwarded unreported, while every failure is logged as "code_fail" before
     * reaching the caller.
     */
    public LGRedemptionCodeInquireCallback wrapInquireCallback(final LGRedemptionCodeInquireCallback callback) {
        return new LGRedemptionCodeInquireCallback() {
            @Override
            public void onSuccess(String goods) {
                if (null != callback) {
                    callback.onSuccess(goods);
                }

            }

            @Override
            public void onFail(int code, String message) {
                // 客户端内部错误统一转为4
                if (code == -9999) {
                    code=4;
                }
                // After remapping, a -9999 failure is logged and delivered as 4, so it reaches the
                // caller the same way as the inquire no-network error.
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("code_result", "code_fail");
                eventParams.put("code_error", code + "");
                EventReporter.report(eventParams);
                if (null != callback) {
                    callback.onFail(code, message);
                }
            }
        };
    }

    /**
     * Unlike the inquire wrapper, this one logs success too; failures use "receive_fail" instead
     * of "code_fail".
     */
    public LGRedemptionCodeConfirmCallback wrapConfirmCallback(final LGRedemptionCodeConfirmCallback callback) {
        return new LGRedemptionCodeConfirmCallback() {
            @Override
            public void onSuccess() {
                // The event is logged before the caller's callback, so it is sent even if the
                // callback throws.
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("code_result", "code_success");
                EventReporter.report(eventParams);
                if (null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFail(int code, String message) {
                // 客户端内部错误统一转为4
                if (code == -9999) {
                    code=4;
                }
                // With -9999 remapped, the error code logged always equals the one passed to the
                // caller.
                Map<String, String> eventParams = new HashMap<>();
                eventParams.put("code_result", "receive_fail");
                eventParams.put("code_error", code+"");
                EventReporter.report(eventParams);
                if (null != callback) {
                    callback.onFail(code, message);
                }
            }
        };
    }
}
