package com.ss.union.sdk.article.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.HostConfig;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.core.InitTasks;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.common.app.AppIdConfig;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.download.DownloadManager;

import java.util.List;

/**
 * The base of the SDK's core (SdkManager): it holds the game's LGConfig and the app ids decoded
 * from it, builds the AppData, starts AppLog and the SDK's event log, gives DeviceUtils the
 * common request parameters, initialises the ad SDK once the SDK's init has succeeded, and calls
 * onIdLoad once AppLog knows the device id.
 */
public abstract class BaseSdk extends SdkContext {
    protected SharedPreferences prefs;
    private LGConfig config;
    private final AppIdConfig appIdConfig;
    private boolean adSdkInit = false;

    protected BaseSdk(Context context, LGConfig config) {
        // This runs first: hostConfig and the rest of the SDK read the context from SdkContext.
        SdkContext.init(context);
        this.config = config;
        prefs = context.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
        // AppIdConfig stores "local_appID" in these prefs, so getAppId below depends on this line
        // coming first.
        appIdConfig = AppIdConfig.init(context, config.getAppID());
        // hostConfig is a field initialiser, so it is already set when this constructor body runs.
        DeviceUtils.setHostConfig(hostConfig);
        DeviceIdentity.setLocalAppId(getAppId());
        DeviceIdentity.setChannel(getChannel());
        AppLog.init(context, getAid());

        // Called from the constructor, so a subclass's own field initialisers have not run yet
        // when createAppData runs.
        AppData appData = createAppData(config.getLogin_mode());
        AppData.setInstance(appData);
        AppLogManager.setListener(appData);
        // The listener goes on before appData.init, so an id found during init is still posted.
        appData.addListener(new AppData.AppDataListener() {
            @Override
            public void onChanged(String did) {
                postIdLoad(did);
            }
        });
        appData.init(context);
        // An id AppLog already holds gets no change event, so it is posted here; onIdLoad can be
        // reached through both paths.
        if (!TextUtils.isEmpty(AppLog.getDid())) {
            postIdLoad(AppLog.getDid());
        }

        // Queued until InitTasks.runAfterInit; if init has already succeeded, it runs at once.
        InitTasks.add(new Runnable() {
            @Override
            public void run() {
                initAdSdk();
            }
        });
    }

    protected abstract AppData createAppData(int mode);

    public abstract int getSdkId();

    public abstract String getSdkName();

    /**
     * Called once AppLog knows the device id, on the main thread and after the constructor has
     * finished; the subclass starts the requests that need the id.
     */
    public void onIdLoad(String did) {
    }

    /**
     * Posting keeps onIdLoad out of the constructor, where the subclass is not fully built.
     */
    private void postIdLoad(final String did) {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onIdLoad(did);
            }
        });
    }

    /**
     * Only the context and config change: AppLog and the app ids keep their values from
     * construction. An ad SDK that has not started yet starts with this config.
     */
    public void updateConfig(Context context, LGConfig config) {
        SdkContext.init(context);
        this.config = config;
    }

    /**
     * The game's settings that AppData answers for: whether the SDK shows its toasts and its logo.
     */
    public void applyConfig(LGConfig config) {
        AppData appData = AppData.getInstance();
        appData.setShowToast(config.isShowToast());
        appData.setShowDefaultLogo(config.isShowDefaultLogo());
    }

    private void initAdSdk() {
        // Without an ad app id the ad SDK never starts; adSdkInit stays false, and
        // blockPersonalizedAds only stores the choice.
        if (TextUtils.isEmpty(appIdConfig.adAppId)) {
            return;
        }
        TTAdConfig.Builder builder = new TTAdConfig.Builder()
                .appId(appIdConfig.adAppId)
                .appName(config.getAd_appName())
                .paid(config.isAd_paid())
                .keywords(config.getAd_keywords())
                .data(config.getAd_data())
                .blockPersonalizedAds(prefs.getBoolean("block_personalized_ads", false))
                .titleBarTheme(config.getAd_titleBarTheme())
                .allowShowNotify(config.isAd_allowShowNotify())
                .allowShowPageWhenScreenLock(config.isAd_allowShowPageWhenScreenLock())
                .debug(config.isAd_isDebug())
                .useTextureView(config.isAd_isUseTextureView())
                .supportMultiProcess(config.isAd_isSupportMultiProcess());
        // With no network type set, the builder keeps its own default.
        if (config.getAd_directDownloadNetworkType() != null) {
            builder.directDownloadNetworkType(config.getAd_directDownloadNetworkType());
        }
        TTAdConfig adConfig = builder.build();
        DownloadManager.getInstance(getContext()).configure(adConfig);
        TTAdSdk.init(getContext(), adConfig);
        // Set only after TTAdSdk.init, so blockPersonalizedAds reaches getAdManager only once the
        // ad SDK has started.
        adSdkInit = true;
    }

    public boolean isAdSdkInit() {
        return adSdkInit;
    }

    /**
     * The game's choice is kept with the SDK's settings, which the ad SDK gets when it starts, and
     * reaches the ad SDK at once if it has started already.
     */
    public void blockPersonalizedAds(boolean block) {
        prefs.edit().putBoolean("block_personalized_ads", block).apply();
        if (adSdkInit) {
            TTAdSdk.getAdManager().blockPersonalizedAds(block);
        }
    }

    public LGConfig getConfig() {
        return config;
    }

    public boolean isDebugMode() {
        return config.isAd_isDebug();
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    /**
     * The app id decoded from the game's app id (AppIdConfig keeps it as "local_appID").
     */
    public String getAppId() {
        // Empty until AppIdConfig has stored it.
        return prefs.getString("local_appID", "");
    }

    /**
     * AppLog's app id.
     */
    public String getAid() {
        return appIdConfig.apAppId;
    }

    public String getPlatformAppId() {
        return appIdConfig.douyinPlatformAppId;
    }

    public String getDouyinClientKey() {
        return appIdConfig.dyAppId;
    }

    public String getChannel() {
        return config.getAp_channel();
    }

    public String getAppName() {
        return config.getAd_appName();
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info cannot be read.
        return info == null ? 0 : info.versionCode;
    }

    public String getOaid() {
        return AppData.getInstance().getOaid();
    }

    /**
     * The device id found by the common request parameters, sent as uuid when the host has none.
     */
    public void saveDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    private PackageInfo getPackageInfo() {
        try {
            Context context = getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private final HostConfig hostConfig = new HostConfig() {
        @Override
        public Context getContext() {
            return SdkContext.getContext();
        }

        @Override
        public String getAppName() {
            return BaseSdk.this.getAppName();
        }

        @Override
        public int getVersionCode() {
            return BaseSdk.this.getVersionCode();
        }

        @Override
        public String getVersionName() {
            PackageInfo info = getPackageInfo();
            return info == null ? "" : info.versionName;
        }

        @Override
        public String getDeviceId() {
            // Empty until saveDeviceId has stored an id.
            return prefs.getString("device_id", "");
        }

        @Override
        public void addParams(List<FormParam> params, boolean enableAppName) {
            params.add(new FormParam("sdk_version", String.valueOf(getSdkId())));
            params.add(new FormParam("sdk_name", getSdkName()));
        }
    };
}
