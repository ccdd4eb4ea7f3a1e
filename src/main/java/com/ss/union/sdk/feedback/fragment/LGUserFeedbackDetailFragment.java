/*
 * Shows one feedback entry's conversation and lets the user rate it or add a follow-up message.
 * The entry id comes from the arguments under "key_feedback_id". loadDetail checks the network,
 * fetches the detail, fills or refreshes DetailAdapter, scrolls to the first admin reply and sets
 * the thumb buttons from the stored vote. Thumb clicks pass through ThrottledClickListener, then a
 * shared two-second window and a network check, before the buttons change and the vote is sent.
 * Leaving a message navigates with the id and refreshRunnable, which reloads the detail scrolled
 * to its last row.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.union.gamecommon.listener.ThrottledClickListener;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.base.toast.MessageDispatcher;
import com.ss.union.sdk.base.page.navigation.PageNavigator;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.debug.DebugLog;
import com.ss.union.sdk.feedback.adapter.DetailAdapter;
import com.ss.union.sdk.feedback.service.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.bean.FeedbackDetail;
import com.ss.union.sdk.feedback.bean.FeedbackReply;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;
import com.ss.union.sdk.feedback.view.NoNetWorkCard;

import java.util.List;

public class LGUserFeedbackDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Keeps the Java default of 0 when no arguments are set, and becomes -1 when arguments exist
     * but lack the key.
     */
    private long feedbackId;

    private View rootView;

    private FeedbackHeaderView headerView;

    private ListView listView;

    private LinearLayout thumbUpLayout;

    private ImageView thumbUpImage;

    private LinearLayout thumbDownLayout;

    private ImageView thumbDownImage;

    private TextView leaveMessageView;

    private FeedbackServiceImpl feedbackService;

    private DetailAdapter detailAdapter;

    private NoNetWorkCard noNetworkCard;

    private LinearLayout mainContainer;

    private LinearLayout toolsLayout;

    /**
     * Shared by the thumb-up and thumb-down clicks. Starting at 0 means the first vote click
     * always passes the two-second check.
     */
    private long lastClickTime = 0;

    public static LGUserFeedbackDetailFragment newInstance(Bundle data) {
        LGUserFeedbackDetailFragment fragment = new LGUserFeedbackDetailFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_fragment_user_feedback_detail");
    }

    @Override
    protected void initViews() {
        rootView = findViewByName("lg_feedback_detail_root_view");
        headerView = (FeedbackHeaderView) findViewByName("lg_feedback_header_view");
        listView = (ListView) findViewByName("user_feedback_detail_list_view");
        thumbUpLayout = (LinearLayout) findViewByName("user_feedback_detail_thumb_up_layout");
        thumbUpImage = (ImageView) findViewByName("user_feedback_detail_thumb_up_image");
        thumbDownLayout = (LinearLayout) findViewByName("user_feedback_detail_thumb_down_layout");
        thumbDownImage = (ImageView) findViewByName("user_feedback_detail_thumb_down_image");
        leaveMessageView = (TextView) findViewByName("user_feedback_detail_leave_a_message");
        noNetworkCard = (NoNetWorkCard) findViewByName("lg_feedback_card_no_network");
        mainContainer = (LinearLayout) findViewByName("lg_feedback_detail_main_container");
        toolsLayout = (LinearLayout) findViewByName("lg_feedback_detail_tools_layout");
        setContentView(rootView);
    }

    @Override
    protected void initService() {
        // The id must be read before loadData runs, because fetchDetail uses this field.
        if (getArguments() != null) {
            feedbackId = getArguments().getLong("key_feedback_id", -1L);
        }
        feedbackService = new FeedbackServiceImpl();
    }

    @Override
    protected void loadData() {
        loadDetail(false);
    }

    @Override
    protected void bindListeners() {
        headerView.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        headerView.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // All three click targets route to this fragment's onClick, which tells them apart by
        // comparing view references.
        thumbUpLayout.setOnClickListener(new ThrottledClickListener(this));
        thumbDownLayout.setOnClickListener(new ThrottledClickListener(this));
        leaveMessageView.setOnClickListener(new ThrottledClickListener(this));
        noNetworkCard.listenRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail(false);
            }
        });
    }

    /**
     * When needToBottom is true the list is scrolled to its last row after the admin-reply scroll;
     * loadData and retry pass false, and refreshRunnable passes true.
     */
    private void loadDetail(final boolean needToBottom) {
        // Without a connection the request is skipped and no loading indicator is shown; only the
        // retry card is visible.
        if (!DeviceUtils.isNetworkAvailable(getActivity())) {
            noNetworkCard.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
            return;
        }
        noNetworkCard.setVisibility(View.GONE);
        mainContainer.setVisibility(View.VISIBLE);
        showLoading();
        feedbackService.fetchDetail(feedbackId, new LGSimpleHttpRequestCallback<FeedbackDetail>() {
            @Override
            public void onSuccess(FeedbackDetail result) {
                handleDetail(result);
            }

            public void handleDetail(FeedbackDetail detail) {
                showDetail(needToBottom, detail);
                updateVoteState(detail);
                hideLoading();
            }

            @Override
            public void onError(int code, String message) {
                DebugLog.log("Feedback", "code = " + code + "---message = " + message);
                // The vote tools are hidden on error, so the user cannot vote on a detail that
                // failed to load. updateVoteState shows them again on the next success.
                toolsLayout.setVisibility(View.GONE);
                MessageDispatcher.getInstance().show(message);
                hideLoading();
            }
        });
    }

    private void showDetail(boolean needToBottom, FeedbackDetail detail) {
        updateAdapter(detail);
        scrollToAdminReply(detailAdapter, detail);
        if (needToBottom) {
            // This runs after scrollToAdminReply, so it overrides that position. With 5 rows it
            // selects row 4.
            listView.setSelection(detailAdapter.getCount() - 1);
        }
    }

    private void updateAdapter(FeedbackDetail detail) {
        // The adapter is created and attached only on the first successful load. Later loads, such
        // as a retry or refreshRunnable, update it in place.
        if (detailAdapter == null) {
            detailAdapter = new DetailAdapter(detail);
            listView.setAdapter(detailAdapter);
        } else {
            detailAdapter.update(detail);
        }
    }

    // Scrolls to the first admin reply and clears its highlight after two seconds.
    private void scrollToAdminReply(final DetailAdapter adapter, FeedbackDetail details) {
        int position = 0;
        List<FeedbackReply> replies = details.replies;
        if (replies != null) {
            // Only the first admin reply counts. An admin reply at index 2 gives position 3, so
            // reply index i maps to list row i + 1.
            for (int i = 0; i < details.replies.size(); i++) {
                if (details.replies.get(i).isAdminReply) {
                    position = i + 1;
                    break;
                }
            }
        }
        // With no replies, or no admin reply, position stays 0, so the list neither scrolls nor
        // clears the highlight.
        if (position == 0) {
            return;
        }
        listView.setSelection(position);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.clearHighlight();
            }
        }, 2000);
    }

    private void updateVoteState(FeedbackDetail details) {
        toolsLayout.setVisibility(View.VISIBLE);
        // A voteState of 1 means thumb up and 2 means thumb down; any other value shows both
        // buttons unselected.
        switch (details.voteState) {
            case 1:
                showThumbUpSelected();
                break;
            case 2:
                showThumbDownSelected();
                break;
            default:
                showNoVoteState();
                break;
        }
    }

    // Allows at most one vote click every two seconds.
    private boolean throttleClick() {
        long currentTime = System.currentTimeMillis();
        // A click 1500 ms after the last accepted one is rejected without updating lastClickTime,
        // so the window counts from the last accepted click, not the last attempt.
        if ((currentTime - lastClickTime) < 2000) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == thumbUpLayout) {
            if (throttleClick()) {
                onThumbUp();
            } else {
                MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_common_operating_frequency"));
            }
        } else if (v == thumbDownLayout) {
            if (throttleClick()) {
                onThumbDown();
            } else {
                MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_common_operating_frequency"));
            }
        } else if (v == leaveMessageView) {
            Bundle bundle = new Bundle();
            bundle.putLong("key_feedback_id", feedbackId);
            PageNavigator.navigate(getActivity(), bundle, refreshRunnable);
        }
    }

    /**
     * The button state and thank-you toast change before the request is sent. submitVote's
     * callbacks leave the view as it is whatever the response.
     */
    private void onThumbUp() {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("error_no_network"));
            return;
        }
        showThumbUpSelected();
        MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_feedback_thanks"));
        submitVote(true);
    }

    private void onThumbDown() {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("error_no_network"));
            return;
        }
        showThumbDownSelected();
        MessageDispatcher.getInstance().show(ResourceHelper.getInstance().getString("lg_feedback_thanks"));
        submitVote(false);
    }

    private void showThumbUpSelected() {
        thumbUpImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_up_light"));
        thumbDownImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_down_gray"));
        // Disabling the selected side blocks a second click in the same direction, while the other
        // side stays enabled so the vote can be switched.
        thumbUpLayout.setEnabled(false);
        thumbDownLayout.setEnabled(true);
    }

    private void showThumbDownSelected() {
        thumbDownImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_down_light"));
        thumbUpImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_up_gray"));
        thumbUpLayout.setEnabled(true);
        thumbDownLayout.setEnabled(false);
    }

    private void showNoVoteState() {
        thumbUpImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_up_gray"));
        thumbDownImage.setImageResource(ResourceHelper.getInstance().getIdentifier("drawable", "lg_thumb_down_gray"));
        thumbUpLayout.setEnabled(true);
        thumbDownLayout.setEnabled(true);
    }

    private void submitVote(boolean isThumbUp) {
        feedbackService.vote(feedbackId, isThumbUp, new LGSimpleHttpRequestCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                handleVote(result);
            }

            public void handleVote(Boolean result) {

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void handleMsg(Message msg) {

    }

    /**
     * Handed to PageNavigator.navigate when leaving a message; when run, it reloads the detail and
     * scrolls to its last row.
     */
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadDetail(true);
        }
    };

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected String getBackgroundColor() {
        return "#FFFFFF";
    }
}
