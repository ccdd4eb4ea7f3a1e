/*
 * Account-based anti-addiction. After login, handleAntiAddi asks the server for limits unless the
 * user is a verified adult, and the reply decides which base-class countdowns run. Non-heartbeat
 * replies are stored as JSON in SdkConfigHolder and then routed through checkRealNameResult.
 * getAntiAddictionConfig and getRemainingTime read that stored JSON back. Activity callbacks
 * registered with the manager pause the budget when the app leaves the foreground, saving what is
 * left, and resume it on return.
 */
package com.ss.union.sdk.realname;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkConfigHolder;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.data.LoginConfig;
import com.ss.union.login.sdk.fragment.LGRealNameAuthFragment;
import com.ss.union.login.sdk.fragment.LgLoginRealNameSelectFragment;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.entity.AntiAddiInfoResponse;
import com.ss.union.sdk.realname.request.AntiAddictionRequester;

import org.json.JSONObject;

public class RealNameAntiAddiction extends BaseAntiAddiction {
    private static final String TAG = "AccountAntiAddi";

    /**
     * The manager must be assigned before init, because init registers this object for activity
     * callbacks through it.
     */
    RealNameAntiAddiction(RealNameManager manager) {
        this.manager = manager;
        init();
    }

    private void init() {
        // Runnables posted by the base class and messages from the requester are all handled on
        // the main thread.
        handler = new MessageHandler(Looper.getMainLooper(), this);
        context = SdkContext.getContext();
        requester = new AntiAddictionRequester(context);
        manager.addActivityCallback(this);
    }


    void handleAntiAddi() {
        // Stores the user in the field the base class and getRemainingTime read. With no user,
        // nothing is requested.
        user = AppData.getInstance().getUser();
        if (user == null) {
            return;
        }
        // Verified adults have no limits, so no request is made.
        if (user.is_identify_validated && user.is_adult) {
            Logger.debug(TAG, "handleAntiAddi() real name valid and adult true return .");
            return;
        }
        requestAntiAddictionInfo();
    }

