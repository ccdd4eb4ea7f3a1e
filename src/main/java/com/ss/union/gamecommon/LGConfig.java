/*
 * Holds the fixed settings for an app: identity, channel, company and privacy details, ad options,
 * login mode and one-key login setup. Values go into a Builder, and build() checks the required
 * ones before the private constructor copies every Builder field into an LGConfig. Once built, the
 * config is only read through getters and has no setters. Two privacy-time objects are turned into
 * "year-month-day" strings at construction, so readers get text rather than objects.
 */
package com.ss.union.gamecommon;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.account.platform.onekey.c;
import com.bytedance.sdk.account.platform.onekey.e;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.StringUtils;

import org.json.JSONObject;

/**
 * Immutable from outside: the only way to create one is through Builder.build(), because the
 * constructor is private.
 */
public final class LGConfig {

    /**
     * Overwritten by the constructor with the Builder's value, so the false here never reaches a
     * caller.
     */
    private boolean mIsAsyncInit = false;

    public boolean isAsyncInit() {
        return mIsAsyncInit;
    }

    /**
     * The only values build() accepts for the login mode. The Builder's int field starts at 0,
     * which is not one of them, so loginMode(...) must be called or build() throws.
     */
    public interface LoginMode {
        int NO_USE_LOGIN = -1;
        int LOGIN_SILENT = 1;
        int LOGIN_NORMAL = 2;
    }


    /**
     * Copies the Builder's fields as they are at build() time. Changing the Builder later does not
     * change this config, except through shared objects such as the network-type array and the
     * one-key login object.
     */
    private LGConfig(Builder builder) {
        ap_channel = builder.mChannel;
        ad_appName = builder.mAppName;
        ad_appCompanyName = builder.mAppCompanyName;
        // Joins the getters' results with hyphens, with no padding added here. build() already
        // rejects null privacy times, so the empty-string branch runs only if the constructor is
        // reached some other way.
        if (builder.mAppPrivacyUpdateTime != null)
            ad_privacyUpdateTime = builder.mAppPrivacyUpdateTime.getYear() + "-"
                + builder.mAppPrivacyUpdateTime.getMonth() + "-" + builder.mAppPrivacyUpdateTime.getDay();
        else
            ad_privacyUpdateTime = "";
        if (builder.mAppPrivacyValidTime != null)
            ad_privacyValidTime = builder.mAppPrivacyValidTime.getYear() + "-"
                + builder.mAppPrivacyValidTime.getMonth() + "-" + builder.mAppPrivacyValidTime.getDay();
        else
            ad_privacyValidTime = "";
        ad_companyRegisterAddress = builder.mAppCompanyRegisterAddress;

        // The ad settings below keep the Builder defaults when their setters are never called:
        // paid, debug, texture view and multi-process false, notify true, age 0, theme 0.
        ad_paid = builder.mIsPaid;
        ad_age = builder.mAge;
        ad_keywords = builder.mKeywords;
        ad_data = builder.mData;
        ad_titleBarTheme = builder.mTitleBarTheme;
        ad_allowShowNotify = builder.mAllowShowNotify;
        ad_allowShowPageWhenScreenLock = builder.mAllowShowPageWhenScreenLock;
        ad_isDebug = builder.mIsDebug;
        ad_directDownloadNetworkType = builder.mDirectDownloadNetworkType;
        ad_isUseTextureView = builder.mIsUseTextureView;
        ad_isSupportMultiProcess = builder.mIsSupportMultiProcess;
        ap_abTest_version = builder.abTestVersion;
        ap_enablePlay = builder.mEnablePlay;
        appID = builder.appID;
        login_mode = builder.login_mode;
        showToast = builder.showToast;
        onekeyLoginConfig = builder.mOneKeyLoginConfig;
        mIsAsyncInit = builder.mIsAsyncInit;
        mEnableFloatBall = builder.mEnableFloatBall;
        showDefaultLogo = builder.showDefaultLogo;
        requestNickSystem = builder.requestNickSystem;
    }

