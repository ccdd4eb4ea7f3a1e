package com.ss.union.gamecommon.app;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Base of the SDK's pages, with the hooks of a page that can show an error and be retried or
 * refreshed; they do nothing unless a page overrides them.
 */
public abstract class AbsFragment extends Fragment {

    /**
     * True while the page is attached to a live activity.
     */
    public boolean isActive() {
        // getActivity() is checked for null before isFinishing(), because a detached page may have
        // no activity.
        return isAdded() && !isDetached() && getActivity() != null && !getActivity().isFinishing();
    }

    protected void onRefresh() {
    }

    protected void onRetry() {
    }

    protected void onHandleError(String message, int code) {
    }

    protected ViewGroup getContentLayout() {
        // Null unless a page supplies its content layout.
        return null;
    }
}
