/*
 * Wraps a download library for promoted apps. bindDownload builds a download model for a view
 * token, caches it and binds a listener to it; pauseDownload and download later look the model up
 * by that same token. download first makes sure both storage permissions are held and records an
 * EventParams row in CrossPromotionStore. onDownloadEvent later reads that row back to turn
 * library events into analytics events sent through DeviceIdentity. The one shared instance holds
 * the application context and the model map. The no-argument getInstance also runs initDownloader,
 * which registers permission, event, dialog, network and settings callbacks, whenever
 * com.ss.android.downloadlib.b.a_2.b() returns null.
 */
package com.ss.union.sdk.download;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTDownloadEventLogger;
import com.ss.android.c.a.c.g;
import com.ss.android.c.a.c.h;
import com.ss.android.c.a.c.i;
import com.ss.android.c.a.c.j;
import com.ss.android.c.a.c.k;
import com.ss.android.c.a.c.l;
import com.ss.android.c.a.d.d;
import com.ss.android.c.a.d.e;
import com.ss.android.c.a.d.f;
import com.ss.android.downloadlib.b_2;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.ToastUtils;
import com.ss.union.login.sdk.callback.LGRequestPermissionCallback;
import com.ss.union.login.sdk.event.EventLogger;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.common.data.CrossPromotionStore;
import com.ss.union.sdk.common.permission.checker.PermissionChecker;
import com.ss.union.sdk.debug.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadManager {

    /**
     * Analytics context for one download, stored by download() in CrossPromotionStore and read
     * back by onDownloadEvent. In the reported params, a recId or noticeId of -1 is left out, and
     * a null or empty position or recPackageName is skipped.
     */
    public static class EventParams {
        public long viewToken;
        public long recId;
        public long gameId;
        public long noticeId;
        public String position;
        public String recPackageName;

        EventParams(long viewToken, long recId, long gameId, long noticeId,
                    String position, String recPackageName) {
            this.viewToken = viewToken;
            this.recId = recId;
            this.gameId = gameId;
            this.noticeId = noticeId;
            this.position = position;
            this.recPackageName = recPackageName;
        }

        /**
         * Leaves every id at 0 and both strings null. onDownloadEvent skips only -1, so an
         * instance built this way without setting its ids reports rec_id 0 and notice_id 0.
         */
        public EventParams() {

        }
    }

    public static String TAG = "DownloadManager";
    /**
     * Created by getInstance(Context), which the no-argument getInstance calls with the SDK's
     * context.
     */
    private static DownloadManager instance;
    /**
     * Application context taken from the first getInstance(Context) call; later calls with another
     * context do not change it.
     */
    private Context context;
    /**
     * Download models keyed by the full long view token. bindDownload adds or replaces an entry,
     * and pauseDownload and download do nothing for a token that was never bound. Entries are
     * never removed here.
     */
    private Map<Long, com.ss.android.c.a.d.c> downloadModels = new HashMap<>();

    private DownloadManager(Context context){
        this.context = context;
    }

    /**
     * Returns the shared instance built from SdkManager's context, configuring the library first
     * when needed. getInstance(Context) runs before the null check so that instance is already set
     * when initDownloader is called on it.
     */
    public static DownloadManager getInstance(){
        getInstance(SdkManager.getInstance().getContext());
        // Configure the downloader lazily when it has not been set up yet
        if (com.ss.android.downloadlib.b.a_2.b() == null) {
            instance.initDownloader();
        }
        return instance;
    }

    /**
     * Lazy creation under the class lock. The first caller's context decides which application
     * context is kept, so that first context must be non-null.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Builds a model whose id is the view token. The constant 100001L set here is the same number
     * onDownloadEvent compares downloadEvent.e() against before reporting anything.
     */
    private com.ss.android.c.a.d.c createDownloadModel(long viewToken,
                                              String downloadUrl,
                                              String packageName,
                                              String name,
                                              String imageUrl) {
        f.a_2 builder = new f.a_2();
        return builder.a(viewToken)
                .d(imageUrl)
                .a(downloadUrl)
                .c(packageName)
                .b(name)
                .b(100001L)
                .a();
    }

    /**
     * Registers a callback that ignores is2GOr3G and answers the inverse of notice. So
     * setNotificationEnabled(ctx, true) makes it return false, and false makes it return true.
     * initDownloader registers a callback of the same type that always returns false.
     */
    public void setNotificationEnabled(Context context, final boolean notice) {
        b_2.a(context.getApplicationContext()).a().a(new com.ss.android.c.a.c.c() {
            @Override
            public boolean a(boolean is2GOr3G) {
                return !notice;
            }
        });
    }

    /**
     * Creates the model, caches it under viewToken and binds the listener with the token narrowed
     * to int. bindDownload must run before pauseDownload or download for the same token, because
     * both of those need the cached model.
     */
    public void bindDownload(Context context,
                             long viewToken,
                             String downloadUrl,
                             String packageName,
                             String name,
                             String imageUrl,
                             d listener) {
        DebugLog.log("LightGameLog",
                "bind downloadID:" + viewToken + "，downloadUrl："+ downloadUrl +",packageName :"+ packageName +",appnamne:" +name);

        com.ss.android.c.a.d.c downloadModel = createDownloadModel(viewToken, downloadUrl, packageName, name, imageUrl);
        downloadModels.put(viewToken, downloadModel);
        getDownloader().a(context, (int) viewToken, listener, downloadModel);
    }

    /**
     * Returns quietly for an unknown token; otherwise passes the cached model's a() value and 0 to
     * the downloader.
     */
    public void pauseDownload(long viewToken) {
        com.ss.android.c.a.d.c downloadModel = downloadModels.get(viewToken);
        if (downloadModel == null) {
            return;
        }
        getDownloader().a(downloadModel.a(), 0);
    }

    /**
     * Starts the download of a bound model once both storage permissions are held. If they are
     * already granted, it records the analytics context and then starts. Otherwise it asks
     * SdkManager and calls itself again only when nothing was denied, so a denial ends the flow
     * silently.
     */
    public void download(final Activity activity,
                         final long viewToken,
                         final long gameID,
                         final long recID,
                         final long noticeID,
                         final String position,
                         final String packageName) {
        DebugLog.log("LightGameLog",
                "download()viewToken"+viewToken +",gameID:" +gameID +",recID:"+recID +",noticeID:" + noticeID +"," +
                        "position:" +position +",packageName:"+packageName);
        final String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (PermissionChecker.grantChecker.hasPermissions(activity, permissions)) {
            // Written before the model lookup, so the row is stored even when the token was never
            // bound and nothing gets started.
            CrossPromotionStore.getInstance(SdkManager.getInstance().getContext())
                    .insertDownloadEvent(new EventParams(viewToken, recID, gameID, noticeID, position, packageName));
            e eventConfig = buildEventConfig();
            com.ss.android.c.a.d.c downloadModel = downloadModels.get(viewToken);
            if (downloadModel == null) {
                return;
            }
            // Passes the model's a() value together with the full long token, and the labels from
            // buildEventConfig.
            getDownloader().a(downloadModel.a(), viewToken, 2, eventConfig, null);
        } else {
            SdkManager.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {
                @Override
                public void onRequestPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied) {
                    // A null denied list counts as all granted. The retry goes back through
                    // hasPermissions, so if the permissions are still not seen as held, the
                    // request is made again.
                    if (permissionsDenied == null || permissionsDenied.size() <= 0) {
                        download(activity, viewToken, gameID, recID, noticeID, position, packageName);
                    }
                }
            });
        }
    }

    /**
     * Ignores a null config. Otherwise it routes the ad SDK's download events through
     * onDownloadEvent, only logging v3 events, and registers a j callback that always answers
     * true.
     */
    public void configure(TTAdConfig ttAdConfig) {
        if (ttAdConfig == null) {
            return;
        }
        ttAdConfig.setTTDownloadEventLogger(new TTDownloadEventLogger() {
            @Override
            public void onV3Event(com.ss.android.c.a.e.b v3Event) {
                DebugLog.log("LightGameLog", "setTTAdConfig:onV3Even:" + v3Event.toString());
            }

            @Override
            public void onEvent(com.ss.android.c.a.e.b downloadEvent) {
                DebugLog.log("LightGameLog", "setTTAdConfig:onEvent:" + downloadEvent.toString());
                DownloadManager.this.onDownloadEvent(downloadEvent);
            }

            @Override
            public boolean shouldFilterOpenSdkLog() {
                return false;
            }
        });
        getDownloader().a().a(new j() {
            @Override
            public boolean a() {
                return true;
            }
        });
    }

    /**
     * Fetched afresh on each call from the application context instead of being kept in a field.
     */
    private b_2 getDownloader() {
        return b_2.a(context.getApplicationContext());
    }

    /**
     * Fixed click labels and three boolean options, rebuilt on every download() call.
     */
    private e buildEventConfig() {
        return new e.a_2()
                .a("click_button")
                .b("click_start")
                .c("click_pause")
                .d("click_continue")
                .e("click_install")
                .f("click_open")
                .g("download_failed")
                .a(true)
                .c(true)
                .b(true)
                .a();
    }

    /**
     * Turns a library event into at most one analytics event. It drops the event if the label is
     * not in EventLogger.clickEventNames, if e() differs from the model constant, or if no stored
     * EventParams exists for d(). It then renames the label where needed and fills params from the
     * stored record, with later puts of position overriding earlier ones.
     */
    private void onDownloadEvent(com.ss.android.c.a.e.b downloadEvent) {
        try {
            String label = downloadEvent.b();
            if(!EventLogger.clickEventNames.contains(label)) {
                return;
            }
            // Only events of models created by this manager are reported
            if (downloadEvent.e() != 100001L) {
                    return;
            }
            JSONObject params = new JSONObject();
            // Default position, replaced below by a non-empty stored position or by the
            // notification source check.
            String position = "video_window";
            params.put("position", position);
            CrossPromotionStore crossPromotionStore = CrossPromotionStore.getInstance(SdkManager.getInstance().getContext());
            // Reads what download() inserted; an event for a token whose download() never ran
            // finds nothing and is dropped at the null check.
            DownloadManager.EventParams eventParams = crossPromotionStore.queryDownloadEvent(downloadEvent.d());
            DebugLog.log("LightGameLog", "eventModel:label:" + downloadEvent.b());
            if (eventParams == null) {
                return;
            }
            // Only click and download_failed can change the label; the other listed cases and any
            // unlisted label keep their original name.
            switch (downloadEvent.b()) {
                case "click":
                    label = "click_item";
                    break;
                case "download_finish":
                    label = "download_finish";
                    break;
                case "install_finish":
                    label = "install_finish";
                    break;
                case "install_window_show":
                    label = "install_window_show";
                    break;
                case "download_failed":
                    // Example: an event whose f() is {"extra":{"fail_status":-4}} gives -4, so it
                    // is reported as click_delete with position download_notification. Any other
                    // status keeps download_failed.
                    int fail_status = getFailStatus(downloadEvent);
                    if (fail_status == -4) {
                        eventParams.position = "download_notification";
                        label = "click_delete";
                    }
                    break;
            }
            if (eventParams.recId != -1) {
                params.put("rec_id", eventParams.recId);
            }
            if (eventParams.noticeId != -1) {
                params.put("notice_id", eventParams.noticeId);
            }
            if (!TextUtils.isEmpty(eventParams.position)) {
                params.put("position", eventParams.position);
            }
            if (!TextUtils.isEmpty(eventParams.recPackageName)) {
                params.put("rec_package_name", eventParams.recPackageName);
            }
            // Checked last, so this source forces the notification position over both the default
            // and the stored value.
            if (downloadEvent.a().equals("download_notificaion")) {
                params.put("position", "download_notification");
            }
            // Sent under the Light_GAME category with the stored gameId as the value.
            DeviceIdentity.onEventWithValue("Light_GAME", label , eventParams.gameId, params);
        } catch (JSONException e) {
            DebugLog.logError("LightGameLog", "JSONException:"+ e.getMessage());
        }
    }

    /**
     * Reads extra.fail_status from the event's JSON. A missing JSON or extra object yields
     * Integer.MAX_VALUE, which never matches -4. An extra object without fail_status yields 0 from
     * optInt.
     */
    private int getFailStatus(com.ss.android.c.a.e.b downloadEvent) {
        JSONObject jsonObject = downloadEvent.f();
        if (jsonObject == null ) {
            return Integer.MAX_VALUE;
        }
        JSONObject extra = jsonObject.optJSONObject("extra");
        if (extra == null) {
            return Integer.MAX_VALUE;
        }
        return extra.optInt("fail_status");
    }

    /**
     * Registers all callbacks in one chain on b_2.a(this.context): the permission handler, event
     * forwarding to onDownloadEvent, toast and dialog display, and an HTTP executor over
     * HttpHelper. It also adds click and open logging, the JSON from buildDownloadConfig, fixed
     * false answers, a file provider authority built from the package name, and OkHttpDownloader
     * for the transfers themselves.
     */
    private void initDownloader() {
        b_2.a(this.context).a()
                .a(createPermissionHandler())
                .a(new com.ss.android.c.a.c.e() {
                    @Override
                    public void onV3Event(@NonNull com.ss.android.c.a.e.b v3Event) {
                        DebugLog.log("LightGameLog", "onV3Event :" + v3Event.b());
                    }

                    @Override
                    public void onEvent(@NonNull com.ss.android.c.a.e.b downloadEvent) {
                        DebugLog.log("LightGameLog", "onEvent:"+ downloadEvent.b());
                        DownloadManager.this.onDownloadEvent(downloadEvent);
                    }
                })
                .a(new i() {
                    @Override
                    public void showToastWithDuration(int type, @Nullable Context context, @Nullable com.ss.android.c.a.d.c downloadModel, String msg, Drawable drawable, int duration) {
                        ToastUtils.show(context, msg);
                    }

                    @Override
                    public Dialog showAlertDialog(@NonNull final com.ss.android.c.a.e.a_2 builder) {
                        return createAlertDialog(builder);
                    }
                })
                .a(new com.ss.android.c.a.c.f() {
                    @Override
                    public void execute(String method, String paramsJson, Map<String, Object> paramsObject, k listener) {
                        try {
                            switch (method) {
                                case "GET":
                                    HttpHelper.get(paramsJson, listener);
                                    break;
                                case "POST":
                                    HttpHelper.post(paramsJson, paramsObject, listener);
                                    break;
                            }
                        } catch (Exception e) {
                            DebugLog.logError("LightGameLog", "Exception:"+ e.getMessage());
                        }
                    }
                })
                .a(new com.ss.android.c.a.c.b() {
                    @Override
                    public void a(@Nullable Context context, @NonNull com.ss.android.c.a.d.c downloadModel, @Nullable com.ss.android.c.a.d.a_2 downloadController, @Nullable com.ss.android.c.a.d.b eventConfig) {
                        DebugLog.log("LightGameLog", "onItemClick");
                    }

                    @Override
                    public void a(@Nullable Context context, @NonNull com.ss.android.c.a.d.c downloadModel, @Nullable com.ss.android.c.a.d.a_2 downloadController, @Nullable com.ss.android.c.a.d.b eventConfig, String source) {
                        DebugLog.log("LightGameLog", "onOpenApp");
                    }
                })
                .a(new com.ss.android.downloadlib.a_2() {
                    @Override
                    public void a(DownloadInfo info, BaseException baseException, int secondaryStatus) {
                        // Delegates straight to super and adds no behaviour.
                        super.a(info, baseException, secondaryStatus);
                    }
                })
                .a(new h() {
                    @Override
                    public JSONObject get() {
                        return buildDownloadConfig();
                    }
                })
                .a(new com.ss.android.c.a.c.a_2() {
                    @Override
                    public boolean isAppInBackground() {
                        return false;
                    }
                })
                .a(new com.ss.android.c.a.c.c() {
                    @Override
                    public boolean a(boolean is2GOr3G) {
                        return false;
                    }
                })
                .a(context.getPackageName() + ".TTSSFileProvider")
                .a(new com.ss.android.c.a.c.d() {
                    @Override
                    public void a() {
                        DebugLog.log("LightGameLog", "clearStorageSpace 开始清理空间");
                    }
                })
                .a(new com.ss.android.socialbase.downloader.downloader.a_2(context)
                        .a(new OkHttpDownloader()));
    }

    /**
     * Adapts SdkManager's permission request to the library's l listener: it calls a() on success
     * and a(first denied permission) on failure, and tolerates a null listener.
     */
    private g createPermissionHandler() {
        return new g() {

            @Override
            public void requestPermission(@NonNull final Activity activity, @NonNull final String[] permissions, final l listener) {
                // Already granted: report success at once without asking again.
                if (PermissionChecker.grantChecker.hasPermissions(activity, permissions)) {
                    if (listener != null) {
                        listener.a();
                    }
                } else {
                    SdkManager.getInstance().requestPermissions(permissions, new LGRequestPermissionCallback() {
                        @Override
                        public void onRequestPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied) {
                            if (listener != null) {
                                if (permissionsDenied != null && permissionsDenied.size() > 0) {
                                    // Only the first denied permission is passed on, even when
                                    // several were denied.
                                    listener.a(permissionsDenied.get(0));
                                } else {
                                    listener.a();
                                }
                            }
                        }
                    });
                }
            }

            // Left empty, because requestPermission gets its answer from the SdkManager callback
            // instead.
            @Override
            public void onRequestPermissionsResult(@NonNull Activity activity, int requestCode, @NonNull String[] permissions,
                                                   @NonNull int[] grantResults) {

            }

            // Delegates the check to DensityUtils.hasPermission.
            @Override
            public boolean hasPermission(@NonNull Context context, @NonNull String permission) {
                return DensityUtils.hasPermission(context, permission);
            }
        };
    }

    /**
     * Builds and shows the dialog the library asks for and returns it already shown, or returns
     * null for a null request. A non-null info.i becomes the whole content of a non-cancelable
     * dialog, and the title, message, buttons and info.h are then ignored.
     */
    private static Dialog createAlertDialog(final com.ss.android.c.a.e.a_2 info) {
        if (info == null) {
            return null;
        }
        if (info.i != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(info.a).create();
            alertDialog.setView(info.i);
            alertDialog.setCancelable(false);
            alertDialog.show();
            return alertDialog;
        }
        String dialogDefault;
        // API 21 and newer use one style name and older releases the other; ResourceHelper
        // resolves the chosen name to a style id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogDefault = "Theme.Dialog.TTDownload";
        } else {
            dialogDefault = "Theme.Dialog.TTDownloadOld";
        }
        int defaultDialogTheme = ResourceHelper.getInstance().getIdentifier("style", dialogDefault);
        AlertDialog.Builder builder = new AlertDialog.Builder(info.a, defaultDialogTheme)
                .setTitle(info.b)
                .setMessage(info.c)
                .setPositiveButton(info.d, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // info.h is optional; its a(), b() and c() are called for the positive
                        // button, the negative button and cancel respectively.
                        if (info.h != null) {
                            info.h.a(dialogInterface);
                        }
                    }
                })
                .setNegativeButton(info.e, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (info.h != null) {
                            info.h.b(dialogInterface);
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (info.h != null) {
                            info.h.c(dialogInterface);
                        }
                    }
                });
        // The icon is set only when info.g is present; otherwise the theme's default applies.
        if (info.g != null) {
            builder.setIcon(info.g);
        }
        // setCanceledOnTouchOutside is applied to the shown dialog, because AlertDialog.Builder
        // offers no such setter.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(info.f);
        return dialog;
    }

    /**
     * Fixed settings handed to the library. download_notification_config is stored as JSON text,
     * not as a nested object, so a reader must parse it again. If a put throws, the keys added
     * before it are still returned.
     */
    private JSONObject buildDownloadConfig() {
        JSONObject params = new JSONObject();
        try {
            params.put("download_notification_config", "{\"min_resume_failed_interval_time\":10000,\"min_resume_uninstall_interval_time\":10000," +
                    "\"max_resume_failed_notification_show_count\":3,\"max_resume_uninstall_notification_show_count\":3}");
            params.put("hook", 1);
            params.put("check_hijack", 1);
            params.put("need_backup", 1);
            params.put("is_enable_start_install_again", 0);
            params.put("next_install_min_interval", 10000);
        } catch (JSONException e) {
            DebugLog.logError("LightGameLog", "JSONException:" + e.getMessage());
        }

        return params;
    }
}
