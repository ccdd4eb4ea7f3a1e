/*
 * Provides one process-wide OkHttpClient and helpers that send form, header-only and multipart
 * requests over it. The static initializer builds the interceptors and then the client, with
 * 10-second timeouts, HTTP/1.1 only, cookies kept in a PersistentCookieStore, and a logging
 * interceptor. Synchronous get() and post() go through execute() and parseResponse(), which return
 * the body text and add a logid field to non-success replies. postAsync(), uploadVideo() and
 * uploadFiles() enqueue calls and report to a ResultCallback. They turn transport failures, error
 * replies and unreadable bodies into ApiException values.
 */
package com.ss.union.gamecommon.network;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.okhttp3.Call;
import com.ss.union.okhttp3.Callback;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.MultipartBody;
import com.ss.union.okhttp3.OkHttpClient;
import com.ss.union.okhttp3.Protocol;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.base.SdkContext;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
   private static SslHelper.SslConfig sslSettings = SslHelper.createSslConfig();
   public static String baseUrl = "";
   private static CommonHeaderInterceptor headerInterceptor;
   private static RetryInterceptor retryInterceptor;
   private static SignInterceptor signInterceptor;
   private static HttpClient INSTANCE;
   private static OkHttpClient client;

   static {
      // The interceptors must be assigned before initClient() runs, because the builder reads
      // these fields when it adds them.
      headerInterceptor = new CommonHeaderInterceptor();
      retryInterceptor = new RetryInterceptor();
      signInterceptor = new SignInterceptor();
      INSTANCE = new HttpClient();
      initClient();
   }

   public static HttpClient getInstance() {
      // initClient() swallows its exceptions and leaves client null, so each getInstance() call
      // retries the build until one succeeds.
      if (client == null) initClient();
      return INSTANCE;
   }

   private static void initClient() {
      try {
         PersistentCookieStore store = new PersistentCookieStore(SdkManager.getInstance().getContext());
         CookieManager cookieManager = new CookieManager(store, CookiePolicy.ACCEPT_ALL);
         // Application interceptors run in the order added: common headers, then retry, then
         // signing. The logging interceptor is a network interceptor, so it sees each request as
         // it goes on the wire. Its level is BODY only when AppInstallChecker reports debug mode,
         // and the sink drops lines unless the SSRetrofit tag is loggable at VERBOSE.
         client = (new OkHttpClient.Builder()).readTimeout(10000L, TimeUnit.MILLISECONDS).writeTimeout(10000L, TimeUnit.MILLISECONDS).connectTimeout(10000L, TimeUnit.MILLISECONDS).protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1))).hostnameVerifier(SslHelper.hostnameVerifier).cookieJar(new CookieJarAdapter(cookieManager)).sslSocketFactory(sslSettings.socketFactory, sslSettings.trustManager).addInterceptor(headerInterceptor).addInterceptor(retryInterceptor).addInterceptor(signInterceptor).addNetworkInterceptor((new LoggingInterceptor(new LoggingInterceptor.LogSink() {
            @Override
            public void log(String message) {
               if(Log.isLoggable("SSRetrofit", Log.VERBOSE)) {
                  Logger.debug("Retrofit", message);
               }

            }
         })).setLevel(!AppInstallChecker.isDebugMode(SdkContext.getContext()) ? LoggingInterceptor.LogLevel.NONE : LoggingInterceptor.LogLevel.BODY)).build();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Used by getClient() so callers fail with an explanatory message rather than a bare null when
    * initialization has not succeeded.
    */
   private static <T> T requireClient(T value) {
      if(value == null) {
         throw new NullPointerException("please call OkHttpUtils.getInstance() for OkHttpClient!");
      }
      return value;
   }

   /**
    * Pairs with an empty name or value are skipped; a null or empty list yields an empty form body
    * rather than null.
    */
   static RequestBody buildFormBody(List<FormParam> params) {
      FormBody.Builder builder = new FormBody.Builder();
      if(params != null && !params.isEmpty()) {
         Iterator<FormParam> iterator = params.iterator();

         while(iterator.hasNext()) {
            FormParam param = iterator.next();
            if(!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
               builder.add(param.getName(), param.getValue());
            }
         }
      }

      return builder.build();
   }

   public OkHttpClient getClient() {
      return requireClient(client);
   }

   /**
    * The optional FormParam becomes a request header, not a query parameter, and it is dropped if
    * its name or value is empty.
    */
   public String get(String url, FormParam param) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        if (param != null && !TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
            builder.header(param.getName(), param.getValue());
        }
        Request request = builder.url(url).build();

        try {
            return this.execute(request);
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

   /**
    * Unlike get(), this returns the raw Response, so the caller owns it and must close it. Headers
    * from the list are added first; a non-empty userAgent then sets User-Agent and replaces any
    * value given in the list.
    */
   public Response head(String url, List<FormParam> header, String userAgent) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (header != null && !header.isEmpty()) {
            Iterator<FormParam> iterator = header.iterator();
            while (iterator.hasNext()) {
                FormParam param = iterator.next();
                if (!TextUtils.isEmpty(param.getName()) && !TextUtils.isEmpty(param.getValue())) {
                    builder.header(param.getName(), param.getValue());
                }
            }
        }
        if (!TextUtils.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        Request request = builder.url(url).head().build();
        return client.newCall(request).execute();
    }

   /**
    * Blocks the calling thread; the body comes from buildFormBody(), so empty fields are not sent.
    */
   public String post(String url, List<FormParam> params) throws IOException, JSONException {
        RequestBody formBody = buildFormBody(params);
        Request request = new Request.Builder().url(url).post(formBody).build();
        try {
            return this.execute(request);
        } catch (IOException e) {
            throw e;
        } catch (JSONException e) {
            throw e;
        }
    }

   public void postAsync(String url, List<FormParam> params, final ResultCallback callback) throws Exception {
        RequestBody body = buildFormBody(params);
        // A timestamp query parameter is appended to every call, so the URL sent differs from the
        // one passed in.
        String timestampedUrl = url + "?timestamp=" + System.currentTimeMillis();
        Request request = new Request.Builder().url(timestampedUrl).post(body).build();
        // The callback runs on an OkHttp dispatcher thread, not the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(new ApiException(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    JSONObject jsonObj = new JSONObject(body);
                    String message = jsonObj.optString("message");
                    // An error reply with a data object reports its error_code and error_msg plus
                    // the log id. Without one, only the top-level message is passed on, and a body
                    // that cannot be parsed reports the exception message.
                    if (!"success".equals(message)) {
                        String logId = response.header("x-tt-logid");
                        if (TextUtils.isEmpty(logId)) {
                            logId = response.header("X-TT-LOGID");
                        }
                        jsonObj.put("logid", logId);
                        JSONObject data = jsonObj.optJSONObject("data");
                        if (data != null) {
                            String errorMsg = data.optString("error_msg");
                            int errorCode = data.optInt("error_code");
                            if (callback != null) {
                                ApiException exception = new ApiException(errorCode, errorMsg);
                                if (!TextUtils.isEmpty(logId)) {
                                    exception.setLogId(logId);
                                }
                                callback.onError(exception);
                            }
                        } else if (callback != null) {
                            callback.onError(new ApiException(message));
                        }
                    } else if (callback != null) {
                        callback.onSuccess(body);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onError(new ApiException(ex.getMessage()));
                    }
                }
            }
        });
    }

   /**
    * IO failures are printed and rethrown; neither exception type is converted here.
    */
   private String execute(Request request) throws JSONException, IOException {
      Call call = client.newCall(request);

      try {
         return this.parseResponse(call.execute());
      } catch (IOException e) {
         e.printStackTrace();
         throw e;
      } catch (JSONException e) {
         throw e;
      }
   }

   /**
    * A success reply is returned unchanged. Any other message value causes the JSON to be
    * re-serialized with a logid field. Example: {"message":"error"} with header value abc becomes
    * {"message":"error","logid":"abc"}.
    */
   private String parseResponse(Response response) throws IOException, JSONException {
      String responseStr = response.body().string();
      JSONObject respJson = new JSONObject(responseStr);
      String status = respJson.optString("message");
      if (!"success".equals(status)) {
         this.putLogId(response, respJson);
         responseStr = respJson.toString();
      }

      return responseStr;
   }

   /**
    * The lower-case header name is tried first and the upper-case one only when it gives nothing.
    * If the second lookup returns null, putting that null removes any logid key instead of adding
    * one.
    */
   private void putLogId(Response response, JSONObject respJson) throws JSONException {
      String logId = response.header("x-tt-logid");
      if (TextUtils.isEmpty(logId)) {
         logId = response.header("X-TT-LOGID");
      }

      respJson.put("logid", logId);
   }

   /**
    * Does nothing, and never calls the callback, when no third_party_scope JSON is stored or when
    * that JSON fails to parse. Its open_id and auto_login_token go into both request forms.
    */
   public void uploadVideo(Context context, @NonNull String url, @NonNull String filePath, int type, String videoId, final ResultCallback callback) {
      String scope = SdkManager.getInstance().getPreferences().getString("third_party_scope", "");
      if (!TextUtils.isEmpty(scope)) {
         try {
            JSONObject scopeJson = new JSONObject(scope);
            String loginToken = scopeJson.optString("auto_login_token", "");
            String openId = scopeJson.optString("open_id");
            // Type 2 sends only identifiers, including videoId and the package name, through
            // postAsync() and uploads no file; an exception from postAsync() is only printed.
            // Every other type posts the file at filePath as a multipart part named video,
            // declared as video/mp4.
            if (type == 2) {
               UrlBuilder urlBuilder = new UrlBuilder(url);
               ArrayList<FormParam> params = new ArrayList<>();
               params.add(new FormParam("open_id", openId));
               params.add(new FormParam("login_token", loginToken));
               params.add(new FormParam("app_id", SdkManager.getInstance().getPreferences().getString("local_appID", "")));
               params.add(new FormParam("video_id", videoId));
               params.add(new FormParam("package", context.getPackageName()));

               try {
                  this.postAsync(urlBuilder.toString(), params, callback);
               } catch (Exception e) {
                  e.printStackTrace();
               }
            } else {
               File file = new File(filePath);
               RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
               MultipartBody.Builder builder = new MultipartBody.Builder();
               builder.setType(MultipartBody.FORM).addFormDataPart("open_id", openId).addFormDataPart("login_token", loginToken).addFormDataPart("app_id", SdkManager.getInstance().getPreferences().getString("local_appID", "")).addFormDataPart("video_mime_type", "video/mp4").addFormDataPart("video", file.getName(), fileBody).build();
               MultipartBody multipartBody = builder.build();
               Request request = (new Request.Builder()).url(url).post(multipartBody).build();
               client.newCall(request).enqueue(new Callback() {
                  @Override
                  public void onFailure(Call call, IOException e) {
                     if (callback != null) {
                        // -2000 marks a transport failure. -2001 below marks a body that is not
                        // JSON, or an error reply without a data object, since getJSONObject()
                        // throws in that case.
                        callback.onError(new ApiException(-2000, e.getMessage()));
                     }

                  }

                  @Override
                  public void onResponse(Call call, Response response) throws IOException {
                     String body = response.body().string();

                     try {
                        JSONObject json = new JSONObject(body);
                        if (!"success".equals(json.optString("message"))) {
                           if (callback != null) {
                              JSONObject data = json.getJSONObject("data");
                              int errorCode = data.optInt("error_code");
                              String errorMsg = data.optString("error_msg");
                              callback.onError(new ApiException(errorCode, errorMsg));
                           }

                           return;
                        }

                        if (callback != null) {
                           callback.onSuccess(body);
                        }

                     } catch (JSONException e) {
                        if (callback != null) {
                           callback.onError(new ApiException(-2001, e.getMessage()));
                        }
                     }
                  }
               });
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

      }
   }

   /**
    * Unlike buildFormBody(), every param is added as given, with no empty-value filtering. Each
    * file becomes its own part under the same fieldName.
    */
   public void uploadFiles(String url, List<FormParam> params, String fieldName, File[] files, final ResultCallback callback) {
      MultipartBody.Builder builder = new MultipartBody.Builder();
      builder.setType(MultipartBody.FORM);
      if (params != null) {
         Iterator<FormParam> iterator = params.iterator();

         while(iterator.hasNext()) {
            FormParam param = iterator.next();
            builder.addFormDataPart(param.getName(), param.getValue());
         }
      }

      if (files != null) {
         for(int i = 0; i < files.length; ++i) {
            File file = files[i];
            builder.addFormDataPart(fieldName, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
         }
      }

      Request request = new Request.Builder().url(url).post(builder.build()).build();
      client.newCall(request).enqueue(new Callback() {
         @Override
         public void onFailure(Call call, IOException e) {
            if (callback != null) {
               callback.onError(new ApiException(-2000, e.getMessage()));
            }

         }

         @Override
         public void onResponse(Call call, Response response) throws IOException {
            try {
               String body = response.body().string();
               JSONObject json = new JSONObject(body);
               if (!"success".equals(json.optString("message"))) {
                  if (callback != null) {
                     // getJSONObject() throws when data is missing, and the catch below then
                     // reports -2001 in place of the server's error.
                     JSONObject data = json.getJSONObject("data");
                     int errorCode = data.optInt("error_code");
                     String errorMsg = data.optString("error_msg");
                     callback.onError(new ApiException(errorCode, errorMsg));
                  }

                  return;
               }

               if (callback != null) {
                  callback.onSuccess(body);
               }
            } catch (Exception e) {
               if (callback != null) {
                  callback.onError(new ApiException(-2001, e.getMessage()));
               }
            }

         }
      });
   }
}