    /**
     * Always non-empty in a built config, because both the appID setter and build() reject empty
     * values.
     */
    private final String appID;
    private boolean showToast;
    private int login_mode;

    public boolean isShowToast() {
        return showToast;
    }

    public int getLogin_mode() {
        return login_mode;
    }

    private final String ap_channel;
    private boolean ap_enablePlay;

    private String ap_abTest_version;
    private final String ad_appName;
    private final String ad_appCompanyName;
    private final String ad_privacyUpdateTime;
    private final String ad_privacyValidTime;
    private final String ad_companyRegisterAddress;
    private boolean ad_paid;
    private int ad_age;
    private String ad_keywords;
    private String ad_data;
    private int ad_titleBarTheme;
    private boolean ad_allowShowNotify;
    private boolean ad_allowShowPageWhenScreenLock;
    /**
     * Null when directDownloadNetworkType was never called. A call with no arguments gives an
     * empty array instead.
     */
    private int[] ad_directDownloadNetworkType;
    private boolean ad_isDebug;
    private boolean ad_isUseTextureView;
    private boolean ad_isSupportMultiProcess;
    /**
     * Stays null unless Builder.oneKeyLogin was called.
     */
    private e onekeyLoginConfig;
    private boolean mEnableFloatBall;

    private boolean showDefaultLogo;
    private boolean requestNickSystem;

    public String getAppID() {
        return appID;
    }

    public boolean isAp_enablePlay() {
        return ap_enablePlay;
    }


    public String getAp_abTest_version() {
        return ap_abTest_version;
    }

    public String getAp_channel() {
        return ap_channel;
    }

    public String getAd_appName() {
        return ad_appName;
    }

    public String getAd_appCompanyName() {
        return ad_appCompanyName;
    }

    public String getAd_privacyUpdateTime() {
        return ad_privacyUpdateTime;
    }

    public String getAd_privacyValidTime() {
        return ad_privacyValidTime;
    }

    public String getAd_companyRegisterAddress() {
        return ad_companyRegisterAddress;
    }

    public boolean isAd_paid() {
        return ad_paid;
    }

    public int getAd_age() {
        return ad_age;
    }

    public String getAd_keywords() {
        return ad_keywords;
    }

    public String getAd_data() {
        return ad_data;
    }

    public int getAd_titleBarTheme() {
        return ad_titleBarTheme;
    }

    public boolean isAd_allowShowNotify() {
        return ad_allowShowNotify;
    }

    public boolean isAd_isDebug() {
        return ad_isDebug;
    }

    public boolean isAd_allowShowPageWhenScreenLock() {
        return ad_allowShowPageWhenScreenLock;
    }

    /**
     * Returns the same array instance the caller passed to the Builder, with no copy, so edits to
     * it show through here.
     */
    public int[] getAd_directDownloadNetworkType() {
        return ad_directDownloadNetworkType;
    }

    public boolean isAd_isUseTextureView() {
        return ad_isUseTextureView;
    }

    public boolean isAd_isSupportMultiProcess() {
        return ad_isSupportMultiProcess;
    }

    public e getOnekeyLoginConfig() {
        return onekeyLoginConfig;
    }

    public boolean isEnableFloatBall() {
        return mEnableFloatBall;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }

    public boolean isRequestNickSystem() {
        return requestNickSystem;
    }

    /**
     * Fluent setters each return this, so calls can be chained. The setters for required strings
     * and privacy times throw at once on bad input. build() then throws if any required value was
     * never set.
     */
    public static final class Builder {
        private String appID;
        private String mAppName;
        private String mChannel;

        private String mAppCompanyName;
        private boolean mIsPaid = false;
        private int mTitleBarTheme = 0;
        private boolean mAllowShowNotify = true;
        private boolean mIsDebug = false;
        private boolean mAllowShowPageWhenScreenLock = false;
        private boolean mIsUseTextureView = false;
        private boolean mIsSupportMultiProcess = false;
        private boolean mEnablePlay = true;

