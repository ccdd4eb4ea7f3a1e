/*
 * Runs the device-level real-name check and anti-addiction timing for when the SDK has no
 * logged-in app user, keyed by the AppLog device id (did). Checks start either from
 * checkDeviceRealName (type 101, answered to a caller callback) or from handleDeviceRealNameCheck
 * and scheduleRealNameCheck (type 102, which feed the anti-addiction rules). The requester is
 * given the main-looper handler, and handleMsg routes MSG_OK and MSG_ERROR payloads by their
 * class. Real-name results and server anti-addiction settings are cached as JSON in
 * SdkConfigHolder, and getAntiAddictionConfig reads the settings back. RealNameManager forwards
 * activity resume and stop events here, and these pause or resume the countdown and save what is
 * left of it.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameInfo;
import com.ss.union.sdk.realname.entity.AntiAddiInfoResponse;
import com.ss.union.sdk.realname.bean.RealNameCheckResult;
import com.ss.union.sdk.realname.callback.LGCheckDeviceRealNameCallback;
import com.ss.union.sdk.realname.request.AntiAddictionRequester;

import org.json.JSONObject;

/**
 * Device-level real-name and anti-addiction flow, used when no app user is logged in. Results
 * arrive on the main-looper handler as MSG_OK and MSG_ERROR, and each carries
 * either an AntiAddiInfoResponse or a RealNameCheckResult.
 */
public class DeviceAntiAddiManager extends BaseAntiAddiction implements MessageHandler.Callback, RealNameManager.ActivityCountListener
{

    /**
     * Pending caller callback for a type-101 check. checkDeviceRealName sets it and it is cleared
     * after one answer, so each callback gets at most one reply. A second checkDeviceRealName
     * before the first reply replaces it, so only the newest callback is answered, and only once.
     */
    private LGCheckDeviceRealNameCallback deviceRealNameCallback;
    /**
     * Set to true only inside the delayed runnables and never reset here. The ten-minute wait in
     * scheduleRealNameCheck therefore happens once per instance, and later calls check at once.
     */
    private boolean delayElapsed = false;

    DeviceAntiAddiManager(RealNameManager realNameManager)
    {
        // manager must be set before init, because init registers this object with it as an
        // activity listener.
        this.manager = realNameManager;
        init();
    }

    /**
     * Wires up the handler, context and requester, and registers this object for activity
     * events. It runs once from the constructor. A second call would register
     * a second listener and replace the handler.
     */
    private void init()
    {
        this.handler = new MessageHandler(Looper.getMainLooper(), this);
        this.context = SdkContext.getContext();
        this.requester = new AntiAddictionRequester(context);
        manager.addActivityCallback(this);
    }

    /**
     * Answers from the cached RealNameInfo when it was stored for the current did, with no
     * request. Otherwise it starts a type-101 check whose reply reaches handleRealNameCheckResult.
     * Example: the cached did equals AppLog.getDid(), so onSuc gets the cached flags at once. A
     * different or missing cached did sends a request instead.
     */
    void checkDeviceRealName(LGCheckDeviceRealNameCallback callback)
    {
        if (callback == null)
        {
            throw new IllegalArgumentException("You must pass a non-empty LGCheckDeviceRealNameCallback object.");
        }
        this.deviceRealNameCallback = callback;
        RealNameInfo realNameInfo = manager.getLocalRealNameInfo();
        if (AppLog.getDid().equals(realNameInfo.did))
        {
            deviceRealNameCallback.onSuc(realNameInfo.isRealName, realNameInfo.isAdult);
            deviceRealNameCallback = null;
        }
        else
        {
            realNameCheck(101);
        }
    }

    /**
     * When isModeNone is true the type-102 check starts at once. Otherwise the work goes to
     * scheduleRealNameCheck, which itself returns early under isModeNone, so the two branches
     * never both run for one mode.
     */
    void handleDeviceRealNameCheck()
    {
        if (AppData.getInstance().isModeNone())
        {
            Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() handle no use login");
            realNameCheck(102);
        }
        else
        {
            scheduleRealNameCheck();
        }
    }

