/*
 * Shows the list of the user's submitted feedback entries and lets them open one. On create it
 * reports a display stat, and loadData then fetches the records through FeedbackService. Depending
 * on the outcome it switches to exactly one of three views: the no-network card, the empty view or
 * the list, hiding the loading indicator each time. RecordAdapter holds the current list and binds
 * rows through a RecordViewHolder cached in each row's tag. Tapping a row opens
 * LGUserFeedbackDetailFragment with the record id under "key_feedback_id". loadData needs
 * feedbackService from initService and the views from initViews to be set first.
 */
package com.ss.union.sdk.feedback.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.base.dialog.BaseFragment;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;
import com.ss.union.sdk.feedback.service.impl.FeedbackServiceImpl;
import com.ss.union.sdk.feedback.service.api.FeedbackService;
import com.ss.union.sdk.feedback.view.FeedbackHeaderView;
import com.ss.union.sdk.feedback.view.NoNetWorkCard;
import com.ss.union.sdk.stats.StatsReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LGFeedbackRecordFragment extends BaseFragment {
    private ViewGroup container;
    private FeedbackHeaderView header;
    private ListView listView;
    private NoNetWorkCard noNetworkCard;
    private ViewGroup emptyView;
    private FeedbackService feedbackService;
    private RecordAdapter adapter;

    public static LGFeedbackRecordFragment newInstance() {
        return new LGFeedbackRecordFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The single key/value pair sent to StatsReporter records that this list page was shown,
        // once per fragment creation.
        Map<String, String> map = new HashMap<>();
        map.put("feedback_show", "feedback_record_show");
        StatsReporter.report(map);
    }

    @Override
    protected int getLayoutId() {
        // The layout is looked up by resource name at runtime through ResourceHelper rather than
        // through a compiled R constant.
        return ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_fragment_record");
    }

    @Override
    protected void initViews() {
        container = (ViewGroup) findViewByName("lg_feedback_record_container");
        header = (FeedbackHeaderView) findViewByName("lg_feedback_record_header");
        listView = (ListView) findViewByName("lg_feedback_record_list");
        emptyView = (ViewGroup) findViewByName("lg_feedback_record_empty");
        noNetworkCard = (NoNetWorkCard) findViewByName("lg_feedback_card_no_network");
        // The adapter starts with an empty mutable list, so getCount returns 0 and the list shows
        // nothing until setRecords replaces it.
        adapter = new RecordAdapter(new ArrayList<FeedbackRecord>());
        listView.setAdapter(adapter);
        setContentView(container);
    }

    /**
     * Shows only the retry card. The retry listener is registered again on each call and reruns
     * loadData, which shows loading and fetches again.
     */
    private void showNoNetwork() {
        hideLoading();
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noNetworkCard.setVisibility(View.VISIBLE);
        noNetworkCard.listenRetryClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    private void showEmpty() {
        hideLoading();
        listView.setVisibility(View.GONE);
        noNetworkCard.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error and empty views before showing the list, so a successful retry after a
     * network failure replaces the card.
     */
    private void showRecords(List<FeedbackRecord> records) {
        hideLoading();
        noNetworkCard.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setVerticalScrollBarEnabled(false);
        setRecords(records);
    }

    /**
     * Public and null-checked on the adapter, so calling it before initViews has created the
     * adapter does nothing instead of throwing.
     */
    public void setRecords(List<FeedbackRecord> recordList) {
        if (adapter != null) {
            adapter.updateRecords(recordList);
        }
    }

    @Override
    protected void initService() {
        feedbackService = new FeedbackServiceImpl();
    }

    @Override
    protected void bindListeners() {
        header.listenBack(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        header.listenClose(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
    }

    @Override
    protected void loadData() {
        showLoading();
        // Both outcomes end in one of the three show methods, and each of them hides the loading
        // indicator started above.
        feedbackService.fetchRecords(new LGSimpleHttpRequestCallback<List<FeedbackRecord>>() {
            @Override
            public void onSuccess(List<FeedbackRecord> result) {
                handleRecords(result);
            }

            @Override
            public void onError(int errCode, String message) {
                Logger.error("Feedback", "拉取反馈记录失败: " + errCode + ",message=" + message);
                // Any error code, not just a connectivity one, shows the no-network card with its
                // retry button.
                showNoNetwork();
            }

            public void handleRecords(List<FeedbackRecord> records) {
                // A null result is treated the same as an empty list, so the adapter is only ever
                // given a non-empty list from this path.
                if (records == null || records.isEmpty()) {
                    showEmpty();
                } else {
                    showRecords(records);
                }
            }
        });
    }

    @Override
    public void handleMsg(Message msg) {

    }

    @Override
    protected boolean isHeaderEnabled() {
        return true;
    }

    @Override
    protected boolean isClosable() {
        return true;
    }

    @Override
    protected String getBackgroundColor() {
        return "#ffffff";
    }

    /**
     * Caches the three text views of one row so recycled rows skip the id lookups; created once
     * per inflated row in RecordAdapter.getView.
     */
    class RecordViewHolder {

        private View itemView;

        private TextView titleView;

        private TextView timeView;

        private TextView newReplyView;

        public RecordViewHolder(View itemView) {
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_record_title"));
            timeView = (TextView) itemView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_record_time"));
            newReplyView = (TextView) itemView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_record_new_reply"));
        }

        /**
         * Everything is inside one try, so if time conversion throws, the badge, title and click
         * listener are not updated. A recycled row then keeps the values from its previous record.
         */
        public void bind(final FeedbackRecord record) {
            try {
                long timeStamp = TimeUtils.toMillis(record.createdAt);
                Date date = new Date(timeStamp);
                // For example, a createdAt that converts to noon on the first of March 2021 is
                // shown as "2021-03-01 12:00:00".
                String time = TimeUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
                timeView.setText(time);
                if (record.hasNewReply) {
                    newReplyView.setVisibility(View.VISIBLE);
                } else {
                    newReplyView.setVisibility(View.GONE);
                }
                titleView.setText(record.content);
                itemView.setOnClickListener(wrapClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The new-reply badge is hidden locally on tap without reloading. The next
                        // fetch sets it again from hasNewReply.
                        newReplyView.setVisibility(View.GONE);
                        Bundle bundle = new Bundle();
                        // The id is stored under the same key that
                        // LGUserFeedbackDetailFragment.initService reads back.
                        bundle.putLong("key_feedback_id", record.id);
                        LGFeedbackRecordFragment.this.openFragment(LGUserFeedbackDetailFragment.newInstance(bundle));
                    }
                }));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Backs the ListView with the fragment's current record list, held by reference: updateRecords
     * swaps the list and does not copy it.
     */
    class RecordAdapter extends BaseAdapter {

        private List<FeedbackRecord> records = new ArrayList<>();

        public RecordAdapter(List<FeedbackRecord> records) {
            this.records = records;
        }

        public void updateRecords(List<FeedbackRecord> records) {
            this.records = records;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, so ids are not stable across updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FeedbackRecord record = records.get(position);
            RecordViewHolder holder;
            // A null convertView means no row is available to recycle, so a new one is inflated
            // and its holder stored in the tag. A recycled row reuses the holder already stored
            // there.
            if (convertView == null) {
                int layoutId = ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_record_item");
                convertView = LayoutInflater.from(getContext()).inflate(layoutId, parent, false);
                holder = new RecordViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            holder.bind(record);
            return convertView;
        }
    }
}