        private String abTestVersion;
        private PrivacyTime mAppPrivacyUpdateTime;
        private PrivacyTime mAppPrivacyValidTime;
        private String mAppCompanyRegisterAddress;
        private int[] mDirectDownloadNetworkType;
        private int mAge;
        private String mKeywords;
        private String mData;
        /**
         * Defaults to 0, which build() rejects, so every caller must pick a LoginMode value
         * explicitly.
         */
        private int login_mode;
        private e mOneKeyLoginConfig;
        /**
         * Defaults to true, unlike most of the other boolean options here, which start false.
         */
        private boolean showToast = true;
        private boolean mIsAsyncInit = false;
        private boolean mEnableFloatBall = false;
        /**
         * Has no initializer, so it is false by Java's default for fields.
         */
        private boolean showDefaultLogo;
        private boolean requestNickSystem = false;

        public Builder showFailToast(boolean showToast) {
            this.showToast = showToast;
            return this;
        }

        public Builder loginMode(int login_mode) {
            this.login_mode = login_mode;
            return this;
        }

        public Builder enablePlay(boolean mEnablePlay) {
            this.mEnablePlay = mEnablePlay;
            return this;
        }

        public Builder abTestVersion(String abTestVersion) {
            this.abTestVersion = abTestVersion;
            return this;
        }

        /**
         * Rejects any value StringUtils.isEmpty flags by throwing NullPointerException rather than
         * IllegalArgumentException, so callers catching the latter will not see it. The channel,
         * name, company and address setters below follow the same rule.
         */
        public Builder appID(String appID) {
            if (StringUtils.isEmpty(appID)) {
                throw new NullPointerException("appID" + " is null or is empty ");
            } else {
                this.appID = appID;
                return this;
            }
        }

        public Builder mChannel(String mChannel) {
            if (StringUtils.isEmpty(mChannel)) {
                throw new NullPointerException("channel" + " is null or is empty ");
            } else {
                this.mChannel = mChannel;
                return this;
            }
        }

        public Builder appName(String mAppName) {
            if (StringUtils.isEmpty(mAppName)) {
                throw new NullPointerException("appName" + " is null or is empty ");
            } else {
                this.mAppName = mAppName;
                return this;
            }
        }

        public Builder appCompanyName(String mAppCompanyName) {
            if (StringUtils.isEmpty(mAppCompanyName)) {
                throw new NullPointerException("appCompanyName" + " is null or is empty ");
            } else {
                this.mAppCompanyName = mAppCompanyName;
                return this;
            }
        }

        /**
         * Both times must be given together. If either is null, neither is stored and the Builder
         * keeps its earlier values.
         */
        public Builder appPrivacyTime(PrivacyTime mAppPrivacyUpdateTime,
                                      PrivacyTime mAppPrivacyValidTime) {
            if (mAppPrivacyUpdateTime == null || mAppPrivacyValidTime == null) {
                throw new NullPointerException("privacy time" + " is null or is empty ");
            } else {
                this.mAppPrivacyUpdateTime = mAppPrivacyUpdateTime;
                this.mAppPrivacyValidTime = mAppPrivacyValidTime;
                return this;
            }
        }

        public Builder appCompanyRegisterAddress(String mAppCompanyRegisterAddress) {
            if (StringUtils.isEmpty(mAppCompanyRegisterAddress)) {
                throw new NullPointerException("company register address" + " is null or is empty ");
            } else {
                this.mAppCompanyRegisterAddress = mAppCompanyRegisterAddress;
                return this;
            }
        }

        public Builder paid(boolean mIsPaid) {
            this.mIsPaid = mIsPaid;
            return this;
        }

        public Builder age(int mAge) {
            this.mAge = mAge;
            return this;
        }

        public Builder keywords(String mKeywords) {
            this.mKeywords = mKeywords;
            return this;
        }

        public Builder data(String mData) {
            this.mData = mData;
            return this;
        }

        public Builder titleBarTheme(int mTitleBarTheme) {
            this.mTitleBarTheme = mTitleBarTheme;
            return this;
        }

        public Builder allowShowNotify(boolean mAllowShowNotify) {
            this.mAllowShowNotify = mAllowShowNotify;
            return this;
        }

