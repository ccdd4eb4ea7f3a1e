/*
 * Base screen for the SDK's activities. onCreate locks orientation, inflates the layout, takes the
 * shared AppData and wires an optional title bar and swipe overlay. onResume compares AppData's
 * night flag with the cached flag and restyles only when they differ. If anything throws in
 * onCreate or onResume, the activity finishes instead of crashing. Subclasses change the layout,
 * colors, animation mode and swipe behavior through the protected hook methods.
 */
package com.ss.union.sdk.article.base.activity;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.union.gamecommon.util.OrientationUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.app.BaseAbsActivity;
import com.ss.union.sdk.common.ui.view.SwipeOverlayFrameLayout;

public class BaseActivity extends BaseAbsActivity {

    public static final int BACK_ANIMATION_DEFAULT = 0;
    /**
     * Shares value 0 with BACK_ANIMATION_DEFAULT, so both select full view restyling in
     * applyTheme.
     */
    public static final int BACK_ANIMATION_ACTIVITY = 0;
    public static final int BACK_ANIMATION_VIEW = 1;

    protected AppData appData;

    /**
     * After initViews, this holds 0, 1 or 2: 1 skips theming, 2 only toggles the night overlay,
     * and 0 restyles each view.
     */
    protected int animationMode;
    protected int themeId;

    protected View rootView;
    protected View titleBar;
    protected TextView backButton;
    protected TextView rightText;
    protected TextView titleText;
    protected ProgressBar rightProgress;
    protected View nightOverlay;
    protected SwipeOverlayFrameLayout swipeLayout;

    private boolean pending = false;
    /**
     * Starts false, so the day styling in the layout is assumed until the first night-mode change.
     */
    protected boolean nightMode = false;

    protected int getLayoutId() {
       return  ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_activity");
    }

    protected int getBackgroundColorId() {
        return ResourceHelper.getInstance().getIdentifier("color", "default_window_bg");
    }

    protected int getNightBackgroundColorId() {
        return ResourceHelper.getInstance().getIdentifier("color", "default_window_bg_night");
    }

