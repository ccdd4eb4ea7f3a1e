/*
 * Builds a FeedbackDetail from a response object. The "feedback" object goes through
 * FeedbackRecord's list parser, "replies" becomes FeedbackReply items, and "vote_state" becomes
 * the vote. Missing keys give empty or zero values, so the feedback and replies fields are never
 * null.
 */
package com.ss.union.sdk.feedback.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A feedback with its replies and the user's vote on the answer: 1 thumb up, 2 thumb down, 0 none.
 */
public class FeedbackDetail {

    public FeedbackRecord feedback;
    public List<FeedbackReply> replies = new ArrayList<>();
    public int voteState;

    public static FeedbackDetail parse(JSONObject data) {
        FeedbackDetail detail = new FeedbackDetail();
        // The single feedback object is wrapped in a one-element array so the list parser can be
        // used. If the parser returns an empty list, an empty FeedbackRecord is used instead.
        JSONArray feedback = new JSONArray();
        feedback.put(data.optJSONObject("feedback"));
        List<FeedbackRecord> records = FeedbackRecord.parseList(feedback);
        detail.feedback = records.isEmpty() ? new FeedbackRecord() : records.get(0);
        JSONArray replies = data.optJSONArray("replies");
        // A missing "replies" array leaves the list empty, and entries that are not objects are
        // skipped.
        for (int i = 0; replies != null && i < replies.length(); i++) {
            JSONObject reply = replies.optJSONObject(i);
            if (reply != null) {
                detail.replies.add(FeedbackReply.parse(reply));
            }
        }
        // A missing key gives 0, which means no vote.
        detail.voteState = data.optInt("vote_state");
        return detail;
    }
}
