/*
 * Anti-addiction state that converts to and from JSON under snake_case keys, with defaults for
 * fields a reply leaves out.
 */
package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The last anti-addiction answer, kept in SdkConfigHolder. remainingTime is in minutes; -1 means
 * the server gave none.
 */
public class AntiAddiInfo {
    public int remainingTime = -1;
    public boolean rangeAntiAddiction;
    public boolean antiEnable = true;
    public String identity;
    public String did;

    public boolean isAntiEnable() {
        return antiEnable;
    }

    /**
     * A null identity or did is not stored, since org.json drops a key put with null; fromJson
     * then reads it back as null.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("remaining_time", remainingTime);
            json.put("range_anti_addiction", rangeAntiAddiction);
            json.put("anti_enable", antiEnable);
            json.put("identity", identity);
            json.put("did", did);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static AntiAddiInfo fromJson(JSONObject json) {
        AntiAddiInfo info = new AntiAddiInfo();
        // Missing keys fall back: remaining_time to -1, anti_enable to true, range_anti_addiction
        // to false, and identity and did to null. The json argument itself must not be null.
        info.remainingTime = json.optInt("remaining_time", -1);
        info.rangeAntiAddiction = json.optBoolean("range_anti_addiction");
        info.antiEnable = json.optBoolean("anti_enable", true);
        info.identity = json.optString("identity", null);
        info.did = json.optString("did", null);
        return info;
    }
}
