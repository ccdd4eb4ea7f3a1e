/*
 * Account record moved three ways. parseUser reads it from server JSON, toJson writes the same
 * keys back, and the Parcelable members pass it between Android components. The JSON keys match
 * the field names, except that isFirstLogin maps to is_first_login and mIsLogin to is_login. A
 * toJson result parses back through parseUser only when open_id and token are set, because put
 * with a null value drops the key. Other null strings come back as "".
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in account as the server returns it.
 */
public class User implements Parcelable {
    public String open_id;
    public String token;
    public String login_type;
    public String mobile;
    public String nick_name;
    public boolean is_identify_validated;
    public boolean is_adult;
    public boolean isFirstLogin;
    public boolean mIsLogin;

    public User() {
    }

    /**
     * Reads in writeToParcel's order: five strings, then four booleans stored as one byte each,
     * where any non-zero byte means true.
     */
    protected User(Parcel in) {
        open_id = in.readString();
        token = in.readString();
        login_type = in.readString();
        mobile = in.readString();
        nick_name = in.readString();
        is_identify_validated = in.readByte() != 0;
        is_adult = in.readByte() != 0;
        isFirstLogin = in.readByte() != 0;
        mIsLogin = in.readByte() != 0;
    }

    /**
     * Returns null for a null object.
     */
    public static User parseUser(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        User user = new User();
        // open_id and token are required, and a missing key throws JSONException. The remaining
        // fields default to "" or false.
        user.open_id = json.getString("open_id");
        user.token = json.getString("token");
        user.login_type = json.optString("login_type");
        user.mobile = json.optString("mobile");
        user.nick_name = json.optString("nick_name");
        user.is_identify_validated = json.optBoolean("is_identify_validated");
        user.is_adult = json.optBoolean("is_adult");
        user.isFirstLogin = json.optBoolean("is_first_login");
        user.mIsLogin = json.optBoolean("is_login");
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("open_id", open_id);
            json.put("token", token);
            json.put("login_type", login_type);
            json.put("mobile", mobile);
            json.put("nick_name", nick_name);
            json.put("is_identify_validated", is_identify_validated);
            json.put("is_adult", is_adult);
            json.put("is_first_login", isFirstLogin);
            json.put("is_login", mIsLogin);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(open_id);
        dest.writeString(token);
        dest.writeString(login_type);
        dest.writeString(mobile);
        dest.writeString(nick_name);
        // Each boolean is written as the byte 1 or 0, matching the != 0 test in the parcel
        // constructor.
        dest.writeByte((byte) (is_identify_validated ? 1 : 0));
        dest.writeByte((byte) (is_adult ? 1 : 0));
        dest.writeByte((byte) (isFirstLogin ? 1 : 0));
        dest.writeByte((byte) (mIsLogin ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
