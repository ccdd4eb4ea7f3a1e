/*
 * Runs one JSON HTTP request and turns the reply into a typed result for a subclass. send() asks
 * the shared task factory for a task whose run() calls back into execute(). execute() runs
 * performRequest(), passes the result to onData() on that thread, then posts it to the listener on
 * the main looper. performRequest() fills a fresh result: fetchResponse() picks GET or POST,
 * extractData() normalises the "data" field, and handleMessage() either calls parseData() and
 * validate() or fills error fields through applyError() and onParsed(). Each performRequest() call
 * resets result and succeeded.
 */
package com.ss.union.gamecommon.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.union.gamecommon.BaseTask;
import com.ss.union.gamecommon.api.callback.DataListener;
import com.ss.union.gamecommon.api.model.ApiRequest;
import com.ss.union.gamecommon.api.model.ApiResult;
import com.ss.union.gamecommon.api.task.Lifecycle;
import com.ss.union.gamecommon.api.task.TaskCallback;
import com.ss.union.gamecommon.api.task.TaskFactory;
import com.ss.union.gamecommon.api.task.TaskHandle;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseGameApi<R extends ApiResult> implements Lifecycle, TaskCallback {
   /**
    * Shared by every instance: create() wraps the callback in an ApiTask, starts it with execute()
    * and returns it as the handle that cancel() later uses.
    */
   private static TaskFactory taskFactory = new TaskFactory() {
      @Override
      public TaskHandle create(TaskCallback callback) {
         ApiTask task = new ApiTask(callback);
         task.execute();
         return task;
      }
   };
   protected String url;
   protected R result;
   protected ApiRequest request;
   protected String responseBody = "";
   /**
    * Held weakly so a pending request does not keep the context alive; fetchResponse() reports
    * code -18 once it has been cleared.
    */
   protected WeakReference<Context> contextRef;
   private boolean succeeded;
   private DataListener<R> listener;
   private TaskHandle taskHandle;

   public BaseGameApi(Context context, ApiRequest request, DataListener<R> listener) {
      this.contextRef = new WeakReference<>(context);
      this.url = request.url;
      this.request = request;
      this.listener = listener;
   }

   /**
    * Drops the listener first so a result already queued by postResult() is not delivered, then
    * cancels the task if send() has created one.
    */
   @Override
   public void cancel() {
      this.clearListener();
      TaskHandle handle = this.taskHandle;
      if (handle != null) {
         handle.cancel();
      }

   }

   public void clearListener() {
      this.listener = null;
   }

   protected abstract void onParsed(JSONObject json, JSONObject dataJson);

   /**
    * The listener is read inside the posted runnable, not captured, so a cancel() or
    * clearListener() that happens before the main thread runs it still stops delivery; exceptions
    * from the listener are logged and swallowed.
    */
   private void postResult(final R data) {
      (new Handler(Looper.getMainLooper())).post(new Runnable() {
         @Override
         public void run() {
            if (BaseGameApi.this.listener != null) {
               try {
                  BaseGameApi.this.listener.onResult(data);
               } catch (Throwable e) {
                  e.printStackTrace();
                  Logger.error("BaseGameApi", "onPostData " + e.getMessage());
               }
            }

         }
      });
   }

   /**
    * onData() runs on the calling thread before the main-thread post, so state a subclass sets
    * there is in place when the listener sees the result.
    */
   private void requestAndDeliver() {
      R data = this.performRequest();
      if (data != null) {
         this.onData(data);
         this.postResult(data);
      }

   }

   @Override
   public void execute() {
      this.requestAndDeliver();
   }

   public final void send() {
      this.taskHandle = taskFactory.create(this);
   }

   protected boolean validate(JSONObject jsonData, R result) {
      return true;
   }

   protected abstract void parseData(JSONObject json, JSONObject dataJson) throws Exception;

   protected String defaultErrorMessage() {
      return "";
   }

   protected abstract R createResult();

   /**
    * Any throwable from fetching or parsing, including a body that is not valid JSON, becomes a
    * code from DeviceUtils.getErrorCode() with the exception message as errorDetail. Only codes
    * that DeviceUtils counts as network errors also get defaultErrorMessage().
    */
   public R performRequest() {
      this.succeeded = false;
      this.result = this.createResult();

      try {
         this.succeeded = this.fetchResponse();
      } catch (Throwable e) {
         e.printStackTrace();
         this.result.code = DeviceUtils.getErrorCode(this.contextRef.get(), e);
         this.result.errorDetail = e.getMessage();
         if (DeviceUtils.isNetworkErrorCode(this.result.code)) {
            this.result.message = this.defaultErrorMessage();
         }
      }

      this.result.success = this.succeeded;
      return this.result;
   }

   /**
    * The code starts from the top-level status (-1 if absent) and the message from the caller, and
    * a data object overrides both. Example:
    * {"status":5,"data":{"error_code":1001,"error_msg":"bad"}} gives code 1001, and "bad" as both
    * message and errorDetail. With no error_msg, message keeps the caller's value and errorDetail
    * is empty. error_code wins over code.
    */
   private void applyError(String message, JSONObject json, JSONObject dataJson) {
      this.result.code = json.optInt("status", -1);
      this.result.message = message;
      if (dataJson != null) {
         this.result.errorDetail = dataJson.optString("error_msg", "");
         this.result.message = dataJson.optString("error_msg", message);
         if (dataJson.has("error_code")) {
            this.result.code = dataJson.optInt("error_code", this.result.code);
         } else if (dataJson.has("code")) {
            this.result.code = dataJson.optInt("code", this.result.code);
         }
      }

      this.onParsed(json, dataJson);
   }

   private boolean fetchResponse() throws Exception {
      // Returns -18 when the context is gone or the body is empty, and -12 with a localized
      // message when there is no network.
      if (this.contextRef.get() == null) {
         this.result.code = -18;
         return false;
      } else if (DeviceUtils.getNetworkState(this.contextRef.get()) == DeviceUtils.NetworkState.NONE) {
         this.result.code = -12;
         this.result.message = ResourceHelper.getInstance().getString("ss_error_no_network");
         return false;
      } else {
         String response = null;
         // Method names are compared exactly in lower case; any other value leaves response null,
         // which the empty check below reports as -18.
         if ("get".equals(this.request.method)) {
            response = this.doGet(this.url, this.request.params);
         } else if ("post".equals(this.request.method)) {
            response = this.doPost(this.url, this.request.params);
         }

         this.responseBody = response;
         if (StringUtils.isEmpty(response)) {
            this.result.code = -18;
            return false;
         } else {
            JSONObject json = new JSONObject(response);
            JSONObject dataJson = this.extractData(json);
            String message = json.optString("message");
            // A reply with no top-level message returns false without touching result.code or
            // result.message.
            return !TextUtils.isEmpty(message) ? this.handleMessage(json, dataJson, message) : false;
         }
      }
   }

   /**
    * Returns the data object as it is and wraps a JSONArray as {"data":[...]}. It returns null
    * when the key is missing or holds any other type.
    */
   private JSONObject extractData(JSONObject json) {
      JSONObject dataJson = null;
      if (json != null && json.has("data")) {
         try {
            Object value = json.opt("data");
            if (value == null) {
               return null;
            }

            if (value instanceof JSONObject) {
               dataJson = (JSONObject)value;
            } else if (value instanceof JSONArray) {
               // wrap an array payload so callers always receive an object
               JSONArray jsonArray = (JSONArray)value;
               dataJson = new JSONObject();
               dataJson.put("data", jsonArray);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

         return dataJson;
      } else {
         return null;
      }
   }

   private boolean handleMessage(JSONObject json, JSONObject dataJson, String message) throws Exception {
      // Only the exact string "success" counts. parseData() runs only when a data object exists,
      // but validate() always runs, possibly with null data. If validate() returns false, the code
      // is -9999 and the message is empty.
      if (!"success".equals(message)) {
         this.applyError(message, json, dataJson);
         return false;
      } else {
         if (dataJson != null) {
            this.parseData(json, dataJson);
         }

         if (!this.validate(dataJson, this.result)) {
            this.result.code = -9999;
            this.result.message = "";
            return false;
         } else {
            return true;
         }
      }
   }

   /**
    * Entries with an empty key or value are left out of the query string; a null map sends the
    * bare URL.
    */
   private final String doGet(String url, Map<String, String> params) throws Exception {
      UrlBuilder builder = new UrlBuilder(url);
      if (params != null) {
         Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
               builder.addParam(entry.getKey(), entry.getValue());
            }
         }
      }

      return DeviceUtils.requestGet(204800, builder.toString());
   }

   /**
    * Filters like doGet(): pairs with an empty key or value are not sent as form fields.
    */
   private final String doPost(String url, Map<String, String> params) throws Exception {
      List<FormParam> formParams = new ArrayList<>();
      if (params != null) {
         Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

         while(iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
               formParams.add(new FormParam(entry.getKey(), entry.getValue()));
            }
         }
      }

      return DeviceUtils.requestPost(url, formParams);
   }

   public abstract void onData(R data);

   /**
    * Adapts BaseTask to TaskHandle; run() only forwards to the callback's execute(), so the
    * request runs wherever BaseTask invokes run().
    */
   private static class ApiTask extends BaseTask implements TaskHandle {
      private TaskCallback callback;

      private ApiTask(TaskCallback callback) {
         this.callback = callback;
      }

      @Override
      public void run() {
         this.callback.execute();
      }
   }
}
