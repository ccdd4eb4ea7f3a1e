/*
 * Implements the feedback history on top of FeedbackApi.post: each method builds its form fields,
 * picks the endpoint and supplies a Parser for the reply's data.
 */
package com.ss.union.sdk.feedback.service.impl;

import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.feedback.bean.FeedbackDetail;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;
import com.ss.union.sdk.feedback.request.api.FeedbackApi;
import com.ss.union.sdk.feedback.service.api.FeedbackService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServiceImpl implements FeedbackService {

    @Override
    public void fetchRecords(LGSimpleHttpRequestCallback<List<FeedbackRecord>> callback) {
        FeedbackApi.post("/feedback/records", null, new FeedbackApi.Parser<List<FeedbackRecord>>() {
            @Override
            public List<FeedbackRecord> parse(JSONObject reply) {
                // optJSONArray passes null when data is missing instead of throwing, so the list
                // request does not fail with -2001 for that reason.
                return FeedbackRecord.parseList(reply.optJSONArray("data"));
            }
        }, callback);
    }

    @Override
    public void fetchDetail(long feedbackId, LGSimpleHttpRequestCallback<FeedbackDetail> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("feedback_id", String.valueOf(feedbackId));
        FeedbackApi.post("/feedback/detail", params, new FeedbackApi.Parser<FeedbackDetail>() {
            @Override
            public FeedbackDetail parse(JSONObject reply) throws JSONException {
                // getJSONObject throws when data is missing, which FeedbackApi reports as error
                // -2001.
                return FeedbackDetail.parse(reply.getJSONObject("data"));
            }
        }, callback);
    }

    @Override
    public void vote(long feedbackId, boolean thumbUp, LGSimpleHttpRequestCallback<Boolean> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("feedback_id", String.valueOf(feedbackId));
        // 1 is a thumbs-up and 2 a thumbs-down; vote(42, false) sends feedback_id=42 and
        // vote_state=2.
        params.put("vote_state", thumbUp ? "1" : "2");
        FeedbackApi.post("/feedback/vote", params, new FeedbackApi.Parser<Boolean>() {
            @Override
            public Boolean parse(JSONObject reply) {
                // The reply's contents are not read: any body that parses as a JSON object counts
                // as a successful vote.
                return Boolean.TRUE;
            }
        }, callback);
    }
}
