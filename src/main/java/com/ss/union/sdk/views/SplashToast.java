/*
 * Adds a rounded, semi-transparent welcome TextView to the activity's content frame, centred 16dp
 * below the top, then chains two animations. First comes a 300ms slide in from above, then, after
 * a 2s delay, a 300ms slide back out whose end removes the view.
 */
package com.ss.union.sdk.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The welcome banner after a login: it slides down from the top of the game screen, stays two
 * seconds and slides away.
 */
public class SplashToast {

    private static final long SLIDE_DURATION = 300L;
    private static final long SHOW_DURATION = 2000L;

    public static void showSplashAnimation(Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Without a content frame there is nowhere to add the banner, so nothing is shown.
        if (content == null) {
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        final TextView banner = new TextView(activity);
        banner.setText("登录成功，欢迎回来");
        banner.setTextColor(Color.WHITE);
        banner.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        banner.setPadding(padding * 2, padding, padding * 2, padding);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(20 * density);
        background.setColor(Color.parseColor("#CC000000"));
        banner.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = (int) (16 * density);
        content.addView(banner, params);

        // Both slides use the same offset of 100dp above the resting place; at density 3 that is a
        // translationY of -300px.
        final float hidden = -100 * density;
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(banner, "translationY", hidden, 0f);
        slideIn.setDuration(SLIDE_DURATION);
        slideIn.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The slide-out is built only when the slide-in ends, and its start delay gives
                // the two seconds the banner stays in place.
                ObjectAnimator slideOut = ObjectAnimator.ofFloat(banner, "translationY", 0f, hidden);
                slideOut.setStartDelay(SHOW_DURATION);
                slideOut.setDuration(SLIDE_DURATION);
                slideOut.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removing the banner after it has left keeps repeated calls from piling
                        // views into the content frame.
                        content.removeView(banner);
                    }
                });
                slideOut.start();
            }
        });
        slideIn.start();
    }
}
