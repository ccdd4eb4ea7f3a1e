/*
 * Stand-in for the AppLog SDK (com.bytedance.applog), which is not served. init makes the device id from the device
 * (its ANDROID_ID, or its build fingerprint where that is unset) and the install id from the device id and the app's
 * install time, then tells its observers on the main thread; an observer added later is told when it is added.
 * Events and header fields are handed on to the SDK's own event log (DeviceIdentity, which keeps events in its
 * database); the packets that log sends back through upload end here, written to the log where AppLog's server
 * would take them. No OAID is to be had here: an OAID observer hears an empty one.
 */
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.sdk.common.applog.DeviceIdentity;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class AppLog {
    private static final List<IDataObserver> observers = new CopyOnWriteArrayList<>();
    private static Context context;
    private static volatile String aid = "";
    private static volatile String did = "";
    private static volatile String iid = "";

    private AppLog() {
    }

    public static synchronized void init(Context context, String aid) {
        if (!TextUtils.isEmpty(did)) {
            return;
        }
        AppLog.context = context.getApplicationContext();
        AppLog.aid = aid;
        String source = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(source)) {
            source = Build.FINGERPRINT;
        }
        long installTime = 0;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        did = idOf(source);
        iid = idOf(did + ":" + installTime);
        for (IDataObserver observer : observers) {
            tellIds(observer);
        }
    }

    // AppLog's ids are positive decimal numbers.
    private static String idOf(String source) {
        return String.valueOf(UUID.nameUUIDFromBytes(source.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }

    private static void tellIds(final IDataObserver observer) {
        final String loadedDid = did;
        final String loadedIid = iid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                observer.onIdLoaded(loadedDid, loadedIid, "");
            }
        });
    }

    public static String getDid() {
        return did;
    }

    public static String getIid() {
        return iid;
    }

    public static String getAid() {
        return aid;
    }

    public static void addDataObserver(IDataObserver observer) {
        observers.add(observer);
        if (!TextUtils.isEmpty(did)) {
            tellIds(observer);
        }
    }

    public static void removeDataObserver(IDataObserver observer) {
        observers.remove(observer);
    }

    public static void setOaidObserver(IOaidObserver observer) {
        observer.onOaidLoaded(new IOaidObserver.Oaid(null));
    }

    public static void onEventV3(String event, JSONObject params) {
        DeviceIdentity.onEvent(event, null, params);
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        DeviceIdentity identity = context == null ? null : DeviceIdentity.getInstance(context);
        if (identity != null) {
            identity.addHeaderInfo(header);
        }
    }

    public static void upload(JSONObject packet) {
        Log.i("AppLog", "upload " + packet);
    }

    public static void onResume(Activity activity) {
        // Sessions are not reported by this stand-in.
    }
}
