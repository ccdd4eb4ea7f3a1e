package com.ss.union.sdk.base.dialog;

import android.app.Activity;
import android.app.FragmentTransaction;

import com.ss.union.gamecommon.util.ResourceHelper;

import java.util.LinkedList;

/**
 * The dialog that hosts the SDK's BaseFragment pages (layout lg_main_dialog, pages in its
 * lg_main_dialog_container). Pages opened from a page stack up; back and goBack return to the
 * page below, and the last page closes the dialog.
 */
public class MainDialog extends BaseDialogFragment {
    private final LinkedList<BaseFragment> fragments = new LinkedList<>();
    private BaseFragment rootFragment;

    public static MainDialog show(Activity activity, BaseFragment fragment) {
        MainDialog dialog = new MainDialog();
        // rootFragment is kept on the instance, not in the arguments. A dialog the system
        // recreates has no root, and isDataValid then fails.
        dialog.rootFragment = fragment;
        dialog.show(activity.getFragmentManager(), "lg_main_dialog");
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_main_dialog");
    }

    @Override
    protected boolean isDataValid() {
        return rootFragment != null;
    }

    @Override
    protected void initViews() {
        rootFragment.setDialog(this);
        fragments.add(rootFragment);
        // commitAllowingStateLoss does not throw after the state is saved, but the change can be
        // lost if the state is restored.
        getChildFragmentManager().beginTransaction().add(getContainerId(), rootFragment).commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void setupViews() {
    }

    /**
     * With a from page the new page goes on top of it; without one it takes the top page's place.
     */
    void switchFragment(BaseFragment from, BaseFragment to) {
        to.setDialog(this);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(getAnimator("lg_animator_slide_in_right"), getAnimator("lg_animator_slide_out_left"));
        // The from page is hidden, not removed, and stays in the stack, so goBack can show it
        // again. With no from page the stack size stays the same.
        if (from != null) {
            transaction.hide(from);
        } else if (!fragments.isEmpty()) {
            transaction.remove(fragments.removeLast());
        }
        fragments.add(to);
        transaction.add(getContainerId(), to).commitAllowingStateLoss();
    }

    void goBack() {
        // With one page or none, back closes the whole dialog.
        if (fragments.size() <= 1) {
            dismiss();
            return;
        }
        BaseFragment top = fragments.removeLast();
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(getAnimator("lg_animator_slide_in_left"), getAnimator("lg_animator_slide_out_right"))
                .remove(top)
                .show(fragments.getLast())
                .commitAllowingStateLoss();
    }

    void refresh() {
        if (!fragments.isEmpty()) {
            fragments.getLast().onVisible();
        }
    }

    @Override
    protected boolean isDismissOnBackEnabled() {
        return true;
    }

    /**
     * Back goes to the top page first, then to the page below it; only on the last page does it
     * close the dialog.
     */
    @Override
    protected boolean isBackBlocked() {
        // The top page gets the back press first; if it handles it, nothing else happens.
        if (!fragments.isEmpty() && fragments.getLast().onBackPressed()) {
            return true;
        }
        if (fragments.size() > 1) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    protected boolean isDimDisabled() {
        // Dimming is off only when the root page says it is transparent.
        return rootFragment != null && rootFragment.isTransparent();
    }

    private int getContainerId() {
        return ResourceHelper.getInstance().getIdentifier("id", "lg_main_dialog_container");
    }

    private int getAnimator(String name) {
        return ResourceHelper.getInstance().getIdentifier("animator", name);
    }
}
