/*
 * Bootstraps the SDK once per process and then runs a consent chain before the core SDK starts.
 * init builds the singleton under a double-checked lock and runs initSdk, which sets up logging,
 * the shared context, the ad-network config, preferences, tracking and components. In the main
 * process, checkPrivacyPolicy either proceeds at once or shows the policy screen, waiting for an
 * activity to be created if the app is in the background. Once consent is known, permissions are
 * requested through InitActivity, and the permission result posts initGameSdk, which starts the
 * device-id library and then SdkManager. The shared preferences hold the agreement flag and keyed
 * timestamps, so initPrefs must run before any accessor reads them.
 */
package com.ss.union.game.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bytedance.sdk.adtnc.AdtncInitializer;
import com.bytedance.sdk.adtnc.sdk.config.AdtncConfig;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.app.AppManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.login.sdk.callback.LGPrivacyPolicyCallback;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.core.ComponentInitializer;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.init.InitActivity;
import com.ss.union.sdk.init.fragment.PermissionFragment;
import com.ss.union.sdk.init.privacy.PrivacyPolicyChecker;
import com.ss.union.sdk.init.tracker.InitTracker;

import java.util.ArrayList;
import java.util.List;

public class GameSdkManager {

    /**
     * Declared volatile so that other threads see the fully constructed object when it is
     * published by the double-checked lock in init.
     */
    private volatile static GameSdkManager instance;

    private LGConfig config;

    /**
     * Only the first call builds and initializes the manager; later calls are ignored along with
     * their context and config. getInstance returns null until this has run.
     */
    public static void init(Context context, LGConfig config){
        if (instance == null){
            synchronized (GameSdkManager.class){
                if (instance == null){
                    instance = new GameSdkManager(config);
                    // Runs after the field is assigned, so config is already set for everything
                    // initSdk calls.
                    instance.initSdk(context);
                }
            }
        }
    }

    public static GameSdkManager getInstance(){
        return instance;
    }

    public LGConfig getConfig(){
        return config;
    }

    private GameSdkManager(LGConfig config){
        this.config = config;
    }


    /**
     * Order matters: SdkContext is initialized before later steps read SdkContext.getContext(),
     * and prefs are loaded before checkPrivacyPolicy reads the stored flag. Other processes skip
     * the consent flow entirely, so only the main process shows the policy or requests
     * permissions.
     */
    private void initSdk(Context context) {
        enableDebugLog();
        DebugLog.log("GameSdkInit", "initStart");
        SdkContext.init(context);
        AppManager.init(context);
        initAdNetwork(context);
        //初始化shareprefrence
        initPrefs(context);
        InitTracker.init(context, config);
        ComponentInitializer.init(context);
        if (PackageUtils.isMainProcess(context)) {
            checkPrivacyPolicy();
        }
    }

    /**
     * Stays null until initPrefs runs; every accessor below catches the resulting exception and
     * falls back to a default.
     */
    SharedPreferences prefs;

    private void enableDebugLog() {
        if (config.isAd_isDebug()) {
            Logger.setLogLevel(Log.VERBOSE);
        }
    }

