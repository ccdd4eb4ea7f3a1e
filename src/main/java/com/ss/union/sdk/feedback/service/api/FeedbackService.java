package com.ss.union.sdk.feedback.service.api;

import com.ss.union.login.sdk.callback.LGSimpleHttpRequestCallback;
import com.ss.union.sdk.feedback.bean.FeedbackDetail;
import com.ss.union.sdk.feedback.bean.FeedbackRecord;

import java.util.List;

/**
 * The user's feedback history: the list, one feedback with its replies, and the vote on an answer.
 */
public interface FeedbackService {

    void fetchRecords(LGSimpleHttpRequestCallback<List<FeedbackRecord>> callback);

    void fetchDetail(long feedbackId, LGSimpleHttpRequestCallback<FeedbackDetail> callback);

    /**
     * thumbUp true is an up vote, false a down vote; a success reports true.
     */
    void vote(long feedbackId, boolean thumbUp, LGSimpleHttpRequestCallback<Boolean> callback);
}
