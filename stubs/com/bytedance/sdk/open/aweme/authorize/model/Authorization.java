/*
 * Stand-in for the video app's open SDK (com.bytedance.sdk.open.aweme): an authorization request, and the answer that
 * comes back to the caller's entry activity inside its intent.
 */
package com.bytedance.sdk.open.aweme.authorize.model;

import android.content.Intent;

public class Authorization {

    public static class Request {
        public String scope;
        public String state;
        public String callerLocalEntry;
    }

    public static class Response {
        private static final String KEY_AUTH_CODE = "auth_code";
        private static final String KEY_ERROR_CODE = "auth_error_code";
        private static final String KEY_ERROR_MSG = "auth_error_msg";

        public String authCode;
        public int errorCode;
        public String errorMsg;

        public boolean isSuccess() {
            return errorCode == 0;
        }

        public void writeTo(Intent intent) {
            intent.putExtra(KEY_AUTH_CODE, authCode);
            intent.putExtra(KEY_ERROR_CODE, errorCode);
            intent.putExtra(KEY_ERROR_MSG, errorMsg);
        }

        /**
         * Null when the intent carries no authorization answer.
         */
        public static Response fromIntent(Intent intent) {
            if (intent == null || !intent.hasExtra(KEY_ERROR_CODE)) {
                return null;
            }
            Response response = new Response();
            response.authCode = intent.getStringExtra(KEY_AUTH_CODE);
            response.errorCode = intent.getIntExtra(KEY_ERROR_CODE, 0);
            response.errorMsg = intent.getStringExtra(KEY_ERROR_MSG);
            return response;
        }
    }
}
