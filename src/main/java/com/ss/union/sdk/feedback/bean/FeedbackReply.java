package com.ss.union.sdk.feedback.bean;

import org.json.JSONObject;

/**
 * One message under a feedback: from the user, or from the service staff when isAdminReply.
 */
public class FeedbackReply {

    public String content;
    public long createdAt;
    public boolean isAdminReply;

    static FeedbackReply parse(JSONObject data) {
        FeedbackReply reply = new FeedbackReply();
        reply.content = data.optString("content");
        reply.createdAt = data.optLong("created_at");
        // A missing is_admin_reply reads as false, so the reply counts as the user's own.
        reply.isAdminReply = data.optBoolean("is_admin_reply");
        return reply;
    }
}