    private void handleAntiAddictionInfo(AntiAddiInfoResponse response) {

        // The stored copy keeps the limits, the enable flag and whom they belong to: the open id
        // for account replies, the device id otherwise.
        AntiAddiInfo antiAddiInfo = new AntiAddiInfo();
        antiAddiInfo.remainingTime = response.remainingTime;
        antiAddiInfo.rangeAntiAddiction = response.rangeAntiAddiction;
        antiAddiInfo.antiEnable = response.isAntiEnable();
        if (response.sourceType == AntiAddiInfoResponse.SourceType.ACCOUNT) {
            antiAddiInfo.identity = response.openId;// open_id
        } else {
            antiAddiInfo.identity = AppLog.getDid();
        }
        Logger.debug(TAG, "handle AntiAddictionInfo:" + antiAddiInfo.toJson().toString());
        // Saved even when disabled, so later reads of the stored config, such as in
        // handleErrorAntiAddictionInfo, see the latest enable flag.
        SdkConfigHolder.getInstance().saveAntiAddiInfo(antiAddiInfo.toJson().toString());

        if (!response.isAntiEnable()) {
            Logger.debug(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        checkRealNameResult(response);
    }

    private void handleErrorAntiAddictionInfo(AntiAddiInfoResponse response) {
        // A failed request falls back to the last saved config, or to a default AntiAddiInfo when
        // none can be parsed.
        if (!getAntiAddictionConfig().isAntiEnable()) {
            Logger.debug(TAG, "handleAntiAddiInfo() antiEnable：false");
            return;
        }
        checkRealNameResult(response);
    }

    private void checkRealNameResult(AntiAddiInfoResponse response) {
        User user = AppData.getInstance().getUser();
        if (user == null) {
            return;
        }
        // Guests always get the budget countdown. Non-guest adults get nothing. Non-guest minors
        // get the night check and the budget.
        if (AntiAddiPolicy.isGuest(user)) {
            startGuestAntiAddiCount();
        } else {
            if (!user.is_adult) {
                // Cleared before the night check so an earlier night prompt does not block the new
                // budget count. startTill22PointCount sets it again when the time falls inside the
                // night window.
                till22PointShowing = false;
                boolean canPlay;
                if (!user.is_identify_validated) {
                    canPlay = SdkConfigHolder.getInstance().canUnverifiedPlayAtNight();
                } else {
                    canPlay = SdkConfigHolder.getInstance().canVerifiedPlayAtNight();
                }

                Logger.debug(TAG, "handleRealNameCheckResult() realname false, account CanPlayIn22To8：" + canPlay);
                if (!canPlay) {
                    // The night check runs first because, inside the night window, it sets
                    // till22PointShowing, which stops startTeenageAntiAddiCount from counting.
                    startTill22PointCount(response.timestamp);
                }
                startTeenageAntiAddiCount();
            }
        }
    }
    void showRealNameAuth(Activity activity) {
        // The bundle opens the real-name screen from login with no close button. Its type key
        // matches the code passed to startRealName below.
        Bundle bundle = new Bundle();
        bundle.putString("result_code", "guest_fail_real_name_suc");
        bundle.putInt("error_code", 0);
        bundle.putBoolean("key_real_name_show_close_btn", false);
        bundle.putBoolean("from_login", true);
        bundle.putInt("real_name_type", 103);

        // Inside a MobileActivity the fragment is swapped in place. From any other activity, a new
        // MobileActivity is started.
        if (activity instanceof MobileActivity) {
            if (MobileActivity.shouldShowRealName(103)) {
                ((MobileActivity) activity).showFragment(LgLoginRealNameSelectFragment.newInstance(bundle));
                SdkManager.getInstance().setActivity(activity);
            } else {
                ((MobileActivity) activity).showFragment(LGRealNameAuthFragment.newInstance(bundle));
            }

        } else {
            MobileActivity.startRealName(activity, 17, null, true, bundle, false, 103);
            SdkManager.getInstance().setActivity(activity);
        }
    }

    @Override
    protected void showRealNameGuide(Context context, int code) {
        MobileActivity.startAntiAddi(context, code);

    }


    @Override
    public void handleMsg(Message msg) {
        // The base class runs first and handles heartbeat replies, and the early returns below
        // leave those to it. A first-time reply is still saved here even if the base class has
        // already stopped all checks for it.
        super.handleMsg(msg);

        switch (msg.what) {
            case BaseAntiAddiction.MSG_OK:
                if (msg.obj instanceof AntiAddiInfoResponse) {
                    if (((AntiAddiInfoResponse) msg.obj).heartBeatRequest) {
                        return;
                    }
                    handleAntiAddictionInfo((AntiAddiInfoResponse) msg.obj);
                }
                break;
            case BaseAntiAddiction.MSG_ERROR:
                if (msg.obj instanceof AntiAddiInfoResponse) {
                    if (((AntiAddiInfoResponse) msg.obj).heartBeatRequest) {
                        return;
                    }
                    handleErrorAntiAddictionInfo((AntiAddiInfoResponse) msg.obj);
                }
                break;

        }
    }

    @Override
    protected void removeDelayRunnable() {
        // There is nothing to cancel when no delay runnable was ever assigned.
        if (delay10MinRunnable == null) {
            return;
        }
        Logger.debug(TAG, "removeDelay10MinRunnable:" + delay10MinRunnable);
        handler.removeCallbacks(delay10MinRunnable);
    }

    @Override
    protected int getRemainingTime() {
        int remainTime = getAntiAddictionConfig().remainingTime;

        // A stored value of -1 is replaced by a default: 60 minutes for guests and 90 for others,
        // which become 3600 or 5400 seconds in the base class. This reads the user field set by
        // handleAntiAddi.
        if (remainTime == -1) {
            if (LoginConfig.LoginType.LOGIN_TYPE_GUEST.getValue().equals(user.login_type)) {
                remainTime = 60;
            } else {
                remainTime = 90;
            }
        }

        Logger.debug(TAG, "getRemainingTime:" + remainTime);
        return remainTime;
    }

    @Override
    protected AntiAddiInfo getAntiAddictionConfig() {
        AntiAddiInfo antiAddiInfo = new AntiAddiInfo();
        String ruleInfo = SdkConfigHolder.getInstance().getAntiAddiInfo();
        try {
            // If parsing the stored string fails, the error is logged and a fresh AntiAddiInfo is
            // returned.
            antiAddiInfo = AntiAddiInfo.fromJson(new JSONObject(ruleInfo));
        } catch (Exception e) {
            Logger.error(TAG, "getRemainingTime() JSONException:" + Log.getStackTraceString(e));
        }
        return antiAddiInfo;
    }

    @Override
    protected void stopAntiAddiction() {
        Logger.debug(TAG, "stop() -- 帐号防沉迷服务");
        // Cancels pending ticks without changing countState or till22State.
        if (countDownRunnable != null) {
            handler.removeCallbacks(countDownRunnable);
        }
        if (till22PointRunnable != null) {
            handler.removeCallbacks(till22PointRunnable);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        Logger.debug(TAG, "onActivityResumed:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));
        // The countdown resumes only if onActivityStopped paused it earlier, which keeps it from
        // being posted twice.
        if (DensityUtils.isAppForeground(activity) && countState == RealNameManager.CountState.PAUSE) {
            // elapsedTime was zeroed at pause, so the ticks resume from the reduced remainingTime.
            handler.postDelayed(countDownRunnable, 1000);
            countState = RealNameManager.CountState.START;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        Logger.debug(TAG, "onActivityStopped:countStart:" + countState + ",foreground:" + DensityUtils.isAppForeground(activity));

        // Playtime used so far is moved into remainingTime and persisted, so a restart continues
        // from the reduced budget. For example, 5400 s remaining with 600 s elapsed is saved as
        // 80 min, the unit of the stored config.
        if (!DensityUtils.isAppForeground(activity) && countState == RealNameManager.CountState.START) { // 不在前台时,
            handler.removeCallbacks(countDownRunnable);
            countState = RealNameManager.CountState.PAUSE;
            AntiAddiInfo antiAddiInfo = getAntiAddictionConfig();
            remainingTime = remainingTime - elapsedTime;
            // 已计入剩余时间，计数从头开始
            elapsedTime = 0;
            // Integer division stores whole minutes only; for example, 4799 s is saved as 79. The
            // in-memory seconds stay exact for the resume.
            antiAddiInfo.remainingTime = remainingTime / 60;
            // 更新防沉迷时间
            SdkConfigHolder.getInstance().saveAntiAddiInfo(antiAddiInfo.toJson().toString());
        }
    }
}
