package com.ss.union.sdk.feedback.bean;

import org.json.JSONObject;

/**
 * The user's feedback state: how many replies are still unread.
 */
public class LGFeedbackStatus {

    public int unreadReplyCount;

    public static LGFeedbackStatus parse(JSONObject data) {
        LGFeedbackStatus status = new LGFeedbackStatus();
        // 0 when unread_reply_count is missing or not a number.
        status.unreadReplyCount = data.optInt("unread_reply_count");
        return status;
    }
}