    private void initAdNetwork(final Context context) {
        AdtncInitializer.getInstance().init(new AdtncConfig() {
            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public String[] getHosts() {
                return new String[]{"dm.service.example", "dm-hl.service.example", "dm-lq.service.example"};
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getAppId() {
                return "YOUR_APP_ID";
            }

            @Override
            public int getSdkVersionCode() {
                return 1661 + 20;
            }
        });
    }

    /**
     * Has three outcomes: a stored agreement goes straight on, a checker result of true shows the
     * policy, and a result of false goes on without showing anything.
     */
    private void checkPrivacyPolicy() {
        if (isPrivacyAgreed()) {
            DebugLog.log("GameSdkInit", "user had agree");
            onPrivacyAgreed();
        } else {
            DebugLog.log("GameSdkInit", "checkPrivacyPolicy net");
            new PrivacyPolicyChecker(SdkContext.getContext()).check(new PrivacyPolicyChecker.Callback() {
                @Override
                public void onResult(boolean committed) {
                    if (committed) {
                        showPrivacyPolicy();
                    } else {
                        onPrivacyAgreed();
                    }
                }
            });
        }
    }

    /**
     * Makes the lifecycle callback below launch the policy screen only once, even if several
     * activities are created before it is unregistered.
     */
    boolean policyShown;
    /**
     * 显示隐私策略
     */
    public void showPrivacyPolicy() {
        DebugLog.log("GameSdkInit", "showPrivacyPolicy");
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // When the app is in the background, the screen is not shown now; a lifecycle
                // callback defers it until the next activity is created.
                if (DensityUtils.isAppForeground(SdkContext.getContext())) {
                    InitActivity.showPrivacyPolicy(SdkContext.getContext());
                } else {
                    policyShown = false;
                    ((Application) SdkContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                        @Override
                        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
                            if (!policyShown) {
                                policyShown = true;
                                // Captures this callback so the posted Runnable can unregister the
                                // same object.
                                final Application.ActivityLifecycleCallbacks callbacks = this;
                                TaskDispatcher.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((Application)SdkContext.getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(callbacks);
                                        // The callback is unregistered first, so later activity
                                        // creations cannot launch the policy again.
                                        InitActivity.showPrivacyPolicy(SdkContext.getContext());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onActivityDestroyed(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivityPaused(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivityStarted(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivityResumed(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivityStopped(@NonNull Activity activity) {

                        }

                        @Override
                        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

                        }
                    });
                }
            }
        });
    }

    /**
     * Continues the flow once consent is settled; the permission list is computed inside the
     * posted task, not at call time.
     */
    public void onPrivacyAgreed() {
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                requestPermissions(getPermissionList());
            }
        });
    }

    private LGPrivacyPolicyCallback privacyCallback;

    public void setPrivacyPolicyCallback(LGPrivacyPolicyCallback callback){
        privacyCallback = callback;
    }

    /**
     * A registered callback's list fully replaces the five defaults; if it returns null or an
     * empty list, no permission request is made.
     */
    private List<String> getPermissionList() {
        if (privacyCallback != null){
            return privacyCallback.onUserAgree();
        } else{
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_PHONE_STATE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            return permissions;
        }
    }

    private void requestPermissions(List<String> permissionList) {
        DebugLog.log("GameSdkInit", "checkPermission: " + permissionList);
        // A null or empty list goes straight to onPermissionResult with two empty lists, so
        // initialization still continues.
        if (permissionList != null && permissionList.size() > 0) {
            String[] permissions = new String[permissionList.size()];
            permissionList.toArray(permissions);
            // Stored in a static field that PermissionFragment uses to report the outcome, which
            // is forwarded here.
            PermissionFragment.permissionCallback = new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> allowedPermission, List<String> deniedPermission) {
                    onPermissionResult(allowedPermission, deniedPermission);
                }
            };
            InitActivity.launchPermissionRequest(SdkContext.getContext(), false, permissions);
        } else {
            onPermissionResult(new ArrayList<String>(), new ArrayList<String>());
        }
    }

    /**
     * The outcome is only logged; initGameSdk is posted whether or not any permission was denied.
     */
    public void onPermissionResult(List<String> allowedPermission, List<String> deniedPermission) {
        DebugLog.log("GameSdkInit", "permission result: allow: " + allowedPermission + " deny: " + deniedPermission);
        TaskDispatcher.getInstance().post(new Runnable() {
            @Override
            public void run() {
                initGameSdk();
            }
        });
    }

    private void initGameSdk() {
        DebugLog.log("GameSdkInit", "start init GameSdk");
        // A failure in the device-id library is logged and swallowed, so SdkManager.init still
        // runs.
        try{
            JLibrary.InitEntry(SdkContext.getContext());
        }catch (Throwable e){
            DebugLog.log("LightGameLog", "InitEntry fail: " + e.getMessage());
            e.printStackTrace();
        }
        SdkManager.init(SdkContext.getContext(), config);
    }

    private void initPrefs(Context context) {
        prefs = context.getSharedPreferences("lg_init_config", Context.MODE_PRIVATE);
    }

    /**
     * Returns false when nothing is stored, when prefs is still null, or when the read fails.
     */
    private boolean isPrivacyAgreed() {
        try {
            return prefs.getBoolean("key_is_agree_privacy_policy", false);
        } catch (Throwable e) {
            return false;
        }
    }

    public void savePrivacyAgreed() {
        try {
            prefs.edit().putBoolean("key_is_agree_privacy_policy", true).apply();
        } catch (Throwable e) {

        }
    }

    /**
     * The key is stored with a "_time" suffix, so the key "login" is saved as "login_time";
     * getTimestamp reads with the same suffix and returns -1 when the entry is absent or the read
     * fails.
     */
    public void saveTimestamp(String key, long value) {
        try {
            prefs.edit().putLong(key + "_time", value).apply();
        } catch (Throwable e) {

        }
    }

    public long getTimestamp(String key) {
        try {
            return prefs.getLong(key + "_time", -1);
        } catch (Throwable e) {
            return -1;

        }
    }
}
