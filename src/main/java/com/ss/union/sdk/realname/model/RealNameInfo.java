package com.ss.union.sdk.realname.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The real-name state of a device, kept in SdkConfigHolder under the did it was checked for.
 */
public class RealNameInfo {
    public String did;
    public boolean isRealName;
    public boolean isAdult;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            // Uses the same key names as the device check answer, is_identify_validated and
            // is_adult.
            json.put("is_identify_validated", isRealName);
            json.put("is_adult", isAdult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * A null json gives an empty record, never null.
     */
    public static RealNameInfo fromJson(JSONObject json) {
        RealNameInfo info = new RealNameInfo();
        if (json != null) {
            // Missing keys give did null and both flags false.
            info.did = json.optString("did", null);
            info.isRealName = json.optBoolean("is_identify_validated");
            info.isAdult = json.optBoolean("is_adult");
        }
        return info;
    }
}
