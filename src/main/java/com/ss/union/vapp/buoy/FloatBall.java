/*
 * A draggable floating ball window with two presentations: a plain ball whose tap opens an H5
 * page, and an ad-volume sector menu entered through tryShowAdVolume/enterAdMode and left through
 * exitAdMode. Touch callbacks clamp x and forward the ball to BallOverlapListener so it can be
 * dropped on a hide area. On release the ball animates to a left or right snap x and then calls
 * sinkToEdge with a 2 s argument. All timed work goes through the shared handler, and mode changes
 * first clear every pending callback on it. The mode field selects the snap positions, and a
 * per-day count of ad showings is kept in shared preferences keyed by date.
 */
package com.ss.union.vapp.buoy;

import android.animation.Animator;
import android.app.Service;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ss.union.gamecommon.util.ConfigUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.SpUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.glide.Glide;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.sdk.ad.callback.LGAdVolumeRewardCallBack;
import com.ss.union.vapp.BuoyEventReporter;
import com.ss.union.vapp.VAppLog;
import com.ss.union.vapp.VAppUtils;
import com.ss.union.vapp.buoy.sector.SectorFrameLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FloatBall extends BaseBuoy implements OrientationListener {

    /**
     * NORMAL shows ballView. Both ad modes hide ballView and show sectorLayout instead.
     */
    enum Mode {
        NORMAL, // 普通小球模式
        AD_EXPAND_MODE, // 广告小球展开模式
        AD_COLLAPSE_MODE; // 广告小球收起模式
    }

    private SectorFrameLayout sectorLayout = null;
    private ImageView volumeStateView = null; // 广告球状态  展开/收起状态  叉 对号
    private View volumeUseView = null; // 用广告抵消费
    private View volumeVappView = null;
    private ImageView ballView = null; // 小球
    private LGAdVolumeRewardCallBack rewardCallback; // 记录cp的广告卷回调
    private boolean autoRotate = false; // 是否开启自动旋转
    /**
     * Posted 2 s after onShow. It picks a side by comparing the ball's centre with the screen's
     * centre: with width 1080 and a measured width of 120, x 500 gives a centre of 560 > 540, so
     * sinkToEdge(false, 0) runs, the same argument used after snapping right on release.
     */
    private Runnable snapToEdgeRunnable = new Runnable() {
        @Override
        public void run() {
            if (layoutParams.x + rootLayout.getMeasuredWidth() / 2 > screenWidth / 2)
                sinkToEdge(false, 0);
            else
                sinkToEdge(true, 0);
            // Nulling the field here is why onTouchDown checks for null before removing it.
            snapToEdgeRunnable = null;
        }
    };
    private Mode mode = Mode.NORMAL; // 记录当前小球的模式
    /**
     * Set by autoCollapseRunnable so that the next onCollapsed calls sinkToNearestEdge(0) at once
     * instead of scheduleAutoHide. Every collapse and every manual toggle clears it.
     */
    private boolean hideAfterCollapse = false;
    /**
     * Read by updateRedDots; while false, both dots are hidden.
     */
    private boolean redDotsEnabled = true;
    private BuoyTouchListener<FloatBall> touchListener;
    /**
     * Loaded from preferences when the content view is built, and incremented by each enterAdMode.
     */
    private int adVolumeShownToday = 0;
    /**
     * Non-null while the tip window added by showUsageTip is still attached.
     */
    private View usageTipView = null;

    @Override
    protected void init(BuoyConfig buoyConfig) {
        super.init(buoyConfig);
        // Registration and the orientation listener added here are both undone in destroy.
        FloatBallRegistry.getInstance().register(this);
        touchListener = new BallOverlapListener(activity);
        rootLayout.addListener(this);
        readAutoRotateFlag();
    }

    private void readAutoRotateFlag() {
        Object obj = ConfigUtils.getValue(activity, "enable_float_ball_auto_orientation_rotate");
        // Auto-rotation is on only when the config value's string is exactly "true"; a missing key
        // leaves it off.
        if (obj != null && TextUtils.equals("true", obj.toString())) autoRotate = true;
    }

    @Override
    protected void initLayoutParams() {
        super.initLayoutParams();
        // Runs after the base class sets its params, so a stored or configured position overrides
        // the defaults.
        restoreXyState();
        updateLayoutFlags();
    }

    /**
     * The bounds are exclusive, so a stored y of 0 means there is no saved position.
     */
    private boolean isValidY(int y) {
        return y > 0 && y < screenHeight;
    }

    private void restoreXyState() {
        int xPos = BuoyPositionStore.getLastX();
        int yPos = BuoyPositionStore.getLastY();

        VAppLog.debug(getLogTag(), "restoreXYState mSaveLastX: " + xPos + ",mSaveLastY: " + yPos);
        if (isValidY(yPos)) {
            layoutParams.x = xPos;
            layoutParams.y = yPos;
            // A saved x is pushed to whichever side margin is nearer. With width 1080, a measured
            // width of 120 and 8dp = 24 px, x 500 > 540 − 60 = 480 gives maxX = 1080 − 120 − 24 =
            // 936.
            if (layoutParams.x > (screenWidth / 2 - rootLayout.getMeasuredWidth() / 2)) {
                layoutParams.x = maxX();
            } else {
                layoutParams.x = minX();
            }

            // These clamps change nothing unless maxX < minX; in that case x ends at minX.
            layoutParams.x = Math.min(maxX(), layoutParams.x);
            layoutParams.x = Math.max(minX(), layoutParams.x);
            return;
        }

        if (config != null) {
            // The configured initial position is used only when both coordinates lie strictly
            // inside the screen; otherwise the base-class position stays.
            boolean xReady = config.initialX > 0 && config.initialX < getScreenWidth(activity);
            boolean yReady = config.initialY > 0 && config.initialY < getScreenHeight(activity);

            if (xReady && yReady) {
                layoutParams.x = config.initialX;
                layoutParams.y = config.initialY;
            }
        }

    }

    protected int maxX() {
        return screenWidth - rootLayout.getMeasuredWidth() - DensityUtils.dp2px(8);
    }

    protected int minX() {
        return DensityUtils.dp2px(8);
    }

    @Override
    protected void initContentView() {
        // The view is inflated with attachToRoot false so it gets rootLayout's layout params, then
        // added explicitly.
        View rootView = LayoutInflater.from(activity).inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_float_ball_layout"), rootLayout, false);
        rootLayout.addView(rootView);
        bindViews();
        loadDailyCount();
    }

    protected void bindViews() {
        sectorLayout = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_sector_layout"));
        volumeStateView = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_state"));

        View mainMenuView = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_sector_main_menu"));
        // The sector layout is handed its main-menu child by id.
        sectorLayout.setMainView(mainMenuView);

        ballView = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ball"));
        volumeUseView = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_use"));
        volumeVappView = rootLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_iv_ad_volume_vapp"));

        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutParams.alpha = 1f;

                // A tap on a ball beyond the snap limits only brings it back inside and
                // reschedules auto-hide; the page opens on a later tap.
                if (isOutOfBounds()) {
                    clampX();
                    scheduleAutoHide();
                    return;
                }

                BuoyEventReporter.reportBallClick();
                openH5Page();
            }
        });
        loadIcon();
    }

    protected void loadDailyCount() {
        adVolumeShownToday = getDailyCount();
    }

    private void openH5Page() {
        // Any Throwable from the URL lookup or the activity start is printed and swallowed.
        try {
            String h5Url = VAppUtils.getH5Url();
            MobileActivity.startBrowserUrl(activity, h5Url, "", true);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    @Override
    protected void onShow() {
        super.onShow();
        handler.postDelayed(snapToEdgeRunnable, 2000);
    }

    @Override
    public void onTouchDown(int rawX, int rawY) {
        VAppLog.debug(getLogTag(), "onDown   x: " + layoutParams.x + ",y: " + layoutParams.y);

        // The runnable sets itself to null after running, so it is removed only while still
        // pending.
        if (snapToEdgeRunnable != null) handler.removeCallbacks(snapToEdgeRunnable);
        layoutParams.alpha = 1f;

        // Clamping before the base class records the down position makes the drag start from the
        // visible position.
        clampX();
        super.onTouchDown(rawX, rawY);

        touchListener.onBuoyDown(this);
    }

    @Override
    public void onTouchMove(int x, int y, int movedX, int movedY) {
        VAppLog.debug(getLogTag(), "onMove   x: " + layoutParams.x + ",y: " + layoutParams.y);

        super.onTouchMove(x, y, movedX, movedY);
        // FLAG_LAYOUT_NO_LIMITS is cleared while dragging and set again in onTouchUp.
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        touchListener.onBuoyMove(this);
    }

    private int rightSnapX() {
        // Ad mode uses a fixed 106dp offset from the right edge; normal mode uses the current
        // width plus an 8dp margin. At density 3 and width 1080, the ad value is 1080 − 318 = 762.
        return isAdMode() ? (screenWidth - DensityUtils.dp2px(rootLayout.getContext(), 106)) : (screenWidth - rootLayout.getWidth() - DensityUtils.dp2px(rootLayout.getContext(), 8));
    }

    private int leftSnapX() {
        // In ad mode the left snap is −48dp, which places part of the sector off-screen. Normal
        // mode keeps an 8dp margin.
        return isAdMode() ? -DensityUtils.dp2px(rootLayout.getContext(), 48) : DensityUtils.dp2px(rootLayout.getContext(), 8);
    }

    private boolean isOutOfBounds() {
        return layoutParams.x < leftSnapX() || layoutParams.x > rightSnapX();
    }

    private void clampX() {
        boolean changed = false;
        if (layoutParams.x < leftSnapX()) {
            layoutParams.x = leftSnapX();
            changed = true;
        } else if (layoutParams.x > rightSnapX()) {
            layoutParams.x = rightSnapX();
            changed = true;
        }

        // The window is relaid out only when x actually moved.
        if (changed) updateWindowLayout();
    }

    private void updateLayoutFlags() {
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
    }

    @Override
    public void onTouchUp(int x, int y) {
        super.onTouchUp(x, y);
        VAppLog.debug(getLogTag(), "onUp   x: " + layoutParams.x + ",y: " + layoutParams.y);

        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        updateLayoutFlags();

        // The release side is chosen from the left x, not the centre; for example, x 560 on a
        // 1080-wide screen goes right.
        if (layoutParams.x > (screenWidth / 2)) {
            animateToX(rightSnapX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Red dots are refreshed once the ball has settled, because updateRedDots
                    // depends on which side it is on.
                    updateRedDots();
                    sinkToEdge(false, 2_000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });


        } else {

            animateToX(leftSnapX()).addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    updateRedDots();
                    sinkToEdge(true, 2_000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        // Runs right after the snap animation starts, so the overlap check uses the release
        // position; it may destroy this ball.
        touchListener.onBuoyUp(this);
    }

    private void updateSectorDirection() {
        if (isOnRightSide())
            sectorLayout.setDirectionRight(true);
        else
            sectorLayout.setDirectionRight(false);
    }

    private boolean isOnRightSide() {
        // A strict comparison, so x exactly at half the width counts as the left side.
        return layoutParams.x > screenWidth / 2;
    }

    private void loadIcon() {
        String url = VAppUtils.getBallIconUrl();
        // Without a URL, ballView keeps the drawable from the layout. The same background drawable
        // serves as placeholder and error image.
        if (!TextUtils.isEmpty(url)) {
            Glide.with(activity).load(url)
                    .placeholder(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ball_bg"))
                    .error(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ball_bg"))
                    .h()
                    .into(ballView);
        }
    }

    private boolean canShowAdVolume() {
        // Allows three expanded showings a day, counts 1 to 3 (enterAdMode counts before this
        // check); after that the ad ball appears collapsed.
        return adVolumeShownToday <= 3;
    }

    /**
     * Looked up on every call. The dot facing away from the edge is shown: the left dot when the
     * ball is on the right side.
     */
    private void updateRedDots() {
        View leftDot = sectorLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_red_dot_left"));
        View rightDot = sectorLayout.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_red_dot_right"));

        if (!redDotsEnabled) {
            leftDot.setVisibility(View.GONE);
            rightDot.setVisibility(View.GONE);
            return;
        }

        if (isOnRightSide()) {
            leftDot.setVisibility(View.VISIBLE);
            rightDot.setVisibility(View.GONE);
        } else {
            leftDot.setVisibility(View.GONE);
            rightDot.setVisibility(View.VISIBLE);
        }
    }

    private void incrementDailyCount() {
        adVolumeShownToday++;
        try {
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            // Clearing before the put keeps only today's key. On a new date, getDailyCount finds
            // no entry and returns 0.
            SpUtils.getInstance("lg_float_ball_sp").clear();
            SpUtils.getInstance("lg_float_ball_sp").putInt(date, adVolumeShownToday);
        } catch (Exception e) {
            // The in-memory count is already incremented even if saving fails.
            return;
        }
    }

    private int getDailyCount() {
        try {

            // Any storage error is reported as a count of 0.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
            return SpUtils.getInstance("lg_float_ball_sp").getInt(date, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    public void enterAdMode() {
        layoutParams.alpha = 1f;
        incrementDailyCount();
        updateSectorDirection();
        cancelAutoHide();

        // Drops snapToEdgeRunnable, pending sinks and auto-collapses before the mode changes.
        handler.removeCallbacksAndMessages(null);
        mode = Mode.AD_EXPAND_MODE;
        ballView.setVisibility(View.GONE);
        sectorLayout.setVisibility(View.VISIBLE);
        volumeStateView.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ad_volume_open"));


        if (canShowAdVolume()) {
            mode = Mode.AD_EXPAND_MODE;
            redDotsEnabled = false;
            // The expand path stays attached; its auto-collapse is posted later by onExpanded or
            // by the reattach runnable below.
            sectorLayout.toggle();
        } else {
            mode = Mode.AD_COLLAPSE_MODE;
            // The collapse path detaches the window, which makes the isAttachedToWindow check
            // below take the delayed reattach branch.
            detachFromWindow();
            sectorLayout.setBackground(null);
            redDotsEnabled = true;
        }
        updateRedDots();

        sectorLayout.setListener(new SectorFrameLayout.SectorListener() {
            // The two flags alternate, so each callback acts only after the other has run; both
            // start true, so whichever fires first is honoured.
            boolean expandAllowed = true;
            boolean collapseAllowed = true;

            @Override
            public void onExpanded() {
                if (!collapseAllowed) return;

                showUsageTip();
                mode = Mode.AD_EXPAND_MODE;
                // Turns off drag interception while expanded, so taps reach the sector's child
                // views.
                rootLayout.setInterceptEnabled(false);
                expandAllowed = true;
                collapseAllowed = false;


                volumeStateView.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ad_volume_close"));
                sectorLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_v_float_volume"));
                cancelAutoHide();

                // A collapse already pending is dropped; the post that follows schedules a
                // collapse 3s later.
                handler.removeCallbacks(autoCollapseRunnable);
                handler.postDelayed(autoCollapseRunnable, 3000);
            }

            @Override
            public void onCollapsed() {
                if (!expandAllowed) return;

                mode = Mode.AD_COLLAPSE_MODE;
                rootLayout.setInterceptEnabled(true);
                collapseAllowed = true;
                expandAllowed = false;


                volumeStateView.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_float_ad_volume_open"));
                sectorLayout.setBackground(null);

                // A collapse started by autoCollapseRunnable sinks at once; a manual one schedules
                // auto-hide.
                if (hideAfterCollapse) {
                    sinkToNearestEdge(0);
                } else {
                    scheduleAutoHide();
                }

                hideAfterCollapse = false;
            }
        });

        volumeStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored outside ad mode.
                if (!isAdMode()) return;

                layoutParams.alpha = 1f;
                if (isOutOfBounds()) {
                    clampX();
                    scheduleAutoHide();
                    return;
                }

                hideUsageTip();
                redDotsEnabled = false;
                updateRedDots();

                hideAfterCollapse = false;
                // Cancels any pending auto-collapse so it cannot toggle again right after this
                // manual toggle.
                handler.removeCallbacksAndMessages(null);
                clampX();
                updateSectorDirection();
                sectorLayout.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_bg_v_float_volume"));
                sectorLayout.toggle();

                // Reports using the mode as read after toggle() returns.
                if (mode == Mode.AD_EXPAND_MODE) BuoyEventReporter.reportAdVolumeStateClick();
            }
        });

        // 广告模式 置边
        layoutParams.x = (layoutParams.x > screenWidth / 2) ? rightSnapX() : leftSnapX();
        // Moves the window up 58dp for the sector; exitAdMode adds the same 58dp back.
        layoutParams.y = layoutParams.y - DensityUtils.dp2px(sectorLayout.getContext(), 58);

        // Attached: only the new position is applied. Detached: the window is reattached after 100
        // ms, then either auto-collapses after 3 s (expanded) or hides the dots and sinks after 3
        // s (collapsed).
        if (rootLayout.isAttachedToWindow()) {
            updateWindowLayout();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachToWindow();
                    if (mode == Mode.AD_EXPAND_MODE) {
                        handler.postDelayed(autoCollapseRunnable, 3000);
                    } else {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                redDotsEnabled = false;
                                updateRedDots();
                                sinkToNearestEdge(0);
                            }
                        }, 3000);
                    }
                }
            }, 100);
        }

        volumeUseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is cleared after its first successful use, so later taps only log.
                // A failure keeps it so the user can retry.
                if (rewardCallback == null) {
                    VAppLog.debug(getLogTag(), "该广告卷已经消耗了，不做处理");
                    return;
                }

                BuoyEventReporter.reportAdVolumeUseClick();

                VAppUtils.useAdVolume(volumeUseView.getContext(), new VAppUtils.AdVolumeListener() {
                    @Override
                    public void onSuccess(String orderId) {
                        if (rewardCallback != null) {
                            VAppLog.debug(getLogTag(), "回调cp广告卷消耗成功，cp需要在此回调发放奖励");
                            rewardCallback.onReward();
                            rewardCallback = null;
                        }
                    }

                    @Override
                    public void onError(int errCode, String errMessage) {
                        VAppLog.error(getLogTag(), "消耗广告卷失败:err=" + errCode + ",msg=" + errMessage);
                        ToastUtils.show(sectorLayout.getContext(), "消耗广告卷失败：" + errMessage);
                    }
                });
            }
        });

        volumeVappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuoyEventReporter.reportVappIconClick();
                openH5Page();
            }
        });
    }

    @Override
    public void destroy() {
        // The orientation listener is removed before the base teardown; registry unregister takes
        // no argument.
        rootLayout.removeListener(this);
        super.destroy();
        FloatBallRegistry.getInstance().unregister();
        touchListener = null;
    }

    private boolean isAdMode() {
        return mode == Mode.AD_COLLAPSE_MODE || mode == Mode.AD_EXPAND_MODE;
    }

    /**
     * Sets hideAfterCollapse before toggling, so the resulting onCollapsed sinks the ball at once.
     */
    private Runnable autoCollapseRunnable = new Runnable() {
        @Override
        public void run() {
            hideUsageTip();

            hideAfterCollapse = true;
            redDotsEnabled = false;
            updateRedDots();

            clampX();
            updateSectorDirection();
            sectorLayout.toggle();
        }
    };

    private void showUsageTip() {
        try {
            // Removes any earlier tip first, so at most one tip window is held.
            hideUsageTip();

            int layout = ResourceHelper.getInstance().getIdentifier("layout", "lg_float_ad_use_tips");
            View view = LayoutInflater.from(activity).inflate(layout, null);
            usageTipView = view;

            View contentView = view.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_v_use_ad_tips_ll"));

            if (isOnRightSide()) {
                contentView.setBackgroundResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_v_ad_use_tips_bg_right"));
                contentView.setPadding(0, 0, 0, 0);
            }

            int w = DensityUtils.dp2px(activity, 180);
            int h = DensityUtils.dp2px(activity, 48);

            int[] viewPos = new int[2];
            volumeUseView.getLocationOnScreen(viewPos);
            int posX = viewPos[0];
            int posY = viewPos[1];

            // The tip is 180x48dp and sits 5dp above volumeUseView. On the right side it is
            // right-aligned with that view: at density 3, posX 700 and width 150 give 700 + 150 −
            // 540 = 310.
            int x = isOnRightSide() ? (posX + volumeUseView.getWidth() - w) : posX;
            int y = posY - h;

            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.x = x;
            mParams.y = y - DensityUtils.dp2px(activity, 5);
            mParams.gravity = Gravity.TOP | Gravity.START;
            mParams.width = w;
            mParams.height = h;
            mParams.format = PixelFormat.RGBA_8888;
            // Added as a separate application window that cannot take focus, so it does not move
            // with the ball.
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            mParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            WindowManager wm = (WindowManager) activity.getSystemService(Service.WINDOW_SERVICE);
            if (wm != null) wm.addView(view, mParams);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void hideUsageTip() {
        try {
            WindowManager wm = (WindowManager) activity.getSystemService(Service.WINDOW_SERVICE);
            if (wm != null && usageTipView != null) {
                // If removeView throws, the error is ignored and usageTipView stays set.
                wm.removeView(usageTipView);
                usageTipView = null;
            }
        } catch (Throwable e) {

        }
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (!autoRotate) {
            VAppLog.log("悬浮球不会自动旋转，返回");
            return;
        }
        VAppLog.log("悬浮球开始自动旋转");
        // Waits 200 ms, then re-reads the screen size and places the ball at the right snap
        // position a third of the way down. For a height of 1080, y = 360 minus half the ball's
        // height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                screenWidth = BaseBuoy.getScreenWidth(activity);
                screenHeight = BaseBuoy.getScreenHeight(activity);
                if (isAdMode()) {
                    layoutParams.x = screenWidth - DensityUtils.dp2px(106);
                } else {
                    layoutParams.x = screenWidth - rootLayout.getMeasuredWidth() - DensityUtils.dp2px(8);
                }
                layoutParams.y = screenHeight / 3 - rootLayout.getMeasuredHeight() / 2;

                layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
                updateWindowLayout();
                scheduleAutoHide();
            }
        }, 200);
    }

    /**
     * 尝试在激励视频场景下展示广告卷小球
     *
     * @param context 上下文
     * @param rewardCallback 广告卷奖励回调
     */
    public void tryShowAdVolume(Context context, LGAdVolumeRewardCallBack rewardCallback) {
        VAppLog.debug(getLogTag(), "tryShowAdVolumeInRewardVideoScene ");
        // Does nothing if already in ad mode or if no ad volumes are left. The callback is stored
        // before enterAdMode so the use button can fire it.
        if (isAdMode()) {
            VAppLog.debug(getLogTag(), "已经是广告模式了");
            return;
        }

        int count = VAppUtils.getAdVolumeCount();
        if (count <= 0) {
            VAppLog.error(getLogTag(), "广告卷数量 <=0,return");
            return;
        }

        this.rewardCallback = rewardCallback;
        enterAdMode();
    }

    private void resetSector() {
        // Turns drag interception back on, because the expanded state may have disabled it.
        rootLayout.setInterceptEnabled(true);
        sectorLayout.reset();
    }

    public void exitAdMode() {
        if (!isAdMode()) return;

        hideUsageTip();
        cancelAutoHide();
        resetSector();

        handler.removeCallbacksAndMessages(null);
        mode = Mode.NORMAL;
        sectorLayout.setVisibility(View.GONE);
        // The ball is hidden during the 100 ms detach. It reappears on reattach, and sinks 3 s
        // later.
        ballView.setVisibility(View.GONE);
        // Shifts x by 56dp and undoes the 58dp upward y shift made by enterAdMode.
        layoutParams.x = layoutParams.x + DensityUtils.dp2px(sectorLayout.getContext(), 56);
        layoutParams.y = layoutParams.y + DensityUtils.dp2px(sectorLayout.getContext(), 58);

        detachFromWindow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ballView.setVisibility(View.VISIBLE);
                attachToWindow();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sinkToNearestEdge(0);
                    }
                }, 3000);
            }
        }, 100);

        rewardCallback = null;
    }

}
