/*
 * Shows the success page through BaseFragment's hooks. getLayoutId names the layout. initViews
 * finds the header and sets up the record entry and its red dot from the flag passed to
 * newInstance. bindListeners makes back and close call close() and makes the record entry open
 * LGFeedbackRecordFragment. initViews must run before bindListeners, because the listeners are set
 * on the header that initViews looks up.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;

/**
 * Shown after feedback was submitted; its header leads to the record list, with the unread-reply
 * dot when the submit screen showed it.
 */
public class LGFeedbackSubmitSuccessFragment extends BaseFragment {

    /**
     * Arguments key that carries the red-dot flag from newInstance to initViews.
     */
    private static final String KEY_SHOW_RECORD_RED_DOT = "key_show_record_red_dot";

    private FeedbackHeaderView headerView;

    public static LGFeedbackSubmitSuccessFragment newInstance(boolean showRecordRedDot) {
        LGFeedbackSubmitSuccessFragment fragment = new LGFeedbackSubmitSuccessFragment();
        Bundle args = new Bundle();
        args.putBoolean(KEY_SHOW_RECORD_RED_DOT, showRecordRedDot);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_fragment_submit_success");
    }

    @Override
    protected void initViews() {
        headerView = (FeedbackHeaderView) findViewByName("lg_feedback_header");
        headerView.showRecord(true);
        // When the fragment has no arguments, for example when it was created without newInstance,
        // the dot stays hidden.
        headerView.showRecordRedDot(getArguments() != null && getArguments().getBoolean(KEY_SHOW_RECORD_RED_DOT));
    }

    @Override
    protected void bindListeners() {
        // Back and close share one listener, so both close the fragment the same way.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        };
        headerView.listenBack(closeListener);
        headerView.listenClose(closeListener);
        headerView.listenJumpFeedbackRecord(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is hidden once the record list is opened, and nothing in this fragment
                // shows it again.
                headerView.showRecordRedDot(false);
                openFragment(LGFeedbackRecordFragment.newInstance());
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected String getBackgroundColor() {
        // Returns an opaque white background for the page.
        return "#ffffff";
    }
}
