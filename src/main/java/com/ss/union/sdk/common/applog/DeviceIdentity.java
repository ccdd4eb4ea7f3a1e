/*
 * Collects analytics events for the SDK on top of AppLogManager. One lazily created instance is
 * built from the application context under a shared lock. It adds SDK-specific fields to every
 * upload header and stores events in CrossPromotionStore's shared instance. The static setters
 * should run before headers are filled, since fillHeader reads their values. The static event
 * methods send an event to the instance once it has a device id, and otherwise queue it as
 * pending.
 */
package com.ss.union.sdk.common.applog;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ss.union.gamecommon.applog.AppLogManager;
import com.ss.union.gamecommon.applog.LogDatabase;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.sdk.common.data.CrossPromotionStore;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide analytics logger built lazily by getInstance; events sent before it exists or
 * before it has a device id are queued as pending rather than dropped.
 */
public class DeviceIdentity extends AppLogManager {
    private volatile static DeviceIdentity instance;
    private static String onlineAppId;
    private static String localAppId;
    private static String channel;
    /**
     * Keys this class returns from getFilterKeys for the base class; the header fields written in
     * fillHeader, such as local_app_id, channel and online_appid, are among them.
     */
    public static final String[] paramKeys = new String[]{"local_app_id", "udid", "openudid", "sdk_type", "sdk_version", "sdk_version_name", "package", "channel", "display_name", "app_version", "version_code", "timezone", "access", "os", "os_version", "os_api", "device_brand", "device_model", "language", "resolution", "display_density", "density_dpi", "mc", "carrier", "clientudid", "install_id", "bd_did", "sig_hash", "aid", "rom", "access_token", "build_serial", "ad_sdk_version", "applog_version", "dy_version", "tt_version", "online_appid", "open_id", "is_adult", "account_type", "ab_version", "oaid"};
    /**
     * Guards creation of the single instance; stopped is read under the same lock, so no new
     * instance is made once it is set.
     */
    private static final Object lock = new Object();

    public static void setLocalAppId(String localAppId) {
        DeviceIdentity.localAppId = localAppId;
    }

    public static void setChannel(String channel) {
        DeviceIdentity.channel = channel;
    }

    public static void setOnlineAppId(String onlineAppId) {
        DeviceIdentity.onlineAppId = onlineAppId;
    }


    public static String getDeviceId() {
        return AppLog.getDid();
    }

    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Returns null while stopped is true; otherwise returns the one shared instance, creating it
     * on the first call from the application context so that no Activity is kept alive for the
     * life of the process. Every call also starts the reaper again if it is not running.
     */
    public static DeviceIdentity getInstance(Context context) {
        synchronized (lock) {
            if (stopped) {
                return null;
            }
            if (instance == null) {
                instance = new DeviceIdentity(context.getApplicationContext());
            }
        }
        instance.ensureReaper();
        if (Logger.isDebug()) {
            Logger.debug("Process", " LGAppLog = " + instance.toString() + " pid = " + android.os.Process.myPid());
        }
        return instance;
    }

    private DeviceIdentity(Context context) {
        super(context);
    }

    private void ensureReaper() {
        startReaper();
    }

    /**
     * Being synchronized means concurrent getInstance calls start at most one ActionReaper. An old
     * reaper left from a stopped run is halted before its replacement starts, and running is set
     * last so later calls do nothing.
     */
    private synchronized void startReaper() {
        if (!running) {
            if (reaper != null) {
                reaper.stopReaper();
            }
            reaper = new ActionReaper();
            reaper.start();
            running = true;
        }
    }

    @Override
    protected boolean fillHeader(JSONObject header, Context context) {
        try {
            header.put("local_app_id", localAppId);
            header.put("sdk_type", "lg_sdk");
            header.put("sdk_version", 1681);
            header.put("sdk_version_name", "1.6.8.1");
            header.put("channel", channel);
            header.put("ad_sdk_version", TTAdSdk.getAdManager().getSDKVersion());
            header.put("tt_version", "0.0.1.2");
            header.put("applog_version", "5.3.0");
            header.put("dy_version", "0.0.1.3");
            header.put("online_appid", onlineAppId);
        } catch (Exception e) {
            Logger.warn("LGAppLog", "init exception: " + e);
            return false;
        }
        return super.fillHeader(header, context);
    }

    @Override
    protected String[] getFilterKeys() {
        return paramKeys;
    }

    @Override
    protected LogDatabase createEventStore(Context context) {
        return CrossPromotionStore.getInstance(context);
    }

    /**
     * Drops the event when tag or key is empty. Events seen before getInstance has run, or before
     * the instance has a device id, are queued with addPendingEvent; otherwise they are logged
     * directly. Both paths pass 0 for the extra value and false for the flag.
     */
    private static void onEventInternal(String tag, String key, String label, long value, JSONObject paramsJson) {
        if (!StringUtils.isEmpty(tag) && !StringUtils.isEmpty(key)) {
            // Reads the volatile field once, so the null check and the later calls see the same
            // object.
            DeviceIdentity impl = instance;
            if (impl == null) {
                addPendingEvent(tag, key, label, value, 0L, false, paramsJson);
                Logger.warn("LGAppLog", "null context when onEvent");
            } else {
                if (!impl.hasDid()) {
                    addPendingEvent(tag, key, label, value, 0L, false, paramsJson);
                } else {
                    impl.logEvent(tag, key, label, value, 0L, false, paramsJson);
                }

            }
        }
    }

    /**
     * Same as onEventWithValue with a value of 0.
     */
    public static void onEvent(String key, String label, JSONObject params) {
        onEventInternal("umeng", key, label, 0L, params);
    }

    public static void onEventWithValue(String key, String label, long value, JSONObject params) {
        onEventInternal("umeng", key, label, value, params);
    }

    /**
     * Ignored until getInstance has created the instance; unlike onEvent, nothing is queued.
     */
    public static void uploadArray(JSONArray params) {
        DeviceIdentity impl = instance;
        if (impl != null) {
            impl.logDebugEvent(params);
        }
    }

    @Override
    public void addHeaderInfo(Map<String, Object> map) {
        super.addHeaderInfo(map);
    }
}
