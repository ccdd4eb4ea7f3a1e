package com.ss.union.vapp.buoy;

import android.content.Context;

import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;

/**
 * Holds the float ball that is on screen, so that only one is shown: registering a new ball
 * destroys the one registered before. The game's ad vouchers go to that ball.
 */
public class FloatBallRegistry {

    private static final FloatBallRegistry INSTANCE = new FloatBallRegistry();

    private FloatBall current;

    public static FloatBallRegistry getInstance() {
        return INSTANCE;
    }

    public void register(FloatBall ball) {
        // Registering the same ball again must not destroy it; a ball is destroyed only when
        // another replaces it.
        if (current != null && current != ball) {
            current.destroy();
        }
        current = ball;
    }

    /**
     * Clears without destroying; after this, voucher requests are dropped.
     */
    public void unregister() {
        current = null;
    }

    /**
     * With no ball registered, rewardCallback is never called.
     */
    public void tryShowAdVolume(Context context, LGAdVolumeRewardCallBack rewardCallback) {
        if (current != null) {
            current.tryShowAdVolume(context, rewardCallback);
        }
    }
}
