/*
 * Base for a view shown in its own application window over an activity. show stores the activity
 * and screen size, wraps the subclass content in a NoScrollFrameLayout that forwards touches back
 * here, and measures it so the window can be placed. It then adds the window and calls onShow.
 * Touches become onTouchDown, onTouchMove and onTouchUp, which drag the window and save its
 * position, and a delayed runnable on the main-looper handler can later push it half past the
 * nearest edge at half opacity.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * A view floating in its own window over the activity. show() builds it: init, the content view,
 * the window params, then it is attached and onShow runs. Drags reach it through the root
 * NoScrollFrameLayout as onTouchDown/Move/Up; a buoy sunk to an edge sits half off screen, dimmed.
 */
public abstract class BaseBuoy implements TouchProxyListener {

    protected static final int AUTO_HIDE_DELAY = 2000;

    protected Activity activity;
    protected NoScrollFrameLayout rootLayout;
    protected WindowManager.LayoutParams layoutParams;
    protected int screenWidth;
    protected int screenHeight;
    protected Handler handler = new Handler(Looper.getMainLooper());
    protected BuoyConfig config;

    private WindowManager windowManager;
    /**
     * Guards addView and updateViewLayout: position changes made before attach or after detach
     * only change layoutParams.
     */
    private boolean attached;
    private int lastRawX;
    private int lastRawY;
    private boolean sinkToLeft;

    private final Runnable sinkRunnable = new Runnable() {
        @Override
        public void run() {
            // Puts half the window's width past the chosen edge: for a 100px buoy on a 1080px
            // screen, x becomes -50 on the left or 1030 on the right.
            int half = rootLayout.getWidth() / 2;
            layoutParams.x = sinkToLeft ? -half : screenWidth - half;
            layoutParams.alpha = 0.5f;
            updateWindowLayout();
        }
    };

    public void show(Activity activity, BuoyConfig config) {
        this.activity = activity;
        windowManager = activity.getWindowManager();
        screenWidth = getScreenWidth(activity);
        screenHeight = getScreenHeight(activity);
        rootLayout = new NoScrollFrameLayout(activity);
        rootLayout.setTouchProxyListener(this);
        init(config);
        initContentView();
        // Measuring before initLayoutParams gives a measured width for placing the window; the
        // view is not laid out yet, so getWidth would still be 0.
        rootLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        initLayoutParams();
        attachToWindow();
        onShow();
    }

    protected void init(BuoyConfig config) {
        this.config = config;
    }

    /**
     * A window at the right edge, a third of the way down, that never takes the key focus.
     */
    protected void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.RGBA_8888;
        // FLAG_LAYOUT_NO_LIMITS lets x go negative or past the right edge, which the half-hidden
        // sink position needs.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Puts the window's right side on the screen's right edge: a 120px buoy on a 1080px screen
        // starts at x 960.
        layoutParams.x = screenWidth - rootLayout.getMeasuredWidth();
        layoutParams.y = screenHeight / 3;
    }

    protected abstract void initContentView();

    protected void onShow() {
    }

    @Override
    public void onProxyTouch(View view, MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(rawX, rawY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Move deltas are taken against the last reported position, which onTouchDown and
                // onTouchMove update, so each move applies only its own step.
                onTouchMove(rawX, rawY, rawX - lastRawX, rawY - lastRawY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                onTouchUp(rawX, rawY);
                break;
            default:
                break;
        }
    }

    public void onTouchDown(int rawX, int rawY) {
        lastRawX = rawX;
        lastRawY = rawY;
        // Touching stops a pending sink so the buoy is not pulled to the edge mid-drag; this class
        // does not reschedule it on release.
        cancelAutoHide();
    }

    /**
     * Moves the window by the finger's movement; y stays on screen.
     */
    public void onTouchMove(int x, int y, int movedX, int movedY) {
        lastRawX = x;
        lastRawY = y;
        layoutParams.x += movedX;
        // x is left unbounded, while y is clamped between 0 and screen height minus buoy height:
        // with a 1920px screen and a 100px buoy, a move to y 1900 stops at 1820.
        layoutParams.y = Math.max(0, Math.min(screenHeight - rootLayout.getHeight(), layoutParams.y + movedY));
        updateWindowLayout();
    }

    public void onTouchUp(int x, int y) {
        BuoyPositionStore.save(layoutParams.x, layoutParams.y);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        detachFromWindow();
    }

    public View getView() {
        return rootLayout;
    }

    protected String getLogTag() {
        return "Buoy-" + getClass().getSimpleName();
    }

    protected void sinkToEdge(boolean toLeft, int delayMs) {
        // Each call replaces any pending sink, so only the latest side and delay take effect.
        handler.removeCallbacks(sinkRunnable);
        sinkToLeft = toLeft;
        handler.postDelayed(sinkRunnable, delayMs);
    }

    protected void sinkToNearestEdge(int delayMs) {
        // The nearer edge is picked by the buoy's centre: a 100px buoy at x 400 on a 1080px screen
        // has its centre at 450 < 540, so it sinks left.
        sinkToEdge(layoutParams.x + rootLayout.getWidth() / 2 < screenWidth / 2, delayMs);
    }

    protected void scheduleAutoHide() {
        sinkToNearestEdge(AUTO_HIDE_DELAY);
    }

    protected void cancelAutoHide() {
        handler.removeCallbacks(sinkRunnable);
    }

    protected void updateWindowLayout() {
        if (attached) {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }

    protected Animator animateToX(int x) {
        // Animates x over 200ms from its current value, pushing each frame to the window; the
        // animator is returned so callers can listen to it or cancel it.
        ValueAnimator animator = ValueAnimator.ofInt(layoutParams.x, x);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.x = (int) animation.getAnimatedValue();
                updateWindowLayout();
            }
        });
        animator.start();
        return animator;
    }

    protected void attachToWindow() {
        if (!attached) {
            windowManager.addView(rootLayout, layoutParams);
            attached = true;
        }
    }

    protected void detachFromWindow() {
        if (attached) {
            windowManager.removeViewImmediate(rootLayout);
            attached = false;
        }
    }

    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }
}
