/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme): a share request, and the answer that comes
 * back to the caller's entry activity inside its intent.
 */
package com.bytedance.sdk.open.aweme.share;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.base.MicroAppInfo;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;

public class Share {

    public static class Request {
        public String mHashTag;
        public TikTokMediaContent mMediaContent;
        public String mState;
        public String callerLocalEntry;
        public MicroAppInfo mMicroAppInfo;
    }

    public static class Response {
        public static final int ERROR_MEDIA = -4;
        private static final String KEY_ERROR_CODE = "share_error_code";
        private static final String KEY_ERROR_MSG = "share_error_msg";

        public int errorCode;
        public String errorMsg;

        public void writeTo(Intent intent) {
            intent.putExtra(KEY_ERROR_CODE, errorCode);
            intent.putExtra(KEY_ERROR_MSG, errorMsg);
        }

        /**
         * Null when the intent carries no share answer.
         */
        public static Response fromIntent(Intent intent) {
            if (intent == null || !intent.hasExtra(KEY_ERROR_CODE)) {
                return null;
            }
            Response response = new Response();
            response.errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
            response.errorMsg = intent.getStringExtra(KEY_ERROR_MSG);
            return response;
        }
    }
}
