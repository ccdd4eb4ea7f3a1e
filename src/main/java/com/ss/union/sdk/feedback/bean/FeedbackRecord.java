/*
 * Holds one feedback entry parsed from server JSON. parseList walks a JSON array, skips entries
 * that are not objects and builds a record from each object through parseItem. Missing fields fall
 * back to the opt* defaults, so a malformed entry still yields a record.
 */
package com.ss.union.sdk.feedback.bean;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackRecord {

    public long id;
    public String feedbackTypeName;
    public String content;
    public boolean hasNewReply;
    public List<FeedbackImage> images;
    public long createdAt;

   public static List<FeedbackRecord> parseList(JSONArray data) {
       List<FeedbackRecord> result = new ArrayList<>();
       // A null or empty array yields a new empty list, never null.
       if(data == null || data.length() == 0) {
           return result;
       }
       for (int i = 0; i < data.length(); i++) {
           JSONObject itemData = data.optJSONObject(i);
           if(itemData == null)
               continue;
           FeedbackRecord item = parseItem(itemData);
           result.add(item);
       }
       return result;
   }

   private static FeedbackRecord parseItem(@NonNull JSONObject itemData) {
       FeedbackRecord feedbackItem = new FeedbackRecord();
       // A missing id becomes -1 and a missing created_at becomes 0. A missing text becomes an
       // empty string and a missing has_new_reply becomes false.
       feedbackItem.id = itemData.optLong("id", -1L);
       feedbackItem.feedbackTypeName = itemData.optString("feedback_type_name");
       feedbackItem.content = itemData.optString("content");
       feedbackItem.hasNewReply = itemData.optBoolean("has_new_reply");
       feedbackItem.images = new ArrayList<>();
       JSONArray imagesData = itemData.optJSONArray("images");
       if(imagesData != null) {
           // Every slot in the array becomes an image, including slots for which optJSONObject
           // gives null. The images list therefore has the same length as the JSON array.
           for (int i = 0; i < imagesData.length(); i++) {
               FeedbackImage image = new FeedbackImage();
               image.parseJson(imagesData.optJSONObject(i));
               feedbackItem.images.add(image);
           }
       }
       feedbackItem.createdAt = itemData.optLong("created_at");
       return feedbackItem;
   }
}
