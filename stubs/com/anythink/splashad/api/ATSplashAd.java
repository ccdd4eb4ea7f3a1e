/*
 * Stand-in for the AnyThink (TopOn) ad SDK (com.anythink), which is not served: a splash ad, loaded and shown as soon
 * as it is made. With a placement id it puts a plain full-screen placeholder into the container, reports the show,
 * a tick each second of its countdown, and the dismiss when the countdown ends or the skip view is tapped; without
 * one it reports that there is no ad.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    static final String ERROR_NO_PLACEMENT = "3001";
    static final long SHOW_MILLIS = 5000;
    static final long TICK_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ATSplashAdListener listener;
    private final ATAdInfo adInfo = new ATAdInfo(0);
    private long remaining = SHOW_MILLIS;
    private boolean dismissed;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                dismiss();
                return;
            }
            listener.onAdTick(remaining);
            remaining -= TICK_MILLIS;
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public ATSplashAd(final Activity activity, final ViewGroup container, final View skipView, final String placementId,
                      final ATSplashAdListener listener, long fetchTimeout) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onNoAdError(new AdError(ERROR_NO_PLACEMENT, "placement id is empty"));
                    return;
                }
                listener.onAdLoaded();
                show(activity, container, skipView);
            }
        });
    }

    private void show(Activity activity, ViewGroup container, View skipView) {
        TextView content = new TextView(activity);
        content.setText("Ad");
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.rgb(46, 125, 50));
        content.setGravity(Gravity.CENTER);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick(adInfo);
            }
        });
        container.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onAdShow(adInfo);
        tick.run();
    }

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacks(tick);
        listener.onAdDismiss(adInfo);
    }
}
