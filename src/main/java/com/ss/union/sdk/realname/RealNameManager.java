/*
 * Process-wide singleton that routes real-name and anti-addiction work between a device-level
 * checker (used when no user is logged in) and an app-user checker. Creating it builds both
 * checkers, and the device checker registers itself as an ActivityCountListener. It also hooks the
 * Application lifecycle, so resume and stop events fan out to the listeners. checkDeviceRealName
 * and realNameAuth first require a finished SDK init. Refusals from realNameAuth go to both the
 * per-call callback and the global callback. Real-name results are saved as JSON in
 * SdkConfigHolder, and login state is mirrored into the AppLog header.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.ss.union.game.sdk.LGSDK;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGRealNameAuthCallback;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.common.dialog.model.DialogInfo;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameInfo;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameManager implements Application.ActivityLifecycleCallbacks, LGRealNameManager
{
    private static volatile RealNameManager instance;
    /**
     * Package-visible, so other classes in this package can read it directly;
     * getAntiAddictionGlobalCallback returns the same field.
     */
    LGAntiAddictionGlobalCallback antiAddictionGlobalCallback;
    /**
     * Per-call callback from the latest realNameAuth or setRealNameAuthCallbackInternal. Each call
     * replaces the previous one.
     */
    private LGRealNameAuthCallback realNameAuthCallback;
    /**
     * Holds only the latest deferred checkDeviceRealName observer. Earlier ones stay registered
     * with AppLog until an event with a non-empty id arrives.
     */
    private IDataObserver dataObserver;
    private DeviceAntiAddiManager deviceCheck;
    /**
     * Plain ArrayList that is filled during construction and read on every lifecycle event;
     * destroy clears it.
     */
    private List<ActivityCountListener> activityCallbacks = new ArrayList<>();
    private RealNameAntiAddiction activityCheck;
    /**
     * App-wide listener told of refusals and successes through notifyRealNameFail and
     * notifyRealNameSuccess. It may be null, and those calls then only log.
     */
    private LGRealNameAuthCallback globalRealNameAuthCallback;


    /**
     * DeviceAntiAddiManager's constructor calls addActivityCallback on this object before
     * construction ends. This works because activityCallbacks is set by its field initializer
     * before the constructor body runs. Both checkers exist before lifecycle callbacks are
     * registered.
     */
    private RealNameManager()
    {
        deviceCheck = new DeviceAntiAddiManager(this);
        activityCheck = new RealNameAntiAddiction(this);
        ((Application) SdkContext.getContext().getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    /**
     * Double-checked lazy creation. The field is volatile, so no thread sees a partly built
     * instance.
     */
    public static RealNameManager getInstance()
    {
        if (instance == null)
        {
            synchronized (RealNameManager.class)
            {
                if (instance == null)
                {
                    instance = new RealNameManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the one device checker created with this manager.
     */
    public DeviceAntiAddiManager getDeviceCheck()
    {
        return deviceCheck;
    }

    @Override
    public void setAntiAddictionGlobalCallback(LGAntiAddictionGlobalCallback callback)
    {
        // Unlike setGlobalRealNameAuthCallback, a null callback is rejected here.
        if (callback == null)
        {
            throw new IllegalArgumentException("You must pass a non-empty realNameAuthGlobalCallback object.");
        }
        antiAddictionGlobalCallback = callback;
    }

    @Override
    public void setGlobalRealNameAuthCallback(LGRealNameAuthCallback callback)
    {
        // Accepts null, after which the notify methods only log.
        globalRealNameAuthCallback = callback;
    }

    public LGAntiAddictionGlobalCallback getAntiAddictionGlobalCallback()
    {
        return antiAddictionGlobalCallback;
    }

    public LGRealNameAuthCallback getRealNameAuthCallback()
    {
        return realNameAuthCallback;
    }

    /**
     * Sets the same field that realNameAuth sets, without its init and state checks.
     */
    public void setRealNameAuthCallbackInternal(LGRealNameAuthCallback callback)
    {
        this.realNameAuthCallback = callback;
    }

    @Override
    public void checkDeviceRealName(final LGCheckDeviceRealNameCallback callback)
    {
        // Before init the callback gets -204 and no check starts. Unlike realNameAuth, the global
        // callback is not told.
        if (!LGSDK.isSdkInitSuccess())
        {
            if (callback != null)
            {
                callback.onFail(-204, "SDK还未初始化完成");
            }
            return;
        }

        // When no device id exists yet, the check is deferred until AppLog reports one. The
        // observer removes itself once an id event brings a device id.
        if (TextUtils.isEmpty(AppLog.getDid()))
        {
            // 第一次安装 AppLog.getDid()为null
            dataObserver = new IDataObserver()
            {
                @Override
                public void onIdLoaded(String deviceId, String ssid, String userUniqueId)
                {
                    // Either id event can come first, and the observer is detached on whichever
                    // first brings an id.
                    notifyDeviceCheck(deviceId, callback);
                }

                // An empty id leaves the observer attached, so a later event can try again.
                private void notifyDeviceCheck(String deviceId, LGCheckDeviceRealNameCallback callback)
                {
                    if (!TextUtils.isEmpty(deviceId))
                    {
                        // 设备ID准备好之后，才允许调用
                        deviceCheck.checkDeviceRealName(callback);
                        AppLog.removeDataObserver(this);
                    }
                }


                @Override
                public void onRemoteIdGet(boolean changed, String oldDid, String newDid, String oldIid, String newIid, String oldSsid, String newSsid)
                {
                    notifyDeviceCheck(newDid, callback);
                }


                @Override
                public void onAbVidsChange(String s, String s1)
                {

                }


                @Override
                public void onRemoteConfigGet(boolean b, JSONObject jsonObject)
                {

                }


                @Override
                public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject)
                {

                }
            };
            AppLog.addDataObserver(dataObserver);
        }
        else
        {
            deviceCheck.checkDeviceRealName(callback);
        }
    }

    /**
     * Decides whether to open the real-name screen. In isModeNone mode, the cached RealNameInfo
     * for the current did decides. Otherwise the user must be logged in and not yet validated.
     * Each refusal goes to the call's callback and to the global callback: -4001 when no user is
     * logged in and -5001 when verification is already done.
     */
    @Override
    public void realNameAuth(Activity activity, final LGRealNameAuthCallback callback)
    {
        if (!LGSDK.isSdkInitSuccess())
        {
            if (callback != null)
            {
                callback.onFail(new LGException(-204, "SDK还未初始化完成"));
            }
            getInstance().notifyRealNameFail(-204, "SDK还未初始化完成");
            return;
        }

        // The callback is stored before the checks below. A null callback is allowed here too and
        // simply gets no answer.
        realNameAuthCallback = callback;
        /**
         * 未登录用户主动调出实名界面
         */
        if (AppData.getInstance().isModeNone())
        {
            /**
             * 当前设备已唯一识别已实名
             */
            RealNameInfo realNameInfo = getLocalRealNameInfo();
            // Because did is null-checked first, an empty cache opens the screen.
            if (realNameInfo.did != null && realNameInfo.did.equals(AppLog.getDid()) && realNameInfo.isRealName)
            {
                if (callback != null)
                {
                    callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
                }
                getInstance().notifyRealNameFail(-5001, "当前用户已经实名，不需要再展示实名制弹窗");

            }
            else
            {
                MobileActivity.startRealName(activity, 17, null, false, null, true, 108);
            }
        }
        else
        {
            // Outside isModeNone, login is checked first, so a logged-out user gets -4001 even
            // when a device result is cached.
            if (!AppData.getInstance().isLoggedIn())
            {
                if (callback != null)
                {
                    callback.onFail(new LGException(-4001, "请先登录"));
                }
                getInstance().notifyRealNameFail(-4001, "请先登录");
            }
            else if (AppData.getInstance().isIdentifyValidated())
            {
                if (callback != null)
                {
                    callback.onFail(new LGException(-5001, "当前用户已经实名，不需要再展示实名制弹窗"));
                }
                getInstance().notifyRealNameFail(-5001, "当前用户已经实名，不需要再展示实名制弹窗");
            }
            else
            {
                /**
                 * 未实名
                 */
                MobileActivity.startRealName(activity, 17, null, false, null, true, 108);
            }
        }
    }

    public void showRealNameAuth(Activity activity)
    {
        activityCheck.showRealNameAuth(activity);
    }


    /**
     * An empty cache or a parse error passes null to RealNameInfo.fromJson. DeviceAntiAddiManager
     * reads the returned fields directly.
     */
    public RealNameInfo getLocalRealNameInfo()
    {
        String realNameInfoJson = SdkConfigHolder.getInstance().getRealNameInfo();
        JSONObject object = null;
        try
        {
            if (!TextUtils.isEmpty(realNameInfoJson))
            {
                object = new JSONObject(realNameInfoJson);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return RealNameInfo.fromJson(object);
    }

    // 获得实名制的相关配置
    public AntiAddiInfo getRealNameAntiAddiInfo()
    {
        // The current login decides which cache is read: with no user the device copy is used,
        // otherwise the app-user copy.
        User user = AppData.getInstance().getUser();
        if (user == null)
        {
            // 取设备的最后一次缓存配置
            return deviceCheck.getAntiAddictionConfig();
        }
        else
        {
            // 取App登录的最后一次缓存配置
            return activityCheck.getAntiAddictionConfig();
        }
    }


    /**
     * Resets both checkers and cancels delayed checks first. It then either opens forced real-name
     * and returns true without starting monitoring, or shows the optional first-login adult
     * dialog, starts app-user monitoring and returns false. Guest logins use type 102 and all
     * others 101. user must be non-null, since its fields are read unchecked. The dialog needs an
     * Activity, and any other Context skips it.
     */
    public boolean checkAfterLogin(Context activity, User user, Bundle data, boolean from_login)
    {
        resetAllChecks();

        if (SdkConfigHolder.getInstance().isForceRealNameOnLogin() && !user.is_identify_validated)
        {
            // 强制实名
            int realNameType = 101;
            if (LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type))
            {
                realNameType = 102;
            }
            showRealNameActivity(activity, user, from_login, data, false, realNameType);
            return true;
        }
        else if (activity instanceof Activity && user.is_identify_validated && user.is_adult && user.isFirstLogin)
        {
            // 首次登录的成年人展示提示弹窗
            DialogInfo mDialogInfo = new DialogInfo();
            mDialogInfo.singleButton = true;
            mDialogInfo.title = ResourceHelper.getInstance().getString("lg_real_name_title");
            mDialogInfo.content = ResourceHelper.getInstance().getString("lg_real_name_adult_dialog_text");
            mDialogInfo.buttonText = ResourceHelper.getInstance().getString("lg_real_name_adult_dialog_btn");
            PageNavigator.showDialog((Activity) activity, mDialogInfo);
            // 日志上报
            AntiAddictionReporter.report("adult_window");
        }
        // Reached both after the adult dialog and when nothing was shown.
        startActivityMonitor();
        return false;
    }

    /**
     * 停止所有验证
     */
    private void resetAllChecks()
    {
        // Delayed checks are removed first, so no pending runnable fires after the reset.
        removeDelayedChecks();
        activityCheck.reset();
        deviceCheck.reset();
        deviceCheck.stopAntiAddiction();
    }

    /**
     * 显示实名制Activity
     */
    private void showRealNameActivity(Context activity, User user, boolean from_login, Bundle data, boolean showClose, int realNameType)
    {
        // Inside a MobileActivity, a fragment is swapped in with a bundle holding the user, the
        // close-button flag, the login flag and the type. Because putAll runs last, extra data can
        // override those keys. From any other Context a new MobileActivity is started.
        if (activity instanceof MobileActivity)
        {
            Bundle bundle = new Bundle();
            bundle.putParcelable("user", user);
            bundle.putBoolean("key_real_name_show_close_btn", showClose);
            bundle.putBoolean("from_login", from_login);
            bundle.putInt("real_name_type", realNameType);
            if (data != null)
            {
                bundle.putAll(data);
            }
            // 启动自定义实名制界面
            if (MobileActivity.shouldShowRealName(realNameType))
            {
                ((MobileActivity) activity).showFragment(LgLoginRealNameSelectFragment.newInstance(bundle));
                // Only the select-fragment path records the activity in SdkManager.
                SdkManager.getInstance().setActivity((Activity) activity);
            }
            else
            {
                ((MobileActivity) activity).showFragment(LGRealNameAuthFragment.newInstance(bundle));
            }
        }
        else
        {
            MobileActivity.startRealName(activity, 17, user, true, data, false, realNameType);
        }
    }

    public void startActivityMonitor()
    {
        activityCheck.handleAntiAddi();
    }

    /**
     * Entry for the device check; handleDeviceRealNameCheck decides between an immediate check and
     * a scheduled one.
     */
    public void startDeviceRealNameCheck()
    {
        deviceCheck.handleDeviceRealNameCheck();
    }

    /**
     * 调度当前设备实名检测的执行
     */
    public void scheduleDeviceCheck()
    {
        deviceCheck.scheduleRealNameCheck();
    }

    /**
     * 处理实名返回结果回调
     */
    public void onDeviceCheckResult(boolean isRealName, boolean isAdult)
    {
        deviceCheck.handleAntiAddi(isRealName, isAdult);
    }

    /**
     * 保存实名信息
     */
    public void saveRealNameInfo(RealNameInfo realNameInfo)
    {
        // 持久化实名信息
        SdkConfigHolder.getInstance().saveRealNameInfo(realNameInfo.toJson().toString());
        // 更新埋点header中的实名字段
        updateAppLogHeader();
    }

    /**
     * Removes the delayed checks and stops both countdowns.
     */
    public void stopAllChecks()
    {
        removeDelayedChecks();
        stopDeviceCheck();
        stopActivityCheck();
    }

    /**
     * 停止设备实名和防沉迷检测
     */
    public void stopDeviceCheck()
    {
        deviceCheck.stopAntiAddiction();
    }

    /**
     * 停止app实名和防沉迷检测
     */
    public void stopActivityCheck()
    {
        activityCheck.stopAntiAddiction();
    }

    /**
     * 移除所有的延迟检测
     */
    public void removeDelayedChecks()
    {
        deviceCheck.removeDelayRunnable();
        activityCheck.removeDelayRunnable();
    }

    // 向埋点header添加实名制相关信息
    public void updateAppLogHeader()
    {
        // is_adult is 1 only for a logged-in adult user, so device-level results never change it,
        // even though saveRealNameInfo calls this after storing them. open_id is left out when
        // there is no user or it is empty.
        try
        {
            User user = AppData.getInstance().getUser();
            JSONObject lgsdkHeader = new JSONObject();
            if (user != null && !TextUtils.isEmpty(user.open_id))
            {
                lgsdkHeader.put("open_id", user.open_id);
            }
            lgsdkHeader.put("is_adult", user != null && user.is_adult ? 1 : 0);
            lgsdkHeader.put("local_app_id", SdkManager.getInstance().getAppId());
            HashMap<String, Object> header = new HashMap<>();
            header.put("lgsdk_header", lgsdkHeader);
            AppLog.setHeaderInfo(header);
        }
        catch (Exception e)
        {
            Logger.debug("RealNameManager", "updateAppLogHeader() Exception:" + Log.getStackTraceString(e));
        }
        // The report runs even when building the header threw.
        AntiAddictionReporter.report();
    }


    /**
     * 销毁时注销activity callback
     */
    void destroy()
    {
        ((Application) SdkManager.getInstance().getContext().getApplicationContext()).unregisterActivityLifecycleCallbacks(this);
        // Listeners are dropped after unregistering, and the singleton field still holds this
        // object.
        activityCallbacks.clear();
    }

    /**
     * Forwards to each listener in the order it was added. addActivityCallback already rejects
     * nulls, and nulls are skipped here as well.
     */
    @Override
    public void onActivityResumed(final Activity activity)
    {
        Logger.debug("RealNameManager", "onActivityResumed:countStart:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());
        for (ActivityCountListener callback : activityCallbacks)
        {
            if (callback != null)
            {
                callback.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity)
    {

    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        Logger.debug("RealNameManager", "onActivityStopped:countStart:foreground:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());
        for (ActivityCountListener callback : activityCallbacks)
        {
            if (callback != null)
            {
                callback.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        Logger.debug("RealNameManager", "onActivityDestroyed:countStart:foreground:" + DensityUtils.isAppForeground(activity) + "name:" + activity.getClass().getSimpleName());

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {

    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    /**
     * Nulls are ignored but duplicates are not, so a listener added twice gets every lifecycle
     * call twice.
     */
    void addActivityCallback(ActivityCountListener listener)
    {
        if (listener == null)
        {
            return;
        }
        activityCallbacks.add(listener);
    }

    /**
     * Builds a new LGException on each call; with no global callback it only logs.
     */
    public void notifyRealNameFail(int code, String msg)
    {
        if (globalRealNameAuthCallback == null)
        {
            Logger.debug("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        LGException lgException = new LGException(code, msg);
        globalRealNameAuthCallback.onFail(lgException);
    }

    /**
     * Success goes only to the global listener and is dropped with a log when none is set.
     */
    public void notifyRealNameSuccess(boolean identityValid, boolean identityAdult)
    {
        if (globalRealNameAuthCallback == null)
        {
            Logger.debug("RealNameManager", "globalRealNameAuthCallback is null");
            return;
        }
        globalRealNameAuthCallback.onSuccess(identityValid, identityAdult);
    }


    /**
     * In DeviceAntiAddiManager, onActivityResumed moves PAUSE to START and onActivityStopped moves
     * START to PAUSE. Any other state blocks both moves.
     */
    enum CountState
    {
        START,
        PAUSE,
        FINISH
    }

    /**
     * Receives the resume and stop events that RealNameManager forwards from the Application
     * lifecycle; register through addActivityCallback.
     */
    public interface ActivityCountListener
    {
        void onActivityResumed(Activity activity);

        void onActivityStopped(Activity activity);
    }
}
