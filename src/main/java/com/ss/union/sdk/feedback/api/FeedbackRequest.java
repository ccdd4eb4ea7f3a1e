/*
 * Sends the two feedback HTTP calls through HttpApi task classes: fetching the app's feedback list
 * and submitting a new entry. Each public method builds a task from the stored context, the
 * caller's MessageHandler, a URL constant and a data object, then calls execute. buildParams
 * supplies the request fields. The list task passes the returned JSON array to
 * FeedbackListResult.parseJson, while the submit task leaves its FeedbackSubmission unchanged.
 */
package com.ss.union.sdk.feedback.api;

import android.content.Context;

import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.login.sdk.LoginAgreementUrls;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.http.HttpApi;
import com.ss.union.sdk.feedback.bean.FeedbackListResult;
import com.ss.union.sdk.feedback.bean.FeedbackSubmission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackRequest extends HttpApi {

    private WeakReference<Context> contextRef;

    public FeedbackRequest(Context context) {
        // Only the application context is kept, and only weakly, so a request never holds on to
        // the Activity that created it.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void requestFeedbackList(MessageHandler requestCallback, FeedbackListResult result){
        new FeedbackListRequest(contextRef.get(), requestCallback, LoginAgreementUrls.FEEDBACK_LIST_URL, result).execute();
    }

    public void submitFeedback(MessageHandler requestCallback, FeedbackSubmission result){
        new FeedbackSubmitRequest(contextRef.get(), requestCallback, LoginAgreementUrls.FEEDBACK_SUBMIT_URL, result).execute();
    }

    private class FeedbackListRequest extends FormApiTask<FeedbackListResult> {
        FeedbackListRequest(Context context, MessageHandler callback, String url, FeedbackListResult listResult) {
            super(context, callback, url, listResult);
        }

        @Override
        protected Map<String, String> buildParams(FeedbackListResult data) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", SdkManager.getInstance().getAppId());
            return params;
        }

        @Override
        protected void onDataArray(JSONArray data, FeedbackListResult filterData) throws Exception {
            filterData.parseJson(data);
        }
    }

    private class FeedbackSubmitRequest extends ParamsApiTask<FeedbackSubmission> {
        protected FeedbackSubmitRequest(Context context, MessageHandler callback, String url, FeedbackSubmission data) {
            super(context, callback, url, data);
        }

        @Override
        protected Map<String, String> buildParams(FeedbackSubmission task) {
            return buildSubmitParams(task);
        }

        @Override
        protected void onDataObject(JSONObject data, FeedbackSubmission task) throws Exception {
            parseSubmitResponse(data, task);
        }

        /**
         * The user's identity comes from AppData at the moment the request is built. A null phone
         * or images value becomes an empty string. The feedback type name and content are passed
         * as they are.
         */
        protected Map<String, String> buildSubmitParams(FeedbackSubmission data) {
            Map<String, String> params = new HashMap<>();
            params.put("app_id", SdkManager.getInstance().getAppId());
            params.put("open_id", AppData.getInstance().getOpenId());
            params.put("login_token", AppData.getInstance().getToken());
            params.put("feedback_type_name", data.feedbackTypeName);
            params.put("content", data.content);
            params.put("mobile_phone", data.mobilePhone == null ? "" : data.mobilePhone);
            params.put("images", data.images == null ? "": data.images);
            return params;
        }

        /**
         * The response object is not read, so the submission object comes back unchanged.
         */
        protected void parseSubmitResponse(JSONObject data, FeedbackSubmission filterData) throws Exception {

        }
    }
}
