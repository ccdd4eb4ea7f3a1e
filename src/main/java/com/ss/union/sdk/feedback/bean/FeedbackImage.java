package com.ss.union.sdk.feedback.bean;

import org.json.JSONObject;

/**
 * One uploaded feedback picture, as the server returns it.
 */
public class FeedbackImage {

    public String url;

    public void parseJson(JSONObject data) {
        // A null object leaves url null rather than empty.
        if (data == null) {
            return;
        }
        url = data.optString("url");
    }
}
