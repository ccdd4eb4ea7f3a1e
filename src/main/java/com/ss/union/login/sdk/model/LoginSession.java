package com.ss.union.login.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user saved on the device, and whether its token may still be used to log in again.
 */
public class LoginSession {
    public User user;
    public boolean autoLogin;

    public LoginSession(User user, boolean autoLogin) {
        this.user = user;
        this.autoLogin = autoLogin;
    }

    /**
     * A missing user gives a null user, and a missing auto_login gives false.
     */
    public static LoginSession fromJson(JSONObject json) throws JSONException {
        return new LoginSession(User.parseUser(json.optJSONObject("user")), json.optBoolean("auto_login"));
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with null removes the key, so a null user writes no "user". fromJson
            // then reads it back as null.
            json.put("user", user == null ? null : user.toJson());
            json.put("auto_login", autoLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
