/*
 * Builds each server endpoint and agreement page address by appending a fixed path to
 * HttpClient.baseUrl. The endpoint constants are set once, when the class initialises. The two
 * agreement methods read baseUrl on every call, so they follow the host even if it changes later.
 */
package com.ss.union.login.sdk;

import com.ss.union.gamecommon.network.HttpClient;

/**
 * Addresses of the SDK's server requests and agreement pages. All of them take their host from
 * HttpClient.baseUrl; the constants read it when this class is first used, so the host must be
 * set before that.
 */
public final class LoginAgreementUrls {
    /**
     * Paths are grouped by area: account login, announcements and config, cross promotion, pay,
     * video, feedback and redeem. A new endpoint appends its path to baseUrl in the same way.
     */
    public static final String DEVICE_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/device_login";
    public static final String TOKEN_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/token_login";
    public static final String SMS_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/sms_login";
    public static final String VIRTUAL_SMS_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/virtual_sms_login";
    public static final String ONE_KEY_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/one_key_login";
    public static final String THIRD_PARTY_LOGIN_URL = HttpClient.baseUrl + "/gsdk/account/third_party_login";
    public static final String CAPTCHA_URL = HttpClient.baseUrl + "/gsdk/account/captcha";
    public static final String ANNOUNCE = HttpClient.baseUrl + "/gsdk/announce";
    public static final String CHECK_CONFIG = HttpClient.baseUrl + "/gsdk/config";
    public static final String CROSS_PROMOTION = HttpClient.baseUrl + "/gsdk/cross_promotion";
    public static final String CREATE_ORDER = HttpClient.baseUrl + "/gsdk/pay/create_order";
    public static final String PAY_SUPPORT = HttpClient.baseUrl + "/gsdk/pay/support";
    public static final String orderQueryUrl = HttpClient.baseUrl + "/gsdk/pay/query_order";
    public static final String SHARE_VIDEO = HttpClient.baseUrl + "/gsdk/video/share";
    public static final String UPLOAD_VIDEO = HttpClient.baseUrl + "/gsdk/video/upload";
    public static final String FEEDBACK_LIST_URL = HttpClient.baseUrl + "/gsdk/feedback/list";
    public static final String FEEDBACK_SUBMIT_URL = HttpClient.baseUrl + "/gsdk/feedback/submit";
    public static final String REDEEM_INQUIRE_URL = HttpClient.baseUrl + "/gsdk/redeem/inquire";
    public static final String REDEEM_CONFIRM_URL = HttpClient.baseUrl + "/gsdk/redeem/confirm";

    private LoginAgreementUrls() {
    }

    public static String userAgreementUrl() {
        return HttpClient.baseUrl + "/agreement/user";
    }

    /**
     * Returns the privacy agreement page under the current host.
     */
    public static String userServiceUrl() {
        return HttpClient.baseUrl + "/agreement/privacy";
    }
}
