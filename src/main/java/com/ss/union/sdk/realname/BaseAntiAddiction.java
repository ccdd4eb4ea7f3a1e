/*
 * Shared countdown engine for anti-addiction limits. It tracks a playtime budget second by second
 * and, separately, the time left until the 22:00 night cutoff, and reports both to the game
 * through the manager's global callback. Subclasses supply the budget, the stored config and the
 * stop logic, and call the start methods after a server reply. handleMsg receives replies on the
 * handler and, for heartbeat replies, re-arms the night countdown from the server timestamp. When
 * the app leaves the foreground it records lastStopTime; on return it restarts the night check by
 * sending a heartbeat request. While the first-check flags are set, a start with no time left
 * shows a prompt instead of counting down, and reset sets them again.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.RealNameInfo;
import com.ss.union.sdk.realname.entity.AntiAddiInfoResponse;
import com.ss.union.sdk.realname.report.AntiAddictionReporter;
import com.ss.union.sdk.realname.callback.LGAntiAddictionGlobalCallback;
import com.ss.union.sdk.realname.request.AntiAddictionRequester;
import com.ss.union.sdk.realname.result.LGAntiAddictionGlobalResult;

import java.util.Calendar;

public abstract class BaseAntiAddiction implements MessageHandler.Callback, RealNameManager.ActivityCountListener {

    private static final String TAG = "BaseAntiAddi";
    static final int MSG_OK = 10;
    static final int MSG_ERROR = 11;
    static final int MSG_CHECK_ANTI_ADDI_INFO = 101;
    protected Context context;
    protected User user;
    protected MessageHandler handler;
    /**
     * Stored in seconds once startCountRemainingTime has multiplied the minutes from
     * getRemainingTime by 60.
     */
    int remainingTime; // 防沉迷剩余游戏时间
    /**
     * Seconds ticked since the countdown was last started or paused. The countdown ends when this
     * reaches remainingTime.
     */
    int elapsedTime; // 累计游戏时间
    Runnable countDownRunnable;
    Runnable till22PointRunnable;
    Runnable delay10MinRunnable;
    RealNameManager manager;
    private RealNameManager.CountState till22State;    // 夜间禁止进入游戏倒计时的状态
    RealNameManager.CountState countState;
    AntiAddictionRequester requester;
    /**
     * Zero until the app first leaves the foreground. onActivityResumed needs it to be non-zero
     * before it restarts the night check.
     */
    private long lastStopTime;
    /**
     * While true, a zero budget leads to a prompt instead of a countdown.
     */
    private boolean firstRemainingCheck = true;
    /**
     * While true, being inside the night window leads to a prompt instead of a posted runnable.
     */
    private boolean firstTill22PointCheck = true;
    boolean till22PointShowing = false;   // 夜间禁止游戏提示是否展示

    void startTeenageAntiAddiCount() {
        Logger.debug(TAG, "startTeenageAntiAddiCount()");
        startCountRemainingTime();
    }

    void startGuestAntiAddiCount() {
        Logger.debug(TAG, "startGuestAntiAddiCount()");
        startCountRemainingTime();
    }

    /**
     * @return 距离22点的剩余毫秒数，不在8点到22点之间时为0
     */
    public static long remainTimeTill22Point(long currentTimeMillis) {
        long remainTotalTime = 0;
        //现在时间的毫秒数
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        Logger.debug(TAG, "cur time hour:" + hour + ",:" + min + ",:" + sec);

        // Adds up the whole hours, minutes and seconds left before 22:00 in the device time zone.
        // At 21:30:15 this gives 0*3600 + 29*60 + 45 = 1785 s. At 08:00:00 it gives 13*3600 +
        // 59*60 + 60 = 50400 s, exactly 14 hours.
        if (hour >= 8 && hour < 22) {
            remainTotalTime = remainTotalTime + (22 - hour - 1) * 60 * 60 + (60 - min - 1) * 60 + (60 - sec);
        }
        // Outside 08:00 to 22:00 the sum stays 0, and callers treat 0 as being inside the night
        // window. Inside the day window the result is at least 1000 ms; for example, 21:59:59
        // gives 1 s.
        remainTotalTime = remainTotalTime * 1000;
        Logger.debug(TAG, "remainTimeTill22Point() remainTotalTime:" + remainTotalTime);
        return remainTotalTime;
    }

    void startTill22PointCount(long serverTime) {
        Logger.debug(TAG, "startTimeCountTill22Point() serverTime:" + serverTime);

        // serverTime is in seconds. A value of 0 falls back to the device clock.
        long currentTime = serverTime * 1000;
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        }
        // On the first check inside the night window, no countdown is posted. Instead the user is
        // prompted with a dialog or the real-name screen, depending on login and verification
        // state. The budget timers are stopped, and every first-check flag is cleared so that
        // later calls take the posting path.
        long remainTimeTill22Point = remainTimeTill22Point(currentTime);
        // 启动第一次检测时
        if (firstTill22PointCheck && remainTimeTill22Point == 0) {
            if (user == null) {
                Logger.debug(TAG, "startTimeCountTill22Point()  user == null, firstTill22PointCheck:" + firstTill22PointCheck);
                RealNameInfo realNameInfo = manager.getLocalRealNameInfo();
                if (realNameInfo.isRealName || SdkConfigHolder.getInstance().isDeviceRealNamed()) {
                    showTill22PointDialog(context, true, realNameInfo.isRealName);
                } else {
                    MobileActivity.startRealName(context, 17, null, false, null, false, 107);
                }
            } else {
                Logger.debug(TAG, "startTimeCountTill22Point()  user != null, firstTill22PointCheck:" + firstTill22PointCheck);
                if (user.is_identify_validated || SdkConfigHolder.getInstance().isAccountRealNamed()) {
                    // 已实名
                    if (LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                        showRealNameGuide(context, 201);
                    } else {
                        showRealNameGuide(context, 201);
                    }

                } else {
                    // 未实名
                    if (LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 107);

                    } else {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 107);
                    }
                }
            }
            stopAntiAddiction();    // 提示之后就关闭剩余时间计时

            firstTill22PointCheck = false;
            // Marking the night prompt as showing makes a later startCountRemainingTime return
            // without counting.
            till22PointShowing = true;
            firstRemainingCheck = false;
            return;
        }
        if (remainTimeTill22Point == 0) {
            // 当前时间处于[22:00 ~ 08:00)
            till22PointShowing = true;
        }
        // The runnable is created once and reused, so removeCallbacks in the pause and stop paths
        // can find it.
        if (till22PointRunnable == null) {
            till22PointRunnable = new Runnable() {
                @Override
                public void run() {
                    till22PointShowing = true;
                    handleTill22PointFinished();
                }
            };
        }
        firstTill22PointCheck = false;
        // The delay is the exact number of milliseconds until 22:00. With 0, the runnable fires on
        // the handler's next pass and reports the cutoff at once.
        handler.postDelayed(till22PointRunnable, remainTimeTill22Point);
        // The START state is what lets onActivityResumed restart this count after the app returns
        // from the background.
        till22State = RealNameManager.CountState.START;
    }

    private void handleTill22PointFinished() {
        Logger.debug(TAG, "handleTimeCount22PointFinished()");
        // The cutoff is reported only while the app is in the foreground. Otherwise the state
        // stays START, so the next resume restarts the count and a fresh heartbeat reply reports
        // it instead.
        if (DensityUtils.isAppForeground(context)) {
            Logger.debug(TAG, "handleTimeCount22PointFinished() CountDownState finish. and callback to CP ");
            // 返回给CP退出游戏,cp自己处理是否主动退出
            if (manager.antiAddictionGlobalCallback != null) {
                LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                result.setErrno(-5002);
                result.exitApp = false;
                manager.antiAddictionGlobalCallback.onTriggerAntiAddiction(result);
                AntiAddictionReporter.onAntiAddictionTriggered();
            }
            till22State = RealNameManager.CountState.FINISH;
        }
    }

    /**
     * 夜间禁止进入游戏倒计时暂停
     */
    private void pauseTill22PointCount() {
        handler.removeCallbacks(till22PointRunnable);
        till22State = RealNameManager.CountState.PAUSE;
    }

    /**
     * 暂停夜间倒计时并重新请求防沉迷信息
     */
    private void restartTill22PointCount() {
        pauseTill22PointCount();

        // The heartbeat reply reaches handleMsg, which calls startTill22PointCount with the server
        // timestamp. The time until 22:00 is therefore recomputed after time spent in the
        // background.
        handler.sendEmptyMessage(MSG_CHECK_ANTI_ADDI_INFO);
    }

    /**
     * 开始防沉迷进行剩余时间计时
     */
    private void startCountRemainingTime() {
        // getRemainingTime returns minutes and the countdown works in seconds, so 90 minutes
        // becomes 5400.
        remainingTime = getRemainingTime() * 60;
        Logger.debug(TAG, "startCountRemainingTime() remainingTime:" + remainingTime + ",till22PointShowing:" + till22PointShowing);
        if (till22PointShowing) {
            Logger.debug(TAG, "startCountRemainingTime() till22PointShowing true return .");
            return;
        }

        // 第一次获取防沉迷信息时，先提示实名或青少年弹窗，实名完成之后，再提示弹窗。
        if (firstRemainingCheck && remainingTime == 0) {
            Logger.debug(TAG, "启动 剩余时间为0->优先引导去实名，实名完成之后 再展示防沉迷弹窗");
            // With no user, the device-level real-name record chooses between the dialog and the
            // real-name screen. With a user, the account's verification and guest status pick the
            // screen and its code.
            if (user == null) {
                RealNameInfo realNameInfo = manager.getLocalRealNameInfo();
                if (realNameInfo.isRealName || SdkConfigHolder.getInstance().isDeviceRealNamed()) {
                    showTill22PointDialog(context, false, realNameInfo.isRealName);
                } else {
                    MobileActivity.startRealName(context, 17, null, false, null, false, 105);
                }
                // This branch returns before clearing firstRemainingCheck, so the next start with
                // a zero budget prompts again.
                return;
            } else {
                if (user.is_identify_validated || SdkConfigHolder.getInstance().isAccountRealNamed()) {
                    // 已实名
                    if (AntiAddiPolicy.isGuest(user)) {
                        showRealNameGuide(context, 206);
                    } else {
                        AntiAddiInfo antiConf = getAntiAddictionConfig();
                        showRealNameGuide(context, antiConf.rangeAntiAddiction ?
                                203 :
                                204);
                    }
                } else {
                    // 未实名
                    if (AntiAddiPolicy.isGuest(user)) {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 104);
                    } else {
                        MobileActivity.startRealName(context, 17, null, false, null, false, 105);
                    }
                }
            }
            firstRemainingCheck = false;
            return;
        }

        // Each tick reports the seconds still left, advances elapsedTime, and then either finishes
        // or reposts itself one second later. With remainingTime 3, the ticks report 3, 2 and 1,
        // and the third tick ends the count.
        if (countDownRunnable == null) {
            countDownRunnable = new Runnable() {
                @Override
                public void run() {
                    notifyRemainingTime(remainingTime - elapsedTime);
                    elapsedTime++;
                    if (elapsedTime >= remainingTime) {
                        handleCountDownFinished();
                    } else {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
        }
        // elapsedTime restarts at 0 on every start, so remainingTime must already hold the budget
        // that is left, not the original one.
        elapsedTime = 0;
        firstRemainingCheck = false;
        countState = RealNameManager.CountState.START;
        handler.postDelayed(countDownRunnable, 1000);
    }


    /**
     * @param secondsLeft 防沉迷剩余时间 单位:秒
     */
    private void notifyRemainingTime(int secondsLeft) {
        LGAntiAddictionGlobalCallback globalCallback = RealNameManager.getInstance().getAntiAddictionGlobalCallback();
        // A callback is triggered only at exactly 1800 and 900 seconds left, carrying 30 and 15
        // minutes. A budget that starts below 1800 seconds skips the 30-minute notice, and one
        // that starts at exactly 1800 fires it on the first tick.
        switch (secondsLeft) {
            case 900:
                if (globalCallback != null) {
                    LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                    result.setErrno(-5005); // 剩余时间回调
                    result.exitApp = false;
                    result.canPlayTime = 15; // 防沉迷剩余时间
                    globalCallback.onTriggerAntiAddiction(result);
                } else {
                    DebugLog.log(TAG, "LGAntiAddictionGlobalCallback is null ," +
                            "ANTI_ADDITION_REMINDING_TIME_15_SECONDS");
                }
                break;
            case 1800:
                if (globalCallback != null) {
                    LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
                    result.setErrno(-5005); // 剩余时间回调
                    result.exitApp = false;
                    result.canPlayTime = 30; // 防沉迷剩余时间
                    globalCallback.onTriggerAntiAddiction(result);
                } else {
                    DebugLog.log(TAG, "LGAntiAddictionGlobalCallback is null ," +
                            "ANTI_ADDITION_REMINDING_TIME_30_SECONDS");
                }
                break;
        }
    }

    private void handleCountDownFinished() {
        Logger.debug(TAG, "startCountRemainingTime() CountDownState finish. and callback to CP ");
        // Guest status picks -5004 and everyone else gets -5001. It is taken from the account, or
        // from the device real-name record when there is no user. The manager is destroyed whether
        // or not a callback is registered.
        if (manager.antiAddictionGlobalCallback != null) {
            LGAntiAddictionGlobalResult result = new LGAntiAddictionGlobalResult();
            result.exitApp = false;
            if (user == null) {
                if (AntiAddiPolicy.isGuestMode(RealNameManager
                        .getInstance().getLocalRealNameInfo().isRealName)) {
                    result.setErrno(-5004);
                } else {
                    result.setErrno(-5001);
                }
            } else {
                if (AntiAddiPolicy.isGuest(user)) {
                    result.setErrno(-5004);
                } else {
                    result.setErrno(-5001);
                }
            }
            manager.antiAddictionGlobalCallback.onTriggerAntiAddiction(result);
            AntiAddictionReporter.onAntiAddictionTriggered();
        }

        manager.destroy();
        countState = RealNameManager.CountState.FINISH;
    }

    /**
     * 获取防沉迷配置信息
     */
    void requestAntiAddictionInfo() {
        fetchAntiAddictionInfo(false /* heartBeatRequest */);
    }

    /**
     * @param heartBeatRequest 是否为心跳请求
     */
    private void fetchAntiAddictionInfo(boolean heartBeatRequest) {
        Logger.debug(TAG, "getAntiAddictionInfo() :heartBeatRequest :" + heartBeatRequest);
        AntiAddiInfoResponse request = new AntiAddiInfoResponse();
        request.heartBeatRequest = heartBeatRequest;
        // The request is keyed by the logged-in account when there is one, otherwise by the
        // device. This reads AppData afresh rather than the user field.
        User user = AppData.getInstance().getUser();
        if (user != null && user.mIsLogin) {
            request.token = user.token;
            request.openId = user.open_id;
            request.sourceType = AntiAddiInfoResponse.SourceType.ACCOUNT;
        } else {
            request.sourceType = AntiAddiInfoResponse.SourceType.DEVICE;
        }
        // The reply is handled in handleMsg, which checks heartBeatRequest on the response to tell
        // heartbeat replies apart.
        requester.send(handler, request);
    }

    @Override
    public void handleMsg(Message msg) {
        // This class handles only the heartbeat side. Subclasses override handleMsg, call this
        // first, and handle first-time replies themselves. MSG_CHECK_ANTI_ADDI_INFO comes from
        // restartTill22PointCount.
        switch (msg.what) {
            case MSG_CHECK_ANTI_ADDI_INFO:
                Logger.debug(TAG, "MSG_CHECK_ANTI_ADDI_INFO");
                fetchAntiAddictionInfo(true);
                break;
            case MSG_OK:
                if (msg.obj instanceof AntiAddiInfoResponse) {

                    AntiAddiInfoResponse response = (AntiAddiInfoResponse) msg.obj;
                    if (!response.isAntiEnable()) {
                        Logger.debug(TAG, "MSG_OK handleAntiAddiInfo() antiEnable：false");

                        // When anti-addiction is disabled, both the regular and heartbeat paths
                        // hand control back to the manager to stop every check.
                        RealNameManager.getInstance().stopAllChecks();

                        return;
                    }
                    if (response.heartBeatRequest) {
                        startTill22PointCount(response.timestamp);
                    }
                }
                break;
            case MSG_ERROR:
                if (msg.obj instanceof AntiAddiInfoResponse) {
                    AntiAddiInfoResponse response = (AntiAddiInfoResponse) msg.obj;
                    // On error the response is not used to decide; the config held by the manager
                    // says whether anti-addiction is on.
                    if (!RealNameManager.getInstance().getRealNameAntiAddiInfo().isAntiEnable()) {
                        Logger.debug(TAG, "MSG_ERROR handleAntiAddiInfo() antiEnable：false");
                        RealNameManager.getInstance().stopAllChecks();
                        return;
                    }
                    // Heartbeat errors still restart the night countdown with the response
                    // timestamp, which falls back to the device clock when it is 0.
                    if (response.heartBeatRequest) {
                        startTill22PointCount(response.timestamp);
                    }
                }
                break;
        }

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Restarts only when startTill22PointCount has run (the state is non-null), the cutoff has
        // not been reported, and the app has been to the background at least once.
        if (DensityUtils.isAppForeground(activity) && till22State != null) {
            if (till22State != RealNameManager.CountState.FINISH &&
                    lastStopTime != 0 && (System.currentTimeMillis() - lastStopTime) > 0L) {
                Logger.debug(TAG, "onActivityResumed() restartTimeCountTill22Hour();");
                restartTill22PointCount();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.debug(TAG, "onActivityStopped：checkCurAppForeGround：" + DensityUtils.isAppForeground(activity));
        // Stops of single activities while the app stays visible are ignored, so lastStopTime
        // marks when the whole app went to the background.
        if (!DensityUtils.isAppForeground(activity)) {
            Logger.debug(TAG, "onActivityStopped()");
            lastStopTime = System.currentTimeMillis();
        }
    }

    /**
     * Sets the first-check flags again, so the next start can prompt instead of counting down.
     */
    void reset() {
        firstTill22PointCheck = true;
        firstRemainingCheck = true;
    }

    /**
     * Returns the budget in minutes; startCountRemainingTime converts it to seconds.
     */
    protected abstract int getRemainingTime();

    protected abstract AntiAddiInfo getAntiAddictionConfig();

    protected abstract void stopAntiAddiction();

    /**
     * Empty by default; subclasses that show a guide screen override it.
     */
    protected void showRealNameGuide(Context context, int code) {

    }

    public void showTill22PointDialog(Context context, boolean isBeforePush, boolean isTourist) {

    }

    protected abstract void removeDelayRunnable();
}