    /**
     * Each call builds a new RealNameCheckResult tagged with requestType. The tag comes back with
     * the reply and picks the branch in handleRealNameCheckResult.
     */
    private void realNameCheck(int requestType)
    {
        Logger.debug("DeviceAntiAddi", "realNameCheck() device: checkFromType:" + requestType);
        RealNameCheckResult checkResult = new RealNameCheckResult();
        checkResult.checkFromType = requestType;
        requester.checkRealName(handler, checkResult);
    }

    /**
     * isSuc tells whether the message was MSG_OK or MSG_ERROR. For type 102 a failed check still
     * runs through the adult and force-real-name rules below, using whatever flags the result holds.
     */
    private void handleRealNameCheckResult(boolean isSuc, RealNameCheckResult result)
    {
        // Type-101 replies go only to the caller callback and never start the anti-addiction rules
        // below. A reply that arrives after the callback was cleared is dropped.
        if (101 == result.checkFromType)
        {
            if (deviceRealNameCallback == null)
            {
                return;
            }
            if (isSuc)
            {
                deviceRealNameCallback.onSuc(result.isRealName, result.isAdult);
            }
            else
            {
                deviceRealNameCallback.onFail(result.errorCode, result.errorMsg);
            }
            deviceRealNameCallback = null;
            return;
        }
        if (result.isRealName && result.isAdult)
        {
            // 已经实名认证成功，不走22 点逻辑,也不走防沉迷剩余时间逻辑
            Logger.debug("DeviceAntiAddi", "handleRealNameCheckResult() realname valid, isadult true. return ");
            return;
        }
        else if (!result.isRealName && SdkConfigHolder.getInstance().isForceGuestRealName())
        {
            // 游客模式在服务端策略下不可使用，则强制要求游客先实名再使用
            showRealNameWindow();
            Logger.debug("DeviceAntiAddi", "handleRealNameCheckResult() showRealNameWindow");
            return;
        }
        // Reached for every non-adult case, and for a device without real name when forced guest
        // real-name is off.
        handleAntiAddi(result.isRealName, result.isAdult);
    }


