/*
 * Base class for the pages hosted in a MainDialog; the host is given through setDialog and
 * receives the navigation, closing and status-bar changes. The view is built in onCreateView and
 * initialised in onActivityCreated through initAll. This happens either at once or, when isLazy
 * returns true, only after the page has both a view and a user-visible hint, with the userVisible,
 * viewCreated and dataLoaded flags coordinating the two. Visibility changes from
 * setUserVisibleHint, onHiddenChanged and onResume reach onVisible and onInvisible, and onVisible
 * updates the host dialog's status bar. The class also provides a reusable loading dialog, error
 * toasts and the slide animators used for page transitions.
 */
package com.ss.union.sdk.base.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ss.union.gamecommon.listener.ThrottledClickListener;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ScreenUtils;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.base.toast.WindowUtils;
import com.ss.union.sdk.debug.DebugLog;

public abstract class BaseFragment extends Fragment implements MessageHandler.Callback {
    /**
     * Context kept from onAttach, or taken from the container in onCreateView if still null;
     * getContext returns this field instead of the framework's.
     */
    private Context context;
    private MainDialog dialog;
    private ProgressDialog loadingDialog;
    /**
     * Whether the page is shown to the user; set by the hint, hidden-state and onVisible paths and
     * read by lazyLoad.
     */
    protected boolean userVisible = false;
    /**
     * Set once lazyLoad has run initAll for the current view, so lazy initialisation happens at
     * most once per view.
     */
    protected boolean dataLoaded = false;
    private boolean viewCreated = false;
    protected ViewGroup rootView;
    private View contentView;
    /**
     * True between onPause and the next onResume or view creation.
     */
    protected boolean paused;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before API 23 the system calls only this overload, so the context is taken here; from
        // API 23 onAttach(Context) has already set it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setContext(activity);
        }
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {
            context = container.getContext();
        }
        // Without an inflater, one is built from the activity, this page's context or the SDK
        // context, in that order.
        if (inflater == null) {
            if (getActivity() != null) {
                inflater = LayoutInflater.from(getActivity());
            } else if (getContext() != null) {
                inflater = LayoutInflater.from(getContext());
            } else if (SdkContext.getContext() != null) {
                inflater = LayoutInflater.from(SdkContext.getContext());
            }
        }
        // The layout is wrapped in a FrameLayout that fills the parent, and rootView is what
        // findView searches.
        rootView = new FrameLayout(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // Inflating with a null parent drops the layout root's layout_ attributes, and the
        // FrameLayout gives the child its default match-parent size instead.
        if (inflater != null) {
            rootView.addView(inflater.inflate(getLayoutId(), null));
        } else {
            rootView.addView(super.onCreateView(inflater, container, savedInstanceState));
        }
        // Set before onActivityCreated so that lazyLoad can pass its check there.
        viewCreated = true;
        paused = false;
        return rootView;
    }

    /**
     * 获取fragment的布局id
     */
    protected abstract int getLayoutId();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // In lazy mode, initAll runs here only if the page is already marked visible, for example
        // by a hint received before the view existed; otherwise it waits for
        // setUserVisibleHint(true).
        if (isLazy()){
            // 懒加载
            lazyLoad();
        }else {
            // 正常加载，初始化数据
            initAll();
        }
    }

    /**
     * Views are set up first so that listeners and data have views to work on; afterInit runs
     * last.
     */
    protected void initAll() {
        initViews();
        bindListeners();
        initData();
        initService();
        loadData();
        afterInit();
    }

    protected abstract void initViews();

    protected abstract void bindListeners();

    protected void initData() {
    }

    protected void initService() {
    }

    /**
     * Loads the page's content; it runs last in initAll and again on each retry.
     */
    protected void loadData() {
    }

    protected void afterInit() {
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Hidden or detached pages stay invisible on resume; otherwise resuming counts as becoming
        // visible and refreshes the dialog's status bar.
        if (isAdded() && !isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flags are reset with the view, so a recreated view runs initAll again. userVisible
        // is kept: a page that stays visible gets no new hint for its recreated view.
        dataLoaded = false;
        viewCreated = false;
    }

    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // A hint that arrives before the view exists is only recorded; onActivityCreated picks it
        // up through lazyLoad.
        if (!viewCreated) {
            return;
        }

        // A true hint triggers lazy initialisation, which lazyLoad limits to once per view, and
        // then onVisible; a false hint only calls onInvisible.
        if (isVisibleToUser) {
            if (isLazy()) {
                lazyLoad();
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * 隐藏状态变化时同步可见性
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Unlike the hint path, this path neither checks viewCreated nor triggers lazyLoad.
        userVisible = !hidden;
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    protected boolean isLazyLoadEnabled() {
        return false;
    }

    /**
     * 当fragment被设置为不可见时调用
     * setUserVisibleHint(false) 或 onHiddenChanged(true)
     */
    @CallSuper
    protected void onInvisible() {

    }

    /**
     * Returns null until onCreateView has built rootView; the result is cast to whatever type the
     * caller assigns it to.
     */
    protected <T extends View> T findView(int id) {
        if (null == rootView) {
            return null;
        }
        return rootView.findViewById(id);
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    /**
     * The view set by setContentView, or else the fragment's own view.
     */
    protected View getContentView() {
        return contentView != null ? contentView : getView();
    }

    /**
     * The id is resolved by name at runtime through ResourceHelper and then searched under
     * rootView.
     */
    protected <T extends View> T findViewByName(String name) {
        return findView(ResourceHelper.getInstance().getIdentifier("id", name));
    }

    protected int getResId(String name) {
        return ResourceHelper.getInstance().getIdentifier("layout", name);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * 当fragment被设置为可见时调用
     * setUserVisibleHint(true) 或 onHiddenChanged(false)
     */
    @CallSuper
    protected void onVisible() {
        userVisible = true;
        updateDialogState();
    }


    /**
     * 当前fragment是否懒加载，返回false时在onActivityCreated中直接初始化
     */
    protected boolean isLazy() {
        return false;
    }

    /**
     * 视图已创建且对用户可见时执行一次初始化
     */
    private void lazyLoad() {
        // All three conditions must hold. With a true hint but no view yet, nothing runs until
        // onActivityCreated. Once dataLoaded is set, later hints do nothing until onDestroyView
        // clears it.
        if (userVisible && viewCreated && !dataLoaded) {
            dataLoaded = true;
            initAll();
        }
    }

    /**
     * Set by the hosting MainDialog; each navigation helper below does nothing while it is null.
     */
    void setDialog(MainDialog dialog) {
        this.dialog = dialog;
    }

    public void openFragment(BaseFragment fragment) {
        if (null != dialog) {
            // A non-null first argument keeps this fragment in the dialog, while switchFragment
            // passes null.
            dialog.switchFragment(this, fragment);
        }
    }

    protected void switchFragment(BaseFragment fragment) {
        if (null != dialog) {
            dialog.switchFragment(null, fragment);
        }
    }

    protected void refreshDialog() {
        if (null != dialog) {
            dialog.refresh();
        }
    }

    protected MainDialog getMainDialog() {
        return this.dialog;
    }

    protected void close() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Returns to the page below this one, or closes the dialog on its last page.
     */
    protected void goBack() {
        if (null != dialog) {
            dialog.goBack();
        }
    }

    /**
     * Returns true when the page has handled back itself.
     */
    protected boolean onBackPressed() {
        return false;
    }

    public void log(String log) {
        DebugLog.log("LightGameLog", "fun_account 帐号", log);
    }

    public static void showTip(Activity activity, int code, String content) {
        showToastWithGravity(activity, code, content, Gravity.CENTER);
    }

    /**
     * A non-empty message gets a non-zero code appended, so "Failed" with code 5 shows "Failed(5)"
     * and with code 0 shows just "Failed". An empty message is replaced by the string
     * AppInstallChecker maps the code to, and the code is always appended, even 0.
     */
    public static void showToastWithGravity(Activity activity, int code, String content, int gravity) {
        if (!TextUtils.isEmpty(content)) {
            if (0 != code) {
                content += "(" + code + ")";
            }
            ToastUtils.showToast(activity, content, gravity);
        } else {
            ToastUtils.showToast(activity, activity.getResources().getString(AppInstallChecker.getErrorStringId(code)) + "(" + code + ")", gravity);
        }
    }

    /**
     * Errors while creating or showing are swallowed, so the returned dialog may be null or not
     * showing.
     */
    protected ProgressDialog showProgress() {
        try {
            // The loading dialog is created once and reused; touch and back cannot cancel it, so
            // only hideProgress closes it.
            if (null == loadingDialog) {
                loadingDialog = AppInstallChecker.createLoadingDialog(getActivity(), AppData.getInstance().isNightMode());
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.setCancelable(false);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
                // The layout is set after show, so it replaces the content the progress dialog
                // builds when first shown; the spinner animation is restarted each time the dialog
                // is shown.
                loadingDialog.setContentView(ResourceHelper.getInstance().getIdentifier("layout", "lg_base_dialog_loading"));
                View view =loadingDialog.getWindow().getDecorView().findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_loading_iv"));
                // One full turn about the view's centre per second, repeated without end; the
                // linear interpolator keeps the speed even.
                RotateAnimation animation = new RotateAnimation(0f, 359f,
                        Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                animation.setDuration(1000);//设置动画持续时间
                animation.setRepeatCount(Animation.INFINITE);//设置重复次数
                animation.setFillAfter(true);//动画执行完后是否停留在执行完的状态
                animation.setStartOffset(10);//执行前的等待时间
                view.startAnimation(animation);
            }
        } catch (Throwable throwable) {
        }
        return loadingDialog;
    }

    /**
     * Shows that the page is loading its content; by default with the loading dialog.
     */
    protected void showLoading() {
        showProgress();
    }

    protected void hideLoading() {
        hideProgress();
    }

    protected void hideProgress() {
        try {
            // Does nothing when the dialog was never created or is already hidden; errors from
            // dismissing are swallowed.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable throwable) {
        }
    }

    protected boolean isFullScreen() {
        return false;
    }

    protected boolean isTransparent() {
        return false;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    protected boolean isClosable() {
        return true;
    }

    /**
     * Colour string that updateDialogState passes to the status bar of a full-screen page.
     */
    protected String getBackgroundColor() {
        return "#00000000";
    }

    private void updateDialogState() {
        if (getMainDialog() != null) {
            // A full-screen fragment gets a transparent status bar in its own colour, with light mode
            // following isClosable; any other fragment resets the status bar.
            if (isFullScreen()) {
                WindowUtils.setTransparentStatusBar(getMainDialog());
                WindowUtils.setStatusBarColor(getMainDialog(), getBackgroundColor());
                WindowUtils.setStatusBarLightMode(getMainDialog(), isClosable());

            } else {
                WindowUtils.resetStatusBar(getMainDialog());
            }
        }
    }

    /**
     * Adds the status bar height to the view's current top padding rather than replacing it, so
     * the content starts below the status bar.
     */
    protected void fitSystemWindow(View view) {
        if (null != view) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + ScreenUtils.getStatusBarHeight(getActivity()), view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        try {
            Animator animator = null;
            // Each of the four known animator ids is replaced by a translationX animator built in
            // code with a null target; the framework then sets the fragment's view as the target.
            // The distance is the screen width, so on a 1080 px screen slide-in-right moves from
            // 1080 to 0 and slide-out-left from 0 to -1080, each over 400 ms. Any other id, or any
            // failure, falls back to the framework.
            if (nextAnim == ResourceHelper.getInstance().getIdentifier("animator", "lg_animator_slide_in_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", ScreenUtils.getScreenWidth(SdkContext.getContext()), 0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getIdentifier("animator", "lg_animator_slide_out_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", 0f, -ScreenUtils.getScreenWidth(SdkContext.getContext()));
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getIdentifier("animator", "lg_animator_slide_in_left")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", -ScreenUtils.getScreenWidth(SdkContext.getContext()), 0f);
                animator.setDuration(400);
            } else if (nextAnim == ResourceHelper.getInstance().getIdentifier("animator", "lg_animator_slide_out_right")) {
                animator = ObjectAnimator.ofFloat(null, "translationX", 0, ScreenUtils.getScreenWidth(SdkContext.getContext()));
                animator.setDuration(400);
            } else {
                animator = super.onCreateAnimator(transit, enter, nextAnim);
            }
            return animator;
        } catch (Throwable throwable) {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    protected View getDecorView() {
        // Returns null when the page has no host dialog or the host has no dialog yet.
        if (null != dialog && null != dialog.getDialog()) {
            return dialog.getDialog().getWindow().getDecorView();
        }
        return null;
    }

    protected View.OnClickListener wrapClickListener(View.OnClickListener listener) {
        return new ThrottledClickListener(listener);
    }

    @Override
    public void onDestroy() {
        // Dismisses a loading dialog that is still showing when the fragment is destroyed.
        super.onDestroy();
        hideProgress();
    }
}