    @Override
    public void setTitle(CharSequence title) {
        if (titleText != null) {
            titleText.setText(title);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure finishes the activity, including AppData.getInstance throwing when no
        // instance has been set or a missing layout.
        try {
            this.themeId = this.getThemeId();
            OrientationUtils.lock(this);
            super.onCreate(savedInstanceState);
            setContentView(getLayoutId());
            // Fetched before initViews and kept for checkNightMode and applyTheme, which
            // dereference it.
            appData = AppData.getInstance();
            this.initViews();
        } catch (Throwable e) {
            this.finish();
        }
    }

    protected void initViews() {
        this.animationMode = this.getAnimationMode();
        // Unknown modes are normalized; for example, a subclass returning 5 ends up in mode 0 and
        // gets full restyling.
        if (this.animationMode != BACK_ANIMATION_VIEW && this.animationMode != 2) {
            this.animationMode = BACK_ANIMATION_DEFAULT;
        }

        // Views are looked up by name with an empty resource type; any of them may be absent from
        // a layout, so each use below is null-checked.
        this.rootView = this.findViewById(ResourceHelper.getInstance().getIdentifier("", "root_view"));
        this.titleBar = this.findViewById(ResourceHelper.getInstance().getIdentifier("", "lg_title_bar"));
        this.nightOverlay = this.findViewById(ResourceHelper.getInstance().getIdentifier("", "night_mode_overlay"));
        // Title bar children are searched only inside the title bar, so without it the back, right
        // text, title and progress views stay null.
        if (this.titleBar != null) {
            this.backButton = (TextView) this.titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("", "back"));
            this.rightText = (TextView) this.titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("", "right_text"));
            this.titleText = (TextView) this.titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("", "title"));
            this.rightProgress = (ProgressBar) this.titleBar.findViewById(ResourceHelper.getInstance().getIdentifier("", "right_progress"));
        }

        if (this.backButton != null) {
            this.backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routed through goBack so subclasses can intercept the button without
                    // changing system back handling.
                    BaseActivity.this.goBack();
                }
            });
        }

        View swipeOverlay = this.findViewById(ResourceHelper.getInstance().getIdentifier("", "swipe_overlay"));
        if (swipeOverlay instanceof SwipeOverlayFrameLayout) {
            this.swipeLayout = (SwipeOverlayFrameLayout) swipeOverlay;
        }

        // The listener is installed only if swiping is enabled at creation time; both callbacks
        // check again so later changes to isSwipeEnabled still take effect.
        if (this.isSwipeEnabled() && this.swipeLayout != null) {
            this.swipeLayout.setOnSwipeListener(new SwipeOverlayFrameLayout.OnSwipeListener() {
                @Override
                public boolean onSwipeBack() {
                    // A back swipe closes the screen only when swipe-back is allowed; returning
                    // true marks the gesture as handled.
                    if (BaseActivity.this.isSwipeEnabled() && BaseActivity.this.isSwipeBackAllowed()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override
                public boolean onSwipeOverlay() {
                    // The overlay gesture acts in the opposite case, when swipe-back is not
                    // allowed, so exactly one of the two callbacks can trigger back for a given
                    // setting.
                    if (BaseActivity.this.isSwipeEnabled() && !BaseActivity.this.isSwipeBackAllowed()) {
                        BaseActivity.this.onBackPressed();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

    }

    protected void goBack() {
        this.onBackPressed();
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            this.checkNightMode();
        } catch (Throwable e) {
            this.finish();
        }
    }

    /**
     * Restyles only on a change, so resuming with the flag unchanged costs nothing; the first
     * resume in day mode leaves the layout as inflated.
     */
    protected void checkNightMode() {
        boolean nightMode = this.appData.isNightMode();
        if (this.nightMode != nightMode) {
            this.nightMode = nightMode;
            this.applyTheme();
        }

    }

    protected void applyTheme() {
        // Mode 1 leaves every view's styling untouched.
        if (this.animationMode == BACK_ANIMATION_VIEW) {
            return;
        }

        // Mode 2 only toggles the night overlay instead of restyling the views.
        if (this.animationMode == 2) {
            if (this.nightOverlay != null) {
                if (this.nightMode) {
                    this.nightOverlay.setVisibility(View.VISIBLE);
                } else {
                    this.nightOverlay.setVisibility(View.GONE);
                }
            }

            return;
        }
        // Each element takes its night or day resource by name from the cached flag; the button
        // text color list is shared by the back and right buttons.
        Resources resources = this.getResources();
        boolean nightMode = this.nightMode;
        int bgColorId = nightMode ? this.getNightBackgroundColorId() : this.getBackgroundColorId();
        int titleId = nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "bg_titlebar_night") : ResourceHelper.getInstance().getIdentifier("drawable", "bg_titlebar");
        int titleColorId = nightMode ? ResourceHelper.getInstance().getIdentifier("color", "title_text_color_night") : ResourceHelper.getInstance().getIdentifier("color", "title_text_color");
        int btnId = nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "btn_common_night") : ResourceHelper.getInstance().getIdentifier("drawable", "btn_common");
        int backBtnId = nightMode ? ResourceHelper.getInstance().getIdentifier("drawable", "btn_back_night") : ResourceHelper.getInstance().getIdentifier("drawable", "btn_back");
        int btnTextColorId = nightMode ? ResourceHelper.getInstance().getIdentifier("color", "btn_common_text_night") : ResourceHelper.getInstance().getIdentifier("color", "btn_common_text");
        ColorStateList btnTextColor = resources.getColorStateList(btnTextColorId);
        if (this.rootView != null) {
            this.rootView.setBackgroundResource(bgColorId);
        }

        if (this.titleText != null) {
            this.titleText.setTextColor(resources.getColor(titleColorId));
        }

        if (this.titleBar != null) {
            this.titleBar.setBackgroundResource(titleId);
        }

        if (this.backButton != null) {
            // Tinting of the back button depends on AppData, while the right text below is tinted
            // unconditionally.
            if (this.appData.useTintedButton()) {
                ToastUtils.tintDrawable(this.backButton, btnId);
            }

            this.backButton.setTextColor(btnTextColor);
            if (this.appData.useBackIcon()) {
                // Clearing first and then setting only the left drawable leaves the back icon as
                // the sole compound drawable, with its intrinsic bounds.
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(backBtnId, 0, 0, 0);
            }
        }

        if (this.rightText != null) {
            ToastUtils.tintDrawable(this.rightText, btnId);
            this.rightText.setTextColor(btnTextColor);
        }

    }

    /**
     * Hook for subclasses; values other than 1 and 2 are treated as 0 by initViews.
     */
    protected int getAnimationMode() {
        return BACK_ANIMATION_DEFAULT;
    }

    protected int getThemeId() {
        return 0;
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    /**
     * Decides which swipe callback acts: true lets onSwipeBack trigger back, false lets
     * onSwipeOverlay do it.
     */
    protected boolean isSwipeBackAllowed() {
        return true;
    }
}
