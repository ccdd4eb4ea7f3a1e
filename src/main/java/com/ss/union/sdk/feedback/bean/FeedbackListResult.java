/*
 * Collects the feedback type names from a JSON array into a list that parseJson rebuilds on each
 * call. getTypes returns that live list itself, not a copy.
 */
package com.ss.union.sdk.feedback.bean;

import com.ss.union.gamecommon.api.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The feedback types offered by the server, one {"feedback_type_name": ...} object each.
 */
public class FeedbackListResult extends ApiResult {

    private final List<String> types = new ArrayList<>();

    public void parseJson(JSONArray data) {
        types.clear();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            // Entries that are not objects, or whose name is missing or empty, are skipped;
            // duplicate names are kept.
            if (item != null && item.optString("feedback_type_name").length() > 0) {
                types.add(item.optString("feedback_type_name"));
            }
        }
    }

    public List<String> getTypes() {
        return types;
    }
}
