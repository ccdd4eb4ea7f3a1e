/*
 * Base class for dialog fragments that build their dialog from a layout and a set of overridable
 * window settings. onCreateDialog applies the dialog theme, and onCreateView configures the window
 * through setupWindow before it inflates getLayoutId. onActivityCreated then either runs the
 * subclass steps initViews, loadData, initListeners and setupViews in that order, or dismisses
 * when isDataValid is false. The showing flag is set in show and cleared on dismiss and onDismiss,
 * so repeated show calls do not add the fragment twice. The protected hooks control back handling,
 * size, gravity, dimming, soft input and animations, and their defaults give a full-screen,
 * centred dialog that cannot be cancelled.
 */
package com.ss.union.sdk.base.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.toast.TaskDispatcher;
import com.ss.union.sdk.base.toast.WindowUtils;
import com.ss.union.sdk.views.KeyboardUtils;

/**
 * 基类DialogFragment
 */
public abstract class BaseDialogFragment extends DialogFragment {
    private boolean showing = false;
    private Context context;
    protected View contentView;
    protected DismissListener dismissListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme is looked up by name at runtime; a result of 0 is treated as not found, and
        // the default style is kept.
        int styleRes = ResourceHelper.getInstance().getIdentifier("style", "lg_style_dialog_theme");
        if (0 != styleRes) {
            setStyle(STYLE_NORMAL, styleRes);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Window setup runs here, before the inflated view becomes the dialog content, because
        // requestFeature in setupWindow is only allowed before content is set; a failure is
        // printed and the view is still inflated.
        try {
            setupWindow();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        contentView = inflater.inflate(getLayoutId(), container, false);
        context = contentView.getContext();
        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract int getLayoutId();

    protected abstract boolean isDataValid();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When isDataValid returns false, none of the init steps run and the dialog is dismissed
        // at once.
        if (isDataValid()) {
            initViews();
            loadData();
            initListeners();
            setupViews();
        } else {
            dismiss();
        }
    }

    protected abstract void initViews();

    protected abstract void initListeners();

    protected abstract void loadData();

    protected abstract void setupViews();

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // A second show while the flag is set is ignored; the flag is cleared again if showing
            // throws, so a later call can retry.
            if (!showing) {
                showing = true;
                super.show(manager, tag);
            }
        } catch (Throwable throwable) {
            showing = false;
            throwable.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss goes through the state-loss variant, so it does not throw when called
        // after the host's state was saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            // Failures from the framework dismiss are swallowed, so showing is still reset below.
            super.dismissAllowingStateLoss();
        } catch (Throwable throwable) {
        }
        showing = false;
    }

    protected void setupWindow() {
        final Dialog dialog = getDialog();
        if (null == dialog) {
            return;
        }
        final Window window = getDialog().getWindow();
        if (null != window) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowUtils.applyDialogWindow(this);
            // -1, the default, leaves the window's soft input mode untouched; any other value is
            // applied as is.
            int softInputMode = getSoftInputMode();
            if (-1 != softInputMode) {
                window.setSoftInputMode(softInputMode);
                if (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE == softInputMode) {
                    final View decorView = window.getDecorView();
                    // From API 20 on, the decor view's bottom padding follows the bottom system
                    // window inset, so an inset of 800 px gives 800 px of bottom padding and lifts
                    // the content above the keyboard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                        decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                            @Override
                            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                                decorView.setPadding(decorView.getPaddingLeft(), decorView.getPaddingTop(), decorView.getPaddingRight(), insets.getSystemWindowInsetBottom());
                                return insets;
                            }
                        });
                    }
                }
            }
            window.setGravity(getGravity());
            // The enter style is set first. When an exit style exists, it replaces the enter style
            // 400 ms later, so the enter animation plays while the window appears and the exit one
            // is in place for dismissal. An enter style of 0 skips both.
            final int animRes = getEnterAnimation();
            if (0 != animRes) {
                window.setWindowAnimations(animRes);
                final int exit = getExitAnimation();
                if (0 != exit) {
                    TaskDispatcher.getInstance().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            window.setWindowAnimations(exit);
                        }
                    }, 400);
                }
            }

            // Padding is reset to zero after the window setup above; the insets listener may later
            // set the bottom padding again.
            getDialog().getWindow().getDecorView().setPadding(0, 0, 0, 0);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Both the down and up events of back are consumed, so the framework never
                    // handles back itself. Only the up event acts: it first hides an open soft
                    // keyboard, and it dismisses only if isBackBlocked is false and
                    // isDismissOnBackEnabled is true. With the defaults, back only closes the
                    // keyboard.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            //先激活输入法，则直接关闭输入法
                            if (KeyboardUtils.isSoftShowing(getDialog())) {
                                KeyboardUtils.hideKeyboard(getDialog());
                                return true;
                            }

                            if (isBackBlocked() || !isDismissOnBackEnabled()) {
                                return true;
                            }
                            dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            // The dialog is never cancelable, so closing by back depends only on the key listener
            // above; touching outside follows the hook.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = getWidth();
            lp.height = getHeight();

            // isDimDisabled wins over getDimAmount. An amount outside 0 to 1, such as the default
            // -1, keeps the theme's dim, while 0.5 would be applied as is.
            if (isDimDisabled()) {
                lp.dimAmount = 0f;
            } else {
                float amount = getDimAmount();
                if (amount >= 0 && amount <= 1.f) {
                    lp.dimAmount = amount;
                }
            }
            window.setAttributes(lp);
        }
    }

    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    protected boolean isDismissOnBackEnabled() {
        return false;
    }

    protected int getEnterAnimation() {
        return 0;
    }

    protected int getExitAnimation() {
        return 0;
    }

    protected int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    protected int getHeight() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getGravity() {
        return Gravity.CENTER;
    }

    protected boolean isDimDisabled() {
        return false;
    }

    protected float getDimAmount() {
        return -1;
    }

    protected boolean isBackBlocked() {
        return false;
    }

    protected int getSoftInputMode() {
        return -1;
    }

    /**
     * Clears showing so the fragment can be shown again, then notifies the listener set through
     * setDismissListener, if any.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        showing = false;
        if (null != dismissListener) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * Returns this so the call can be chained with show.
     */
    public BaseDialogFragment setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    public interface DismissListener {
        void onDismiss(DialogInterface dialogInterface);
    }
}
