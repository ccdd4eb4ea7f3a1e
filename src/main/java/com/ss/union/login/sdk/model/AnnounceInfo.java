/*
 * Holds one announcement entry and moves it two ways. parseAnnounceInfo builds a list of entries
 * from the response JSON. The Parcelable members carry an entry between Android components, with
 * the parcel constructor and writeToParcel working as a matched pair.
 */
package com.ss.union.login.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One announcement from the ANNOUNCE request: a notice page, an update offer or a user agreement.
 */
public class AnnounceInfo implements Parcelable {
    public long id;
    public int type;
    public int rate;
    public long label;
    public String url;
    public String title;
    public String buttonText;
    public String agreementText;
    public String downloadUrl;
    public String packageName;
    public String appName;
    public String downloadExtra;
    public String image;
    public String content;
    public String imageLink;
    public String imageLastLink;
    public String contentLastLink;

    /**
     * Names the int codes 1, 2 and 3 in value. parseAnnounceInfo copies type as a raw int and does
     * not check it against these.
     */
    public enum AnnounceType {
        UPDATE_VERSION(1),
        ANNOUNCE(2),
        USER_AGGREMENT(3);

        public final int value;

        AnnounceType(int value) {
            this.value = value;
        }
    }

    public AnnounceInfo() {
    }

    /**
     * Must read in exactly writeToParcel's order. Swapping type and rate would silently exchange
     * their values, since both are ints, and a long/int mismatch shifts every later read.
     */
    protected AnnounceInfo(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        rate = in.readInt();
        label = in.readLong();
        url = in.readString();
        title = in.readString();
        buttonText = in.readString();
        agreementText = in.readString();
        downloadUrl = in.readString();
        packageName = in.readString();
        appName = in.readString();
        downloadExtra = in.readString();
        image = in.readString();
        content = in.readString();
        imageLink = in.readString();
        imageLastLink = in.readString();
        contentLastLink = in.readString();
    }

    /**
     * Reads the "announces" array of the response data; a missing array gives an empty list.
     */
    public static ArrayList<AnnounceInfo> parseAnnounceInfo(JSONObject data) throws JSONException {
        ArrayList<AnnounceInfo> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("announces");
        // The null test sits in the loop condition, so a missing or non-array "announces" gives
        // zero passes and an empty list. An element that is not an object makes getJSONObject
        // throw.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            AnnounceInfo info = new AnnounceInfo();
            // id and type are required: getLong and getInt throw JSONException when the key is
            // absent, which aborts the whole list. Every other key falls back to 0 or "" through
            // the opt getters. For example, [{"id":5,"type":2}] gives one entry with rate 0 and
            // url "".
            info.id = item.getLong("id");
            info.type = item.getInt("type");
            info.rate = item.optInt("rate");
            info.label = item.optLong("label");
            info.url = item.optString("url");
            info.title = item.optString("title");
            info.buttonText = item.optString("button_text");
            info.agreementText = item.optString("agreement_text");
            info.downloadUrl = item.optString("download_url");
            info.packageName = item.optString("package_name");
            info.appName = item.optString("app_name");
            info.downloadExtra = item.optString("download_extra");
            info.image = item.optString("image");
            info.content = item.optString("content");
            info.imageLink = item.optString("image_link");
            info.imageLastLink = item.optString("image_last_link");
            info.contentLastLink = item.optString("content_last_link");
            list.add(info);
        }
        return list;
    }

    /**
     * The wire order is id, type, rate, label, then the thirteen strings from url to
     * contentLastLink. A new field needs the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeInt(rate);
        dest.writeLong(label);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(buttonText);
        dest.writeString(agreementText);
        dest.writeString(downloadUrl);
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(downloadExtra);
        dest.writeString(image);
        dest.writeString(content);
        dest.writeString(imageLink);
        dest.writeString(imageLastLink);
        dest.writeString(contentLastLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild entries from a parcel, and uses newArray for
     * arrays of them.
     */
    public static final Creator<AnnounceInfo> CREATOR = new Creator<AnnounceInfo>() {
        @Override
        public AnnounceInfo createFromParcel(Parcel in) {
            return new AnnounceInfo(in);
        }

        @Override
        public AnnounceInfo[] newArray(int size) {
            return new AnnounceInfo[size];
        }
    };
}
