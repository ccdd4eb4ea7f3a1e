/*
 * Collects analytics events and hands them to a background uploader through a chain of threads. A
 * public call such as logEvent builds an Event and posts it to the msg_dispatcher handler thread.
 * handleMessage moves it into taskQueue, and the ActionReaper thread takes it from there and
 * routes it in dispatchTask. Non-ad events are stored through createEventStore, and events cleared
 * to send go into eventQueue, which the LogReaper reads. ActionReaper first runs setupLogReaper,
 * which builds the shared header and sets initOk; until then new events are dropped. Device ids
 * reported by the AppLog observer callbacks are added to that header later, and events held by
 * addPendingEvent are replayed only once both the setup and the ids are in place.
 */
package com.ss.union.gamecommon.applog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.IDataObserver;
import com.bytedance.applog.IOaidObserver;
import com.bytedance.sdk.openadsdk.TTGameAdapter;
import com.ss.union.gamecommon.reflect.ReflectionInvoker;
import com.ss.union.gamecommon.util.DeviceUtils;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.Md5Utils;
import com.ss.union.gamecommon.util.PackageUtils;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.SwitchConfig;
import com.ss.union.sdk.debug.DebugLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppLogManager implements Handler.Callback, IDataObserver {
    private static final String TAG = "LGAppLog";
    /**
     * 任务队列
     */
    private final BlockingQueue<LogTask> taskQueue = new LinkedBlockingQueue<>();
    /**
     * The same queue is given to each LogReaper that setupLogReaper builds; handleEvent and
     * handleDebugEvent are the producers.
     */
    private final BlockingQueue<AppEventModel.LogItem> eventQueue = new LinkedBlockingQueue<>();
    private final AtomicBoolean started;
    /**
     * Built by fillHeader, prepareUdid, putSignatureHash and loadMacAddr, with ids added later by
     * storeIds. setupLogReaper gives the LogReaper a filtered copy, so later changes reach the
     * reaper only through updateIds and addHeaderInfo.
     */
    private final JSONObject header;
    protected ActionReaper reaper;
    protected final Context appContext;
    public String openUdid = "";
    private String did = "";
    private String oaid = "";
    private DeviceUtils.NetworkState networkInfo = null;
    private Handler handler;
    protected volatile boolean running = false;
    /**
     * Static, so it applies to every instance; when it is true, dispatchTask drops every task it
     * takes.
     */
    protected static volatile boolean stopped = false;
    /**
     * Written by setupLogReaper on the ActionReaper thread and read on caller threads by
     * logEventWithTime, which is why it is volatile.
     */
    private volatile boolean initOk = false;
    private LogReaper logReaper;
    private String macAddr = null;
    /**
     * Number of delayed re-posts of message 2 still allowed while no OAID has arrived.
     */
    private int oaidRetries = 3;
    private int versionCode = 1;
    /**
     * Static cache of the last user agent written to preferences, so that saveUserAgent can skip
     * writing the same value again.
     */
    private static String lastUserAgent = null;
    /**
     * Held weakly, so a listener that nothing else references stops getting callbacks.
     */
    private static WeakReference<DidListener> listenerRef = null;
    /**
     * handleEvent reads this: 0x02 sends on any network, 0x00 sends only on Wi-Fi, and any other
     * value only stores the event.
     */
    private int sendStrategy = 0x00;//发送事件时的网络策略

    /**
     * A snapshot of the addPendingEvent arguments plus the time of capture, replayed later through
     * logEventWithTime.
     */
    private static class PendingEvent {
        String category;
        String tag;
        String label;
        long value;
        long extValue;
        boolean isAd;
        JSONObject extra;
        long timestamp;
    }

    /**
     * Static and shared by all instances; it is touched only inside the static synchronized
     * addPendingEvent and flushPendingEvents, so it is guarded by the class lock.
     */
    private static List<PendingEvent> pendingEvents = new ArrayList<>();

    /**
     * Does nothing unless both the did read from AppLog and the iid are non-empty. The did is read
     * from AppLog and not taken from the deviceId argument.
     */
    @Override
    public void onIdLoaded(String deviceId, String iid, String ssid) {
        Logger.log(TAG, "onIdLoaded did:" + deviceId +
                " iid:" + iid + " ssid:" + ssid, null);
        Logger.debug(TAG, "axx:onIdLoaded：DID " + AppLog.getDid());
        if (TextUtils.isEmpty(AppLog.getDid())) {
            return;
        }

        if (TextUtils.isEmpty(iid)) {
            return;
        }
        did = AppLog.getDid();
        onIdsReady(AppLog.getDid(), iid);
    }

    /**
     * Unlike onIdLoaded, this does no emptiness check: whatever did AppLog holds and newIid go
     * straight into the header.
     */
    @Override
    public void onRemoteIdGet(boolean b, String oldDid, String did, String oldIid, String newIid, String oldSsid, String ssid) {
        Logger.log(TAG, "changed :" + b + " onIdChanged did:" + oldDid + " newDid:" + did + " iid:" + oldIid +
                " newIid:" + newIid + " ssid:" + oldSsid + " newSsid:" + ssid, null);
        Logger.debug(TAG, "axx:onRemoteIdGet：DID " + AppLog.getDid());
        this.did = AppLog.getDid();
        onIdsReady(this.did, newIid);
    }

    /**
     * This and the next two observer callbacks only log.
     */
    @Override
    public void onRemoteConfigGet(boolean b, JSONObject jsonObject) {
        Logger.debug(TAG, "onRemoteConfigGet()");
    }

    @Override
    public void onRemoteAbConfigGet(boolean b, JSONObject jsonObject) {
        Logger.debug(TAG, "onRemoteAbConfigGet()");
    }

    @Override
    public void onAbVidsChange(String vids, String extraVids) {
        Logger.debug(TAG, "onAbVidsChange  " + vids + "[]" + extraVids);
    }

    /**
     * 同步信息到Ads
     */
    private void syncDid(String did) {
        /**
         * 优先访问AdSdk中的setDid接口，调用失败时尝试利用反射访问该接口
         */
        try {
            // Both callers assign this.did before calling, so the field used here and the argument
            // used by the fallback hold the same value.
            TTGameAdapter.setDid(this.did);
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only when the direct call throws an Exception; it invokes the same static
            // method by name through reflection.
            ReflectionInvoker reflectTool = ReflectionInvoker.forClass("com.bytedance.sdk.openadsdk.TTGameAdapter");
            reflectTool.invoke("setDid", new Object[]{did});
        }
    }

    /**
     * The order is: push the did to the ad adapter, then the header, the reaper and the
     * pending-event replay, then the listener.
     */
    private void onIdsReady(String did, String iid) {
        syncDid(did);
        storeIds(did, iid);
        notifyListener(did);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // What 1 carries a LogTask from enqueueTask. Moving it onto the unbounded taskQueue here
        // keeps callers of enqueueTask from blocking while the reaper is busy.
        if (msg.what == 1) {
            try {
                LogTask task = (LogTask) msg.obj;
                taskQueue.put(task);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return true;
        } else if (msg.what == 2) {
            AppLog.setOaidObserver(new IOaidObserver() {
                @Override
                public void onOaidLoaded(Oaid oaid) {
                    // May run on a thread other than the handler's. The stored value is what the
                    // next pass checks at the emptiness test, and it is also forwarded to the
                    // current LogReaper if one exists.
                    AppLogManager.this.oaid = oaid.id;
                    if (logReaper != null) {
                        logReaper.setOaid(AppLogManager.this.oaid);
                    }

                    //只有拿到oaid后才去除消息，否则一直重发
                    handler.removeMessages(2);
                }
            });

            if (TextUtils.isEmpty(oaid) && oaidRetries > 0) {
                --oaidRetries;

                handler.sendEmptyMessageDelayed(2, 500);
            } else {
                //重试次数用完后也去除消息，避免一直重发
                handler.removeMessages(2);
            }

            return true;
        }
        // Any other what value is consumed without action.
        return true;
    }

    /**
     * The consumer thread for taskQueue. Started with start(), it runs setupLogReaper on its own
     * thread before it takes any task.
     */
    public class ActionReaper extends Thread {
        private volatile boolean stopRequested = false;

        public ActionReaper() {
            super("ActionReaper");
        }

        boolean initLogReaper() {
            return setupLogReaper();
        }

        /**
         * The flag is set before the interrupt, so the catch in run sees it and leaves the loop;
         * an interrupt without the flag is swallowed and the loop keeps waiting.
         */
        public void stopReaper() {
            this.stopRequested = true;
            interrupt();
        }

        public void run() {
            // If setup fails the thread ends here; initOk stays false, so logEventWithTime keeps
            // dropping new events.
            if (!initLogReaper()) {
                return;
            }
            // Replays the events that waited while the header was being built.
            flushPendingEvents(AppLogManager.this);

            while (true) {
                try {
                    // Blocks until handleMessage delivers a task.
                    LogTask task = taskQueue.take();
                    dispatchTask(task);
                } catch (InterruptedException e) {
                    if (this.stopRequested) {
                        break;
                    }
                }

            }
        }
    }

    /**
     * Protected: a subclass is expected to supply createEventStore and getFilterKeys. The observer
     * is registered first, then a dedicated HandlerThread is started whose looper runs
     * handleMessage on this instance.
     */
    protected AppLogManager(Context context) {
        this.started = new AtomicBoolean();
        this.appContext = context;
        this.header = new JSONObject();

        AppLog.addDataObserver(this);

        //开线程，初始化handler
        HandlerThread handlerThread = new HandlerThread("msg_dispatcher");
        handlerThread.start();

        handler = new Handler(handlerThread.getLooper(), AppLogManager.this);

        if (TextUtils.isEmpty(oaid)) {
            // Starts the OAID poll handled under what 2 in handleMessage.
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * Runs on the ActionReaper thread through a UA_UPDATE task. Because loadMacAddr seeds
     * lastUserAgent from preferences, a restart that sees the same user agent does not write it
     * again; apply persists it asynchronously.
     */
    private void saveUserAgent(String userAgent) {
        if (StringUtils.isEmpty(userAgent)) {
            return;
        }
        if (userAgent.equals(lastUserAgent)) {
            return;
        }
        lastUserAgent = userAgent;
        SharedPreferences prefs
                = this.appContext.getSharedPreferences("game_applog_stats",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user_agent", userAgent);
        editor.apply();
    }

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    static String formatTime(long timeMillis) {
        return dateFormat.format(new Date(timeMillis));
    }

    private void storeIds(String did, String iid) {
        try {
            // hasDid looks for bd_did, so this put is what lets flushPendingEvents go ahead; an
            // exception here skips both the reaper update and the replay.
            this.header.put("install_id", iid);
            this.header.put("bd_did", did);
            if (this.logReaper != null) {
                this.logReaper.updateIds(did, iid);
            }
            // Pending events are replayed only after the ids are in the header, so they carry
            // install_id and bd_did. Replay also needs initOk; until then the events stay pending
            // and the reaper replays them once its setup is done.
            flushPendingEvents(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when bd_did holds a non-empty string; optString returns the null fallback when the key
     * is absent.
     */
    protected boolean hasDid() {
        try {
            return this.header != null && !StringUtils.isEmpty(this.header.optString("bd_did", null));
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Only entries with a non-empty key and a non-null value are copied into the local header. The
     * reaper gets the whole map as given. Entries added before setupLogReaper still reach the
     * reaper, through the filtered copy made at setup.
     */
    protected void addHeaderInfo(Map<String, Object> headerInfo) {
        try {
            if (headerInfo != null && !headerInfo.isEmpty()) {
                for (Map.Entry<String, Object> entry : headerInfo.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        this.header.put(key, value);
                    }
                }
            }

        } catch (Exception e) {
            Logger.debug(TAG, "addHeaderInfo()" + Log.getStackTraceString(e));
        }
        Logger.debug(TAG, "addHeaderInfo:" + this.logReaper);
        if (this.logReaper != null) {
            this.logReaper.addHeaderInfo(headerInfo);
        }
    }

    /**
     * Reconciles the MAC found by fillHeader with the stored one. With nothing stored and a fresh
     * value, it saves the fresh value. With a stored value and no fresh one, it reuses the stored
     * value and puts it into the header as mc. When both exist and differ, the fresh value
     * replaces the stored one. Any exception is swallowed.
     */
    private void loadMacAddr() {
        boolean save = false;
        try {
            SharedPreferences prefs = appContext.getSharedPreferences("game_applog_stats", Context.MODE_PRIVATE);
            String storedMac = prefs.getString("mac_addr", null);
            if (StringUtils.isEmpty(storedMac)) {
                if (!StringUtils.isEmpty(macAddr)) {
                    save = true;
                }
            } else {
                if (StringUtils.isEmpty(macAddr)) {
                    macAddr = storedMac;
                    header.put("mc", macAddr);
                } else {
                    if (!storedMac.equals(macAddr)) {
                        save = true;
                    }
                }
            }

            if (save) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("mac_addr", macAddr);
                editor.apply();
            }

            // Seeds the static cache only once per process, and only from a non-empty stored
            // value.
            String storedUserAgent = prefs.getString("user_agent", null);
            if (!StringUtils.isEmpty(storedUserAgent) && lastUserAgent == null) {
                lastUserAgent = storedUserAgent;

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns false only when package info cannot be read or one of the five required fields is
     * empty. The later optional blocks swallow their own exceptions, so the method can still
     * return true with fields missing from the header.
     */
    protected boolean fillHeader(JSONObject header, Context context) {
        String[] fields = new String[]{"package", "app_version", "os", "os_version",
                "local_app_id"};
        Map<String, String> infos = new HashMap<>(fields.length);
        // Note the inverted result: true means the lookup failed.
        boolean exceptionOccurred = collectPackageInfo(header, context, infos);
        if (exceptionOccurred) {
            return false;
        }

        try {
            for (String fieldName : fields) {
                String fieldValue = infos.get(fieldName);
                if (StringUtils.isEmpty(fieldValue)) {
                    Logger.error(TAG, "init fail empty field: " + fieldName);
                    return false;
                }
                header.put(fieldName, fieldValue);
            }

            header.put("version_code", this.versionCode);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
        } catch (Exception ignored) {
        }

        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            String density;
            // Densities other than low, high and extra-high fall back to mdpi; for example 480 dpi
            // is reported as mdpi, though its number is still put under density_dpi.
            switch (dm.densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    density = "ldpi";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    density = "hdpi";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    density = "xhdpi";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                default:
                    density = "mdpi";
            }

            header.put("display_density", density);
            header.put("density_dpi", dm.densityDpi);
            // Height comes first, so a portrait 1080 by 1920 screen is written as 1920x1080.
            header.put("resolution", "" + dm.heightPixels + 'x' + dm.widthPixels);
            header.put("device_brand", Build.BRAND.toLowerCase());
            header.put("build_serial", Build.SERIAL);
        } catch (Exception ignored) {
        }

        try {
            String language = context.getResources().getConfiguration().locale.getLanguage();
            if (!StringUtils.isEmpty(language)) {
                header.put("language", language);
            }

            String macAddr = DeviceUtils.getMacAddress(context);
            if (!StringUtils.isEmpty(macAddr)) {
                header.put("mc", macAddr);
                this.macAddr = macAddr;
            }

            // The raw offset is in milliseconds and integer division truncates toward zero: +5:30
            // gives 19800000 / 3600000 = 5, and -3:30 gives -3. The result is then clamped to the
            // range -12 to 12, so +13 and +14 become 12.
            int rawOffset = TimeZone.getDefault().getRawOffset() / 3600000;
            if (rawOffset < -12) {
                rawOffset = -12;
            }

            int maxOffset = 12;
            if (rawOffset > maxOffset) {
                rawOffset = maxOffset;
            }

            header.put("timezone", rawOffset);
            String access = DeviceUtils.getNetworkTypeName(context);
            if (access != null) {
                header.put("access", access);
            }
        } catch (Exception ignored) {
        }

        return true;
    }

    /**
     * Fills infos for fillHeader and also writes version_code and display_name straight into the
     * header. local_app_id is read from the header, and optString gives an empty string when it is
     * absent, which makes fillHeader fail. So that key must be added through addHeaderInfo before
     * setupLogReaper runs.
     */
    private boolean collectPackageInfo(JSONObject header, Context context, Map<String, String> infos) {
        try {
            String packageName = context.getPackageName();
            infos.put("package", packageName);
            infos.put("os", "Android");
            infos.put("os_version", Build.VERSION.RELEASE);
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String versionName = info.versionName;
            this.versionCode = info.versionCode;
            infos.put("local_app_id", header.optString("local_app_id"));

            infos.put("app_version", versionName);
            header.put("version_code", this.versionCode);
            if (info.applicationInfo != null) {
                int labelRes = info.applicationInfo.labelRes;
                if (labelRes > 0) {
                    header.put("display_name", context.getString(labelRes));
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "init exception: " + e);
            return true;
        }
        return false;
    }

    /**
     * Hashes only the first signing certificate with MD5. A missing package info, an empty array
     * or a null first entry leaves sig_hash unset.
     */
    private void putSignatureHash() {
        try {
            PackageInfo packageInfo = this.appContext.getPackageManager().getPackageInfo(this.appContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                return;
            }
            if (packageInfo.signatures != null && packageInfo.signatures.length >= 1) {
                Signature signature = packageInfo.signatures[0];
                if (signature == null) {
                    return;
                }

                String sigHash = Md5Utils.md5(signature.toByteArray());
                if (sigHash != null) {
                    this.header.put("sig_hash", sigHash);
                }

            }
        } catch (Exception e) {
            Logger.error(TAG, "failed to get package sianature: " + e);
        }
    }

    /**
     * Each identifier goes into the header only when it is non-empty. If the telephony lookup
     * throws, for example a SecurityException without the phone-state permission, udid and carrier
     * are simply left out.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private void prepareUdid() {
        String deviceId = null;
        String carrier = null;
        try {
            TelephonyManager tm = (TelephonyManager) this.appContext.getSystemService(Context.TELEPHONY_SERVICE);
            assert tm != null;
            deviceId = tm.getDeviceId();
            carrier = tm.getNetworkOperatorName();
        } catch (Exception e) {
            Logger.error(TAG, "failed to get IMEI : " + Log.getStackTraceString(e));
        }

        // The rom value is the incremental build string, prefixed with MIUI- when PackageUtils
        // reports MIUI.
        StringBuilder rom = new StringBuilder();
        try {
            if (PackageUtils.isMiui()) {
                rom.append("MIUI-");
            }
            rom.append(Build.VERSION.INCREMENTAL);
        } catch (Throwable ignored) {
        }

        String openUdid = getOpenUdid(this.appContext);
        String clientUdid = getClientUdid(this.appContext);

        try {
            if (!StringUtils.isEmpty(deviceId)) {
                this.header.put("udid", deviceId);
            }

            if (!StringUtils.isEmpty(carrier)) {
                this.header.put("carrier", carrier);
            }

            if (!StringUtils.isEmpty(clientUdid)) {
                this.header.put("clientudid", clientUdid);
            }

            if (!StringUtils.isEmpty(openUdid)) {
                this.openUdid = openUdid;
                this.header.put("openudid", openUdid);
            }

            if (!StringUtils.isEmpty(Build.BRAND)) {
                this.header.put("brand", Build.BRAND);
            }

            if (rom.length() > 0) {
                String romStr = rom.toString();
                this.header.put("rom", romStr);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "prepareUDID exception: " + e);
        }

    }

    /**
     * -----  Udid  -----
     */
    @SuppressLint("TrulyRandom")
    private static synchronized String getOpenUdid(Context ctx) {
        // Prefers the platform android_id. When isBadAndroidId rejects it, the value comes from
        // preferences, and if that is not valid a new one is generated, reconciled with the shared
        // file, and saved. The method is static synchronized so that two callers in one process
        // cannot generate two different ids.
        String openUdid = null;

        try {
            openUdid = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
        } catch (Exception e) {
            Logger.error(TAG, "exception when getting ANDROID_ID: " + e);
        }

        try {
            if (isBadAndroidId(openUdid)) {
                SharedPreferences sp = ctx.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
                String storedOpenUdid = sp.getString("openudid", null);
                if (!isValidUdid(storedOpenUdid)) {
                    SecureRandom sRng = new SecureRandom();
                    // 64 random bits printed in hex give at most 16 digits, and fewer when the
                    // leading bits are zero.
                    storedOpenUdid = (new BigInteger(64, sRng)).toString(16);
                    // A negative BigInteger would print with a leading '-'; stripping it
                    // keeps the id to hex digits. BigInteger(64, rng) is never negative, so this
                    // is defensive.
                    if (storedOpenUdid.charAt(0) == '-') {
                        storedOpenUdid = storedOpenUdid.substring(1);
                    }

                    // Left-pads with F so the id reaches the 13 characters that isValidUdid needs;
                    // for example a 12-digit value abc123456789 becomes Fabc123456789.
                    int pad = 13 - storedOpenUdid.length();
                    if (pad > 0) {
                        StringBuilder sb = new StringBuilder();

                        while (pad > 0) {
                            sb.append('F');
                            --pad;
                        }

                        sb.append(storedOpenUdid);
                        storedOpenUdid = sb.toString();
                    }

                    String path = "game_openudid.dat";
                    // A valid id already in the shared file wins over the one just generated, so
                    // every reader of that file ends up with the same id.
                    String storedOpenUdidInFile = readOrWriteUdidFile(path, storedOpenUdid);
                    if (isValidUdid(storedOpenUdidInFile)) {
                        storedOpenUdid = storedOpenUdidInFile;
                    }

                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("openudid", storedOpenUdid);
                    edit.apply();
                }

                openUdid = storedOpenUdid;
            }
        } catch (Exception e) {
            Logger.error(TAG, "exception when making openudid: " + e);
        }
        return openUdid;
    }

    /**
     * Rejects null, one specific fixed value, and anything shorter than 13 characters.
     */
    private static boolean isBadAndroidId(String potentiallyBad) {
        return potentiallyBad == null
                || potentiallyBad.equals("9774d56d682e549c")
                || potentiallyBad.length() < 13;
    }

    /**
     * Same pattern as getOpenUdid but seeded with a random UUID; its 36 characters of hex and
     * hyphens pass isValidUdid. An exception gives an empty string, and prepareUdid then leaves
     * clientudid out.
     */
    private static synchronized String getClientUdid(Context ctx) {
        try {
            SharedPreferences prefs = ctx.getSharedPreferences("game_snssdk_openudid", Context.MODE_PRIVATE);
            String cuid = prefs.getString("clientudid", null);
            if (!isValidUdid(cuid)) {
                UUID uuid = UUID.randomUUID();
                cuid = uuid.toString();

                String fileName = "game_clientudid.dat";
                String cuidInFile = readOrWriteUdidFile(fileName, cuid);
                if (isValidUdid(cuidInFile)) {
                    cuid = cuidInFile;
                }

                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("clientudid", cuid);
                edit.apply();
            }

            return cuid;
        } catch (Exception e) {
            Logger.error(TAG, "exception when making client_udid: " + e);
            return "";
        }
    }

    /**
     * 验证UDID是否有效
     */
    private static boolean isValidUdid(String id) {
        if (id == null) {
            return false;
        } else {
            int len = id.length();
            if (len >= 13 && len <= 128) {
                for (int i = 0; i < len; ++i) {
                    char c = id.charAt(i);
                    if (c < '0' || c > '9') {
                        if (c < 'a' || c > 'f') {
                            if (c < 'A' || c > 'F') {
                                //如果字符不是0-9，a-f,A-F，则判断是不是横杠
                                if (c != '-') {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns the id held in the shared external file if one is valid; otherwise it writes
     * storedUdid there and returns it. If storage is not mounted, the directory cannot be made, or
     * any I/O fails, storedUdid is returned unchanged.
     */
    private static String readOrWriteUdidFile(String path, String storedUdid) {
        String state = Environment.getExternalStorageState();
        if (!"mounted".equals(state)) {
            return storedUdid;
        }
        String dirPath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.snssdk.api/cache";
        path = dirPath + "/" + path;

        FileLock lock = null;
        RandomAccessFile fileOut = null;

        try {
            File dir = new File(dirPath);
            if (dir.exists() || dir.mkdirs()) {
                File udidFile = new File(path);
                // The rwd mode makes content writes reach storage synchronously.
                fileOut = new RandomAccessFile(udidFile, "rwd");
                // The exclusive lock covers both the read and the write, so two processes cannot
                // both find the file empty and write different ids.
                lock = fileOut.getChannel().lock();
                if (udidFile.isFile()) {
                    byte[] udidBytesInFile = new byte[129];
                    // Reads up to 129 bytes: a full 129-byte read means the content is longer than
                    // any valid id, so it is rejected and overwritten.
                    int length = fileOut.read(udidBytesInFile, 0, 129);
                    if (length > 0 && length < 129) {
                        String udidInFile = new String(udidBytesInFile, 0, length, "UTF-8");
                        if (isValidUdid(udidInFile)) {
                            return udidInFile;
                        }
                    }
                }

                byte[] bytes = storedUdid.getBytes("UTF-8");
                // Truncates first so that a shorter new id does not leave old bytes after it.
                fileOut.setLength(0L);
                fileOut.write(bytes);
                return storedUdid;
            }
        } catch (Exception e) {
            Logger.debug(TAG, "load openudid exception " + e);
            return storedUdid;
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (Exception ignored) {
                }
            }

            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (Exception ignored) {
                }
            }

        }

        return storedUdid;
    }

    /**
     * If the listener has been collected, nothing is called.
     */
    private void notifyListener(String did) {
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onDidChanged(did);
        }
    }

    /**
     * A null argument is ignored, so an earlier listener cannot be cleared this way.
     */
    public static void setListener(DidListener listener) {
        if (listener != null)
            listenerRef = new WeakReference<>(listener);
    }

    /**
     * eventQueue is unbounded, so put does not wait in practice; the catch only logs.
     */
    private void enqueueItem(AppEventModel.LogItem item) {
        if (item == null) {
            return;
        }
        try {
            eventQueue.put(item);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the event with the current time; pending events keep their capture time through
     * logEventWithTime instead.
     */
    public void logEvent(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extJson) {
        logEventWithTime(category, tag, label, value, extValue, isAd, extJson, System.currentTimeMillis());
    }

    public void logEventWithTime(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extJson, long eventTime) {
        // Events logged before setupLogReaper succeeds are discarded, not queued; callers needing
        // early events must use addPendingEvent, which is flushed once ids arrive and setup is
        // done.
        if (!initOk) {
            return;
        }
        AppEventModel.Event event = new AppEventModel.Event();
        event.category = category;
        event.tag = tag;
        event.label = label;
        event.value = value;
        event.extValue = extValue;

        // When the caller passes a JSON object, the nt key is added to that same object before it
        // is turned into a string.
        fillEventNetwork(extJson, event);
        event.timestamp = eventTime;
        event.isAd = isAd;
        // Routed through the handler and then taskQueue, so the database and network work happens
        // on the ActionReaper thread.
        LogTask task = new LogTask(TaskType.EVENT);
        task.payload = event;
        enqueueTask(task);
        if (Logger.isDebug()) {
            Log.d(TAG, Thread.currentThread().getName() + "event in queue tag =" + event.tag + " category =" + category);
        }
    }

    /**
     * Has no initOk check of its own; dispatchTask drops the task if setup is still not done when
     * the task is taken.
     */
    public void logDebugEvent(JSONArray jsonArray) {
        AppEventModel.DebugEventRecord event = new AppEventModel.DebugEventRecord();
        event.data = jsonArray;
        event.timestamp = System.currentTimeMillis();
        LogTask task = new LogTask(TaskType.DEBUG_EVENT);
        task.payload = event;
        enqueueTask(task);
        if (Logger.isDebug()) {
            Log.d(TAG, Thread.currentThread().getName() + "debug event in queue json =" + event.data);
        }
    }

    /**
     * Network state is cached in networkInfo and written under nt. If there is no state and the
     * caller passed null, extJson stays unset.
     */
    private void fillEventNetwork(JSONObject customParamsJson, AppEventModel.Event event) {
        long gameInitTimestamp = System.currentTimeMillis();
        if (this.networkInfo == null || gameInitTimestamp - -1L > 3000L) {
            this.networkInfo = DeviceUtils.getNetworkState(this.appContext);
        }

        DeviceUtils.NetworkState networkState = this.networkInfo;
        if (networkState != null) {
            if (customParamsJson == null) {
                customParamsJson = new JSONObject();
            }

            try {
                customParamsJson.put("nt", networkState.getValue());

            } catch (Exception ignored) {
            }
        }

        if (customParamsJson != null) {
            event.extJson = customParamsJson.toString();
        }
    }

    /**
     * Posts what 1 to the handler thread, which hands the task on to taskQueue.
     */
    protected void enqueueTask(LogTask task) {
        if (task == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(1, task));
    }

    /**
     * initOk and stopped are checked when a task is taken, not when it is queued, so a task queued
     * before stopped was set is still dropped. SAVE_ANR_TAG, SAVE_DNS_REPORT and SAVE_MISC_LOG go
     * to the default branch and are ignored.
     */
    private void dispatchTask(LogTask task) {
        if (!initOk) {
            return;
        }
        if (stopped) {
            // 全局停止采集后，不采集上报任何数据。
            return;
        }
        switch (task.type) {
            case EVENT:
                if (task.payload instanceof AppEventModel.Event) {
                    handleEvent((AppEventModel.Event) task.payload);
                }
                break;
            case DEBUG_EVENT:
                if (task.payload instanceof AppEventModel.DebugEventRecord) {
                    handleDebugEvent((AppEventModel.DebugEventRecord) task.payload);
                }
                break;
            case UA_UPDATE:
                if (task.payload instanceof String) {
                    saveUserAgent((String) task.payload);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The store handed to each LogReaper; handleEvent calls insertEvent on the result for every
     * non-ad event, so a subclass has to return a real store.
     */
    protected LogDatabase createEventStore(Context context) {
        return null;
    }

    /**
     * Ad events are never stored; they are sent at once, and only if a network is available.
     * Non-ad events are stored first, so they are kept even when offline, and are then queued for
     * upload only when sendStrategy and the current network allow it.
     */
    private void handleEvent(AppEventModel.Event event) {
        boolean sendNow = false;
        long dbId;
        if (event.isAd) {
            if (!DeviceUtils.isNetworkAvailable(this.appContext)) {
                return;
            }
            sendNow = true;
        } else {
            LogDatabase db = createEventStore(this.appContext);
            dbId = db.insertEvent(event);
            DebugLog.log(TAG, "handleEvent: 插入事件 ==" + event.label);
            // A non-positive id means the insert failed, and the event is not sent.
            if (dbId <= 0L) {
                return;
            }
            event.id = dbId;
            if (!DeviceUtils.isNetworkAvailable(this.appContext)) {
                return;
            }
            // For example, with strategy 0x00 on mobile data the event stays stored and is not
            // queued; with 0x02 it is queued on any connection.
            if (this.sendStrategy == 0x02 || (this.sendStrategy == 0x00 && DeviceUtils.isWifi(this.appContext))) {
                sendNow = true;
            }
        }

        if (sendNow) {
            AppEventModel.EventItem item = new AppEventModel.EventItem();
            item.event = event;
            enqueueItem(item);
        }
    }

    /**
     * Debug records are not stored, so one handled while offline is lost.
     */
    private void handleDebugEvent(AppEventModel.DebugEventRecord record) {
        if (!DeviceUtils.isNetworkAvailable(this.appContext)) {
            return;
        }
        AppEventModel.DebugEventItem item = new AppEventModel.DebugEventItem();
        item.record = record;
        enqueueItem(item);
    }

    /**
     * A subclass returns the header keys the reaper should see; JSONObject's copy constructor used
     * in setupLogReaper keeps only those names.
     */
    protected String[] getFilterKeys() {
        return null;
    }


    /**
     * Runs on the ActionReaper thread. fillHeader comes first because it decides initOk and
     * records the fresh MAC that loadMacAddr then compares with the stored one. The signature hash
     * is added only while SwitchConfig reports the switch disabled.
     */
    private boolean setupLogReaper() {
        initOk = fillHeader(this.header, this.appContext);
        android.util.Log.e(TAG, "setupLogReaper: " + Thread.currentThread().getName() + " mInitOk+" + initOk);
        if (!initOk) {
            return false;
        }

        prepareUdid();
        if (!SwitchConfig.getInstance().isEnabled()) {
            putSignatureHash();
        }

        try {
            loadMacAddr();
            JSONObject filteredHeader = new JSONObject(this.header, getFilterKeys());
            android.util.Log.e(TAG, "setupLogReaper: getLogReaper");
            if (this.logReaper != null) {
                // An earlier reaper is shut down before being replaced, so only one LogReaper
                // reads eventQueue.
                this.logReaper.shutdown();
            }
            this.logReaper = new LogReaper(createEventStore(this.appContext), filteredHeader, eventQueue);
            this.logReaper.start();
        } catch (Exception e) {
            Logger.error(TAG, "failed to start LogReaper: " + e);
            return false;
        }
        return true;
    }

    public interface DidListener {
        void onDidChanged(String did);
    }

    /**
     * Events with an empty category or tag are dropped. The timestamp is taken now, so the replay
     * keeps the original time of the event.
     */
    protected static synchronized void addPendingEvent(String category, String tag, String label, long value, long extValue, boolean isAd, JSONObject extJson) {
        if (StringUtils.isEmpty(category) || StringUtils.isEmpty(tag)) {
            return;
        }

        PendingEvent pendingEvent = new PendingEvent();
        pendingEvent.category = category;
        pendingEvent.tag = tag;
        pendingEvent.label = label;
        pendingEvent.value = value;
        pendingEvent.extValue = extValue;
        pendingEvent.isAd = isAd;
        pendingEvent.extra = extJson;
        pendingEvent.timestamp = System.currentTimeMillis();
        pendingEvents.add(pendingEvent);
    }

    /**
     * Events are replayed with their original timestamps, once the manager is set up and has its
     * device id. The list is static and shared, and it is cleared after one pass.
     */
    private static synchronized void flushPendingEvents(AppLogManager logManager) {
        // Both callers reach this: storeIds once ids arrive and ActionReaper.run once setup
        // succeeds. Whichever call finds initOk set and bd_did present does the replay.
        if (pendingEvents == null || pendingEvents.size() <= 0 || !logManager.initOk || !logManager.hasDid()) {
            return;
        }

        for (PendingEvent pendingEvent : pendingEvents) {
            if (pendingEvent == null) {
                continue;
            }
            // logEventWithTime only posts tasks to the handler, so the class lock is held briefly;
            // a replayed extra object also gets the nt key added.
            logManager.logEventWithTime(pendingEvent.category, pendingEvent.tag, pendingEvent.label, pendingEvent.value, pendingEvent.extValue, pendingEvent.isAd, pendingEvent.extra, pendingEvent.timestamp);
        }
        pendingEvents.clear();
    }

    /**
     * dispatchTask checks the payload type against type before using it, so a mismatched payload
     * is ignored.
     */
    public static class LogTask {
        public final TaskType type;
        public Object payload;

        LogTask(TaskType type) {
            this.type = type;
        }
    }

    /**
     * Each constant carries a numeric code, but dispatchTask switches on the constant itself.
     */
    public enum TaskType {
        EVENT(2),
        DEBUG_EVENT(3),
        UA_UPDATE(6),
        SAVE_ANR_TAG(7),
        SAVE_DNS_REPORT(8),
        SAVE_MISC_LOG(9);

        final int code;

        TaskType(int code) {
            this.code = code;
        }
    }
}