    /**
     * With no user, this runs the device check (type 102). With a user, it hands over to
     * RealNameManager.checkAfterLogin with no data and from_login false. Either path first waits
     * 10 × 60 × 1000 = 600000 ms, then runs directly once delayElapsed is set. The user is
     * captured when the runnable is built, so the delayed check uses that user. Each call made
     * during the wait builds a new runnable and overwrites delay10MinRunnable, so
     * removeDelayRunnable cancels only the latest one.
     */
    void scheduleRealNameCheck()
    {
        if (AppData.getInstance().isModeNone())
        {
            return;
        }
        final User user = AppData.getInstance().getUser();
        if (user == null)
        {
            // 没有登录用户
            if (delayElapsed)
            {
                realNameCheck(102);
            }
            else
            {
                // 首次开启才有延迟逻辑
                delay10MinRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                        delayElapsed = true;
                        // While a login is pending the delayed check is skipped, but delayElapsed
                        // is still set, so the next scheduleRealNameCheck call checks at once.
                        if (!SdkManager.getInstance().isLoginPending())
                        {
                            realNameCheck(102);
                        }
                    }
                };
                handler.postDelayed(delay10MinRunnable, 10 * 60 * 1000);
                Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() handle use login but login fail delay 10 minutes");
            }
        }
        else
        {
            if (delayElapsed)
            {
                RealNameManager.getInstance().checkAfterLogin(context, user, null, false);
            }
            else
            {
                // 首次开启才有延迟逻辑
                delay10MinRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() delayAntiAddiRunnable ");
                        delayElapsed = true;
                        // Same rule as the no-user runnable: skipped while a login is pending, yet
                        // delayElapsed stays true.
                        if (!SdkManager.getInstance().isLoginPending())
                        {
                            RealNameManager.getInstance().checkAfterLogin(context, user, null, false);
                        }
                    }
                };
                handler.postDelayed(delay10MinRunnable, 10 * 60 * 1000);
                Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() handle already login but no auto login delay 10 minutes");
            }
        }
    }


    /**
     * Called by RealNameManager.onDeviceCheckResult and by handleRealNameCheckResult. The two
     * flags are only logged; the age rules later read the cached RealNameInfo in
     * handleTimeCountTill22Point.
     */
    void handleAntiAddi(boolean realNameValid, boolean isAdult)
    {
        Logger.debug("DeviceAntiAddi", "handleAntiAddi()，resRealNameValid:" + realNameValid
                 + ",isAdult:" + isAdult);
        requestAntiAddictionInfo();
    }

    /**
     * The server values are always cached under the current did, even when anti-addiction is off.
     * getAntiAddictionConfig and getRemainingTime read this cache later.
     */
    private void handleGetAntiAddiInfoSuc(AntiAddiInfoResponse response)
    {
        Logger.debug("DeviceAntiAddi", "handleGetAntiAddiInfoSuc()");
        AntiAddiInfo info = new AntiAddiInfo();
        info.remainingTime = response.remainingTime;
        // The did is taken from AppLog at save time, not from the response.
        info.did = AppLog.getDid();
        info.rangeAntiAddiction = response.rangeAntiAddiction;
        info.antiEnable = response.isAntiEnable();
        Logger.debug("DeviceAntiAddi", "handle AntiAddictionInfo:" + info.toJson().toString());
        SdkConfigHolder.getInstance().saveAntiAddiInfo(info.toJson().toString());
        if (!response.isAntiEnable())
        {
            // 不打开防沉迷开关
            Logger.debug("DeviceAntiAddi", "handleGetAntiAddiInfoSuc() antiEnable：false");
            return;
        }
        // 防沉迷服务端打开开关
        handleTimeCountTill22Point(response.timestamp);
        // 开始防沉迷的倒计时
        startTeenageAntiAddiCount();
    }

    /**
     * On a failed request, the last cached config decides whether timing starts. With an empty or
     * unreadable cache, getAntiAddictionConfig returns a new default AntiAddiInfo. The failed
     * response still supplies the timestamp.
     */
    private void handleGetAntiAddiInfoFail(AntiAddiInfoResponse response)
    {
        Logger.debug("DeviceAntiAddi", "handleGetAntiAddiInfoFail()");
        AntiAddiInfo info = getAntiAddictionConfig();
        if (!info.isAntiEnable())
        {
            // 不打开防沉迷开关
            Logger.debug("DeviceAntiAddi", "handleGetAntiAddiInfoFail() antiEnable：false");
            return;
        }
        // 防沉迷服务端打开开关
        handleTimeCountTill22Point(response.timestamp);
        // 开始防沉迷的倒计时
        startTeenageAntiAddiCount();
    }


    /**
     * Starts the 22-o'clock countdown only for a device that is not in guest mode, is not adult,
     * and whose CanPlayIn22To8 flag for its case is false. Example: isRealName true, isAdult false
     * and teenagerCanPlayIn22To8 false lead to startTill22PointCount(timestamp). Adults and guest
     * mode start nothing. It reads the cached RealNameInfo, so handleMsg must save a new check
     * result before this runs.
     */
    private void handleTimeCountTill22Point(long timestamp)
    {
        // Cleared first, even when no countdown is started below.
        till22PointShowing = false;
        // 是否已经实名认证（不区分成年/未成年）
        RealNameInfo realNameInfo = manager.getLocalRealNameInfo();

        if (AntiAddiPolicy.isGuestMode(realNameInfo.isRealName))
        {
            DebugLog.log("DeviceAntiAddi", "handleTimeCountTill22Point unRealName and server config is guest");
        }
        else if (!realNameInfo.isAdult)
        {
            boolean canPlay;
            if (!realNameInfo.isRealName)
            {
                // 没有实名  realname false, isadult false
                Logger.debug("DeviceAntiAddi", "handleRealNameCheckResult() realname false, isadult false");
                canPlay = SdkConfigHolder.getInstance().unRealNameCanPlayIn22To8();
            }
            else
            {
                // 已实名  realname true, isadult false
                Logger.debug("DeviceAntiAddi", "handleRealNameCheckResult() realname true, isadult false");
                canPlay = SdkConfigHolder.getInstance().teenagerCanPlayIn22To8();
            }

            Logger.debug("DeviceAntiAddi", "handleRealNameCheckResult() realname false, device CanPlayIn22To8：" + canPlay);
            if (!canPlay)
            {
                // 22点到8点不可游戏，开始22点倒计时
                startTill22PointCount(timestamp);
            }
        }
    }


    /**
     * 弹出实名制窗口
     */
    private void showRealNameWindow()
    {
        // Started from the SDK context with no user and no bundle. It is reached from
        // handleRealNameCheckResult when a device without real name must verify first.
        MobileActivity.startRealName(context, 17, null, false, null, false, 100);
    }

    /**
     * Picks the screen shown when the limit is reached. In guest mode (AntiAddiPolicy.isGuestMode,
     * given isAdult here), a real-name device restarts the guest countdown and any other gets 206.
     * Outside guest mode, real-name devices get 201 or 202 by age. Unverified devices get 203 when
     * the cached config sets rangeAntiAddiction, else 204.
     */
    @Override
    public void showTill22PointDialog(Context context, boolean isRealName, boolean isAdult)
    {
        if (AntiAddiPolicy.isGuestMode(isAdult))
        {
            if (isRealName)
            {
                startGuestAntiAddiCount();
            }
            else
            {
                MobileActivity.startAntiAddi(context, 206);
            }
            return;
        }
        if (isRealName)
        {
            if (isAdult)
            {
                // 成年人到点下线
                MobileActivity.startAntiAddi(context, 201);
            }
            else
            {
                // 未成年人到点下线
                MobileActivity.startAntiAddi(context, 202);
            }
        }
        else
        {
            if (getAntiAddictionConfig().rangeAntiAddiction)
            {
                // 约束身份证，则必须用身份证
                MobileActivity.startAntiAddi(context, 203);
            }
            else
            {
                MobileActivity.startAntiAddi(context, 204);
            }
        }
    }

    /**
     * super.handleMsg runs first for every message. AntiAddiInfoResponse messages sourced from
     * ACCOUNT are skipped here, and payloads of any other class are ignored.
     */
    @Override
    public void handleMsg(Message msg)
    {
        super.handleMsg(msg);
        switch (msg.what)
        {
            case MSG_OK:
                if (msg.obj instanceof AntiAddiInfoResponse)
                {
                    if (((AntiAddiInfoResponse) msg.obj).sourceType == AntiAddiInfoResponse.SourceType.ACCOUNT)
                    {
                        return;
                    }
                    handleGetAntiAddiInfoSuc((AntiAddiInfoResponse) msg.obj);
                }
                else if (msg.obj instanceof RealNameCheckResult)
                {
                    RealNameCheckResult result = (RealNameCheckResult) msg.obj;

                    RealNameInfo realNameInfo = new RealNameInfo();
                    realNameInfo.did = AppLog.getDid();
                    realNameInfo.isRealName = result.isRealName;
                    realNameInfo.isAdult = result.isAdult;
                    Logger.debug("DeviceAntiAddi", "handleDeviceRealNameCheck() " + realNameInfo.toJson().toString());
                    // The result is stored under the current did before it is handled. This is
                    // what lets checkDeviceRealName answer from the cache next time.
                    RealNameManager.getInstance().saveRealNameInfo(realNameInfo);
                    handleRealNameCheckResult(true, result);
                }
                break;
            case MSG_ERROR:
                if (msg.obj instanceof AntiAddiInfoResponse)
                {
                    if (((AntiAddiInfoResponse) msg.obj).sourceType == AntiAddiInfoResponse.SourceType.ACCOUNT)
                    {
                        return;
                    }
                    handleGetAntiAddiInfoFail((AntiAddiInfoResponse) msg.obj);
                }
                else if (msg.obj instanceof RealNameCheckResult)
                {
                    // A failed check is not saved, so the cached RealNameInfo keeps its older
                    // value.
                    handleRealNameCheckResult(false, (RealNameCheckResult) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Cancels the pending delayed check but leaves the field set and delayElapsed false. The next
     * scheduleRealNameCheck therefore starts a new ten-minute wait.
     */
    @Override
    protected void removeDelayRunnable()
    {
        if (delay10MinRunnable == null)
        {
            return;
        }
        Logger.debug("DeviceAntiAddi", "removeDelay10MinRunnable:" + delay10MinRunnable);
        handler.removeCallbacks(delay10MinRunnable);
    }

    /**
     * A cached -1 is read as 90, and every other value, including 0, passes through. Example: a
     * cached 45 returns 45, and a cached -1 returns 90.
     */
    @Override
    protected int getRemainingTime()
    {
        AntiAddiInfo info = getAntiAddictionConfig();
        int remainingTime = info.remainingTime;
        if (remainingTime == -1)
        {
            remainingTime = 90;
        }
        return remainingTime;
    }

    /**
     * Parses the cached JSON on every call. An empty string or a parse failure returns a new
     * AntiAddiInfo with its default fields, and the exception is logged, not thrown.
     */
    @Override
    protected AntiAddiInfo getAntiAddictionConfig()
    {
        AntiAddiInfo antiAddiInfo = new AntiAddiInfo();
        String config = SdkConfigHolder.getInstance().getAntiAddiInfo();
        try
        {
            JSONObject object = null;
            if (!TextUtils.isEmpty(config))
            {
                object = new JSONObject(config);
            }
            if (object != null)
            {
                antiAddiInfo = AntiAddiInfo.fromJson(object);
            }
        }
        catch (Exception e)
        {
            Logger.error("DeviceAntiAddi", "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return antiAddiInfo;
    }

    /**
     * Removes both countdown runnables from the handler but leaves countState, the counters and
     * the delayed check as they are. RealNameManager.resetAllChecks pairs this with reset and
     * removeDelayedChecks.
     */
    @Override
    protected void stopAntiAddiction()
    {
        Logger.debug("DeviceAntiAddi", "stop()");
        if (countDownRunnable != null)
        {
            handler.removeCallbacks(countDownRunnable);
        }
        if (till22PointRunnable != null)
        {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    /**
     * Resumes only a countdown that onActivityStopped paused, and only while the app is in the
     * foreground. The first tick is posted 1000 ms later. A START or FINISH state is left alone,
     * so repeated resumes never post a second runnable.
     */
    @Override
    public void onActivityResumed(Activity activity)
    {
        super.onActivityResumed(activity);
        Logger.debug("DeviceAntiAddi", "onActivityResumed:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        if (DensityUtils.isAppForeground(activity) && countState == RealNameManager.CountState.PAUSE)
        {
            handler.postDelayed(countDownRunnable, 1000);
            // 防沉迷计时开始
            countState = RealNameManager.CountState.START;
        }
    }


    /**
     * Acts only when the app has left the foreground while counting. It removes the runnable,
     * folds elapsedTime into remainingTime and stores remainingTime / 60 (integer division) in the
     * cached config. Example: remainingTime 5400 and elapsedTime 120 give 5280 in memory and 88
     * stored.
     */
    @Override
    public void onActivityStopped(Activity activity)
    {
        super.onActivityStopped(activity);
        Logger.debug("DeviceAntiAddi", "onActivityStopped:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        if (DensityUtils.isAppForeground(activity) || countState != RealNameManager.CountState.START)
        {
            return;
        }
        handler.removeCallbacks(countDownRunnable);
        // 防沉迷计时暂停
        countState = RealNameManager.CountState.PAUSE;
        // 使用剩余的防沉迷时间
        AntiAddiInfo info = getAntiAddictionConfig();
        // 当前剩余的防沉迷时间
        remainingTime = remainingTime - elapsedTime;
        elapsedTime = 0;
        info.remainingTime = remainingTime / 60;
        // 更新存储的防沉迷剩余时间
        SdkConfigHolder.getInstance().saveAntiAddiInfo(info.toJson().toString());
    }
}
