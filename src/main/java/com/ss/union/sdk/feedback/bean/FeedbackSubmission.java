package com.ss.union.sdk.feedback.bean;

import com.ss.union.gamecommon.api.model.ApiResult;

/**
 * What the user submits; images holds the uploaded picture urls joined by commas.
 */
public class FeedbackSubmission extends ApiResult {

    public String feedbackTypeName;
    public String content;
    public String mobilePhone;
    /**
     * Null until set, like every field here.
     */
    public String images;
}