        public Builder debug(boolean mIsDebug) {
            this.mIsDebug = mIsDebug;
            return this;
        }

        public Builder enableFloatBall(boolean mEnableFloatBall) {
            this.mEnableFloatBall = mEnableFloatBall;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean mAllowShowPageWhenScreenLock) {
            this.mAllowShowPageWhenScreenLock = mAllowShowPageWhenScreenLock;
            return this;
        }

        /**
         * Varargs store the array Java builds for the call. Passing an existing int[] stores that
         * very array, not a copy.
         */
        public Builder directDownloadNetworkType(int... mDirectDownloadNetworkType) {
            this.mDirectDownloadNetworkType = mDirectDownloadNetworkType;
            return this;
        }

        public Builder useTextureView(boolean mIsUseTextureView) {
            this.mIsUseTextureView = mIsUseTextureView;
            return this;
        }

        public Builder supportMultiProcess(boolean mIsSupportMultiProcess) {
            this.mIsSupportMultiProcess = mIsSupportMultiProcess;
            return this;
        }

        public Builder asyncInitAD(boolean mIsAsyncInit) {
            this.mIsAsyncInit = mIsAsyncInit;
            return this;
        }

        /**
         * Builds the one-key login object at once from the three key or secret pairs in config, so
         * config must be non-null or reading its fields throws NullPointerException. Calling this
         * again replaces the earlier object.
         */
        public Builder oneKeyLogin(LGOneKeyLoginConfig config) {

            mOneKeyLoginConfig = new e(new c() {
                @Override
                public void onEvent(String eventName, JSONObject params) {
                    // Forwards each event name and JSON params to AppLog.onEventV3 unchanged.
                    AppLog.onEventV3(eventName, params);
                }
            })
                .b(config.mCMAppId, config.mCMAppKey)
                .c(config.mCUAppKey, config.mCUAppSecret)
                .a(config.mCTAppKey, config.mCTAppSecret);

            return this;
        }

        public Builder showDefaultLogo(boolean showDefaultLogo) {
            this.showDefaultLogo = showDefaultLogo;
            return this;
        }

        public Builder requestNickSystem(boolean requestNickSystem) {
            this.requestNickSystem = requestNickSystem;
            return this;
        }

        /**
         * Checks run in a fixed order and the first failure wins: appID, channel, name, company,
         * privacy times, address, then login mode. For example, a Builder missing both appID and
         * the address reports only appID.
         */
        public LGConfig build() {
            if (StringUtils.isEmpty(appID)) {
                throw new IllegalStateException("appID == null");
            }
            if (StringUtils.isEmpty(mChannel)) {
                throw new IllegalStateException("mChannel == null");
            }
            if (StringUtils.isEmpty(mAppName)) {
                throw new IllegalStateException("mAppName == null");
            }
            if (StringUtils.isEmpty(mAppCompanyName)) {
                throw new IllegalStateException("mAppCompanyName == null");
            }
            // Throws NullPointerException rather than IllegalStateException here, matching
            // appPrivacyTime's own check.
            if (mAppPrivacyUpdateTime == null || mAppPrivacyValidTime == null) {
                throw new NullPointerException("privacy time" + " is null or is empty ");
            }
            if (StringUtils.isEmpty(mAppCompanyRegisterAddress)) {
                throw new IllegalStateException("mAppCompanyRegisterAddress == null");
            }
            // For example, loginMode(2) passes, while loginMode(0) or never calling loginMode
            // fails here.
            if (login_mode != LoginMode.NO_USE_LOGIN && login_mode != LoginMode.LOGIN_SILENT &&
                login_mode != LoginMode.LOGIN_NORMAL) {
                throw new IllegalStateException(
                    "login_mode" + " must be set to LoginMode.LOGIN_NORMAL or LoginMode.NO_USE_LOGIN " +
                        "or LoginMode.LOGIN_NORMAL");
            }

            // Passes the Builder itself, and the constructor reads its fields directly.
            return new LGConfig(this);
        }
    }
}
