/*
 * Adapts a FeedbackDetail to a list in which position 0 is the feedback record and position i is
 * reply i-1. update swaps in a new detail, finds the highlighted row again and refreshes the list.
 * getView reuses a row layout and fills its name, time, content, photo strip and background. The
 * detail and its replies list must not be null, because the constructor and getCount read them
 * directly.
 */
package com.ss.union.sdk.feedback.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.TimeUtils;
import com.ss.union.sdk.feedback.bean.FeedbackDetail;
import com.ss.union.sdk.feedback.bean.FeedbackImage;
import com.ss.union.sdk.feedback.bean.FeedbackReply;
import com.ss.union.sdk.feedback.view.FlowPhotoCard;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of a feedback thread: row 0 is the feedback itself with its pictures, rows 1..n are the
 * replies. The first reply from the service staff is highlighted until clearHighlight.
 */
public class DetailAdapter extends BaseAdapter {

    private FeedbackDetail detail;
    /**
     * Holds the adapter position of the highlighted reply, or -1 when no row is highlighted.
     */
    private int highlightPosition;

    public DetailAdapter(FeedbackDetail detail) {
        update(detail);
    }

    public void update(FeedbackDetail detail) {
        this.detail = detail;
        highlightPosition = -1;
        for (int i = 0; i < detail.replies.size(); i++) {
            if (detail.replies.get(i).isAdminReply) {
                // The +1 skips row 0, which holds the feedback. For example, replies [user, admin,
                // admin] give position 2, because only the first staff reply is used.
                highlightPosition = i + 1;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void clearHighlight() {
        highlightPosition = -1;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is never below 1, so the feedback row still shows when there are no replies.
        return 1 + detail.replies.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions above 0 are shifted by one into the reply list, so position 1 returns
        // replies.get(0).
        return position == 0 ? detail.feedback : detail.replies.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view is set again on every call, including the photos and
        // the background below.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(ResourceHelper.getInstance().getIdentifier("layout", "lg_feedback_detail_item"), parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_detail_item_name"));
        TextView timeView = (TextView) convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_detail_item_time"));
        TextView contentView = (TextView) convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_detail_item_content"));
        FlowPhotoCard photoCard = (FlowPhotoCard) convertView.findViewById(ResourceHelper.getInstance().getIdentifier("id", "lg_feedback_detail_item_photos"));
        // Reply rows keep this list empty, which clears any pictures a recycled feedback row was
        // showing.
        List<String> photos = new ArrayList<>();
        long createdAt;
        if (position == 0) {
            nameView.setText(detail.feedback.feedbackTypeName);
            contentView.setText(detail.feedback.content);
            createdAt = detail.feedback.createdAt;
            // A null images list leaves the photo strip empty.
            if (detail.feedback.images != null) {
                for (FeedbackImage image : detail.feedback.images) {
                    photos.add(image.url);
                }
            }
        } else {
            FeedbackReply reply = detail.replies.get(position - 1);
            nameView.setText(reply.isAdminReply ? "客服回复" : "我的留言");
            contentView.setText(reply.content);
            createdAt = reply.createdAt;
        }
        // createdAt passes through TimeUtils.toMillis before it becomes a Date, and it is shown to
        // the second.
        timeView.setText(TimeUtils.formatDate(new Date(TimeUtils.toMillis(createdAt)), "yyyy-MM-dd HH:mm:ss"));
        photoCard.setData(photos);
        // Rows that are not highlighted are set to transparent explicitly, so a recycled row does
        // not keep the highlight colour.
        convertView.setBackgroundColor(position == highlightPosition ? Color.parseColor("#FFF7E6") : Color.TRANSPARENT);
        return convertView;
    }
}
