/*
 * Gathers device and network facts and sends HTTP requests through the shared HttpClient. The
 * active network is mapped to a NetworkState and then to a short name. addCommonParams combines
 * that name with AppLog ids, SdkManager settings and the HostConfig from setHostConfig into a list
 * of query parameters, and appendCommonParams encodes them onto a URL for requestGet.
 * setHostConfig must run first: without a config no parameters are added and URLs pass through
 * unchanged. getErrorCode and isNetworkErrorCode turn thrown exceptions into negative codes.
 */
package com.ss.union.gamecommon.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.SdkManager;
import com.ss.union.gamecommon.HostConfig;
import com.ss.union.gamecommon.network.FormParam;
import com.ss.union.gamecommon.network.HttpClient;
import com.ss.union.okhttp3.MediaType;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;
import com.ss.union.okhttp3.ResponseBody;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.common.applog.DeviceIdentity;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class DeviceUtils {

    /**
     * Content type of the body that the gzip requestPost sends.
     */
    public static final MediaType jsonMediaType = MediaType
            .parse("application/json; charset=utf-8");

    private static volatile boolean cacheReady = false;
    private static final Object cacheLock = new Object();
    private static volatile boolean enabled = false;
    private static final Object enableLock = new Object();

    private static String cachedAddress = null;
    private static HostConfig hostConfig;

    /**
     * When false, requestGet forces its redirect flag to false whatever the caller passed.
     */
    private static volatile boolean allowRedirect = true;

    /**
     * Stored in a static field shared by all callers; later calls replace the config for every
     * following request.
     */
    public static void setHostConfig(HostConfig config) {
        DeviceUtils.hostConfig = config;
    }

    /**
     * 判断当前是否连接 WiFi
     */
    public static boolean isWifi(Context context) {
        // A null context or missing service throws inside the try and yields false, as does an
        // inactive network.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                return ConnectivityManager.TYPE_WIFI == activeNetInfo.getType();
            } else {
                return false;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // Unlike isWifi, a null context falls back to SdkContext.getContext() before the
            // check.
            if (context == null) {
                context = SdkContext.getContext();
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetInfo != null && activeNetInfo.isAvailable();
        } catch (Exception e) {
        }
        return false;
    }

    public static String getMacAddress(Context context) {
        try {
            // From Android M on, the wlan0 hardware address is tried first; if it is empty the
            // code falls back to WifiInfo. Any Throwable yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String mac = getWlanMacAddress(context);
                if (!StringUtils.isEmpty(mac))
                    return mac;
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Walks every network interface and formats each hardware address, but returns only the one
     * named wlan0, or null if none matches or listing fails.
     */
    private static String getWlanMacAddress(Context context) {
        String addr = null;
        try {
            Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = netInterfaces.nextElement();
                byte[] addrBuf = networkInterface.getHardwareAddress();
                if (addrBuf == null || addrBuf.length == 0)
                    continue;
                StringBuilder stringBuilder = new StringBuilder();
                for (byte b : addrBuf) {
                    // %02X gives two upper-case hex digits per byte, so bytes 0x1A,0x2B,0x3C
                    // become "1A:2B:3C:" and the trailing colon is then removed to give
                    // "1A:2B:3C".
                    stringBuilder.append(String.format("%02X:", b));
                }
                if (stringBuilder.length() > 0)
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String name = stringBuilder.toString();
                if (networkInterface.getName().equals("wlan0")) {
                    addr = name;
                    break;
                }
            }
        } catch (SocketException e) {
        }
        return addr;
    }

    /**
     * @return the current data network connectivity, MOBILE, WIFI, ...
     */
    public static NetworkState getNetworkState(Context context) {

        // NONE is returned only when there is no available active network; an exception falls
        // through to MOBILE rather than NONE.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                int type = activeNetInfo.getType();
                if (ConnectivityManager.TYPE_WIFI == type) {
                    return NetworkState.WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    TelephonyManager telephony = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    // Mobile subtypes are grouped by TelephonyManager constants: the UMTS, EVDO,
                    // HSPA and eHRPD family count as 3G, LTE as 4G, and any other subtype as plain
                    // MOBILE.
                    switch (telephony.getNetworkType()) {
                        case android.telephony.TelephonyManager.NETWORK_TYPE_UMTS:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSPA:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD:
                        case android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP:
                            return NetworkState.MOBILE_3G;
                        case android.telephony.TelephonyManager.NETWORK_TYPE_LTE:
                            return NetworkState.MOBILE_4G;
                        default:
                            return NetworkState.MOBILE;
                    }
                } else {
                    // Active networks that are neither Wi-Fi nor mobile are reported as MOBILE.
                    return NetworkState.MOBILE;
                }
            } else {
                return NetworkState.NONE;
            }
        } catch (Throwable e) {
        }

        return NetworkState.MOBILE;
    }

    /**
     * The numeric value is separate from the ordinal: WIFI is 4 and MOBILE_4G is 5, so code should
     * use getValue instead of ordinal().
     */
    public static enum NetworkState {
        NONE(0),
        MOBILE(1),
        MOBILE_2G(2),
        MOBILE_3G(3),
        WIFI(4),
        MOBILE_4G(5);

        private NetworkState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        final int value;
    }

    /**
     * 获取当前网络类型
     *
     * @param context
     * @return 2g/3g/4g/wifi/mobile，无网络时为空串
     */
    public static String getNetworkTypeName(Context context) {
        NetworkState type = getNetworkState(context);
        return networkTypeToString(type);
    }

    private static String networkTypeToString(NetworkState type) {
        String netWorkName = "";
        try {
            // NONE takes the default branch and leaves the name empty.
            switch (type) {
                case WIFI:
                    netWorkName = "wifi";
                    break;
                case MOBILE_2G:
                    netWorkName = "2g";
                    break;
                case MOBILE_3G:
                    netWorkName = "3g";
                    break;
                case MOBILE_4G:
                    netWorkName = "4g";
                    break;
                case MOBILE:
                    netWorkName = "mobile";
                    break;
                default:

            }
        } catch (Exception ignored) {
        }

        return netWorkName;
    }

    /**
     * Returns the url untouched when it is empty or no HostConfig is set; otherwise the common
     * parameters are appended as a query string.
     */
    public static String appendCommonParams(String url, boolean replaceHost, boolean enableAppName) {

        // The static config is read once into a local, so the null check and the later use see the
        // same object even if setHostConfig runs meanwhile.
        HostConfig config = hostConfig;
        if (StringUtils.isEmpty(url) || config == null)
            return url;

        StringBuilder sb = new StringBuilder(url);
        appendQueryParams(sb, replaceHost, enableAppName);
        return sb.toString();
    }

    /**
     * Treats empty, "unknown" in any case, or a string made only of '0' characters as invalid. For
     * example "000000" is invalid, but "00:00" counts as valid because ':' is not '0'.
     */
    private static boolean isInvalidMac(String mac) {
        if (StringUtils.isEmpty(mac)) return true;

        if (mac.equalsIgnoreCase("unknown")) return true;

        for (int i = 0; i < mac.length(); i++) {
            if (mac.charAt(i) != '0') return false;
        }
        return true;
    }

    private static void appendQueryParams(StringBuilder sb, boolean replaceHost, boolean enableAppName) {
        HostConfig config = hostConfig;
        if (config == null || sb == null) return;

        if (sb.toString().indexOf('?') < 0) {
            sb.append("?");
        } else {
            sb.append("&");
        }

        List<FormParam> params = new ArrayList<>();
        addCommonParams(params, replaceHost, enableAppName);

        // The collected parameters are encoded by DensityUtils.buildQuery with UTF-8.
        sb.append(DensityUtils.buildQuery(params, "UTF-8"));
    }

    /**
     * Appends to the caller's list, in a fixed order, the ids, channel, network name, versions,
     * device fields and a uuid. Nothing is added when the list or the HostConfig is null.
     */
    public static void addCommonParams(List<FormParam> params, boolean replaceHost, boolean enableAppName) {
        HostConfig config = hostConfig;
        if (params == null || config == null) {
            return;
        }
        Context context = config.getContext();
        DeviceIdentity identity = DeviceIdentity.getInstance(context);

        params.add(new FormParam("iid", AppLog.getIid()));
        params.add(new FormParam("aid", AppLog.getAid()));
        params.add(new FormParam("app_id", SdkManager.getInstance().getAppId()));
        params.add(new FormParam("channel", SdkManager.getInstance().getChannel()));

        params.add(new FormParam("bd_did", AppLog.getDid()));
        // openudid is sent only when the DeviceIdentity holds a non-empty value.
        if (identity != null && !StringUtils.isEmpty(identity.openUdid)) {
            params.add(new FormParam("openudid", identity.openUdid));
        }

        // "ac" is left out when the network is NONE, because its name is then empty.
        if (context != null) {
            String networkType = getNetworkTypeName(context);
            if (!StringUtils.isEmpty(networkType)) {
                params.add(new FormParam("ac", networkType));
            }
        }

        params.add(new FormParam("utm_campaign", "open"));
        params.add(new FormParam("utm_medium", "sdk"));

        // Lets the config add its own parameters, given enableAppName, before app_name and the
        // version fields are added.
        config.addParams(params, enableAppName);

        String appName = config.getAppName();
        if (appName != null) {
            params.add(new FormParam("app_name", appName));
        }

        params.add(new FormParam("version_code", String.valueOf(config.getVersionCode())));
        params.add(new FormParam("version_name", config.getVersionName()));
        params.add(new FormParam("device_platform", "android"));
        params.add(new FormParam("device_brand", Build.BRAND.toLowerCase()));

        // ssmix=a is added only when replaceHost is true; requestGet always passes true.
        if (replaceHost) {
            params.add(new FormParam("ssmix", "a"));
        }

        params.add(new FormParam("device_type", Build.MODEL));
        params.add(new FormParam("device_model", Build.MODEL));
        params.add(new FormParam("os_api", String.valueOf(Build.VERSION.SDK_INT)));
        try {
            String osVersion = Build.VERSION.RELEASE;
            // The OS release string is cut to 10 characters, so "12.0.0-abcdefg" becomes
            // "12.0.0-abc".
            if (osVersion != null && osVersion.length() > 10) {
                osVersion = osVersion.substring(0, 10);
            }
            params.add(new FormParam("os_version", osVersion));
        } catch (Exception ignored) {
        }

        // The config's device id is used as uuid when it passes isInvalidMac; otherwise the
        // telephony device id is tried.
        String mac = config.getDeviceId();
        if (!isInvalidMac(mac)) {
            params.add(new FormParam("uuid", mac));
        } else {
            // 没有提供 imei/mac 地址的情况
            String imei = null;

            try {
                TelephonyManager telePhMgr = (TelephonyManager) config.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                // A missing TelephonyManager gives an empty string and an exception gives null;
                // both fail isInvalidMac, so no uuid parameter is sent.
                imei = telePhMgr != null ? telePhMgr.getDeviceId() : "";
            } catch (Exception e) {
                imei = null;
            }

            if (!isInvalidMac(imei)) {
                params.add(new FormParam("uuid", imei));
                try {
                    // A usable telephony id is also handed to SdkManager.saveDeviceId; an
                    // IllegalArgumentException from it is only logged, and the parameter is
                    // already added.
                    SdkManager.getInstance().saveDeviceId(imei);
                } catch (IllegalArgumentException e) {
                    Logger.error("NetworkUtils", Log.getStackTraceString(e));
                }
            }
        }
    }

    public enum CompressType {
        NONE(0), GZIP(1), DEFLATER(2);
        final int value;

        private CompressType(int v) {
            value = v;
        }
    }

    /**
     * Convenience form that allows redirects and appends the common parameters.
     */
    public static String requestGet(final int maxLength, String url) throws Exception {
        return requestGet(maxLength, url, true, true);
    }

    public static String requestGet(final int maxLength, String url, boolean redirect, boolean appendCommonParams) throws Exception {
        return requestGet(maxLength, url, redirect, appendCommonParams, null);
    }

    public static String requestGet(final int maxLength, String url,
                                    boolean redirect, boolean appendCommonParams, FormParam auth) throws Exception {
        // A null url returns null before any parameters are appended or a request is made.
        String toUrl = passThrough(url);
        if (toUrl == null)
            return null;

        if (appendCommonParams) {
            // Common parameters are appended with replaceHost true, which adds ssmix=a, and
            // enableAppName false.
            toUrl = appendCommonParams(toUrl, true, false);
        }

        // The global allowRedirect switch overrides a caller's true.
        redirect = (allowRedirect ? redirect : false);
        if (Logger.isDebug()) {
            Logger.info("NetworkUtils", "GET " + redirect + " " + toUrl);
        }
        // The optional auth parameter is handed to HttpClient.get together with the final URL.
        return HttpClient.getInstance().get(toUrl, auth);
    }

    /**
     * Sends the params through HttpClient.post. A null url returns null.
     */
    public static String requestPost(String url, List<FormParam> params) throws Exception {
        if (url == null)
            return null;

        return HttpClient.getInstance().post(url, params);
    }

    /**
     * A request is sent only when type is GZIP and the body is longer than 128 bytes. Every other
     * case returns null without a request. A null postData counts as empty and so also returns
     * null. The authorization value goes into the Authorization header.
     */
    public static String requestPost(String url, byte[] postData, CompressType type,
                                     String authorization) throws Exception {
        if (url == null)
            return null;

        // A null body becomes an empty array, which then fails the size test and returns null.
        if (postData == null) {
            postData = new byte[0];
        }

        int dataLen = postData.length;

        // Only the Content-Encoding header is set here, so postData must already be
        // gzip-compressed. A body of exactly 128 bytes is not sent; it must be 129 or more.
        if (CompressType.GZIP == type && dataLen > 128) {
            RequestBody requestBody = RequestBody.create(DeviceUtils.jsonMediaType, postData);
            // A current-millisecond timestamp is appended as the query, so repeated posts have
            // different URLs.
            url = url + "?timestamp=" + System.currentTimeMillis();
            Request request = new Request.Builder().url(url)
                    .header("Content-Encoding", "gzip")
                    .header("Authorization", authorization)
                    .post(requestBody).build();
            // The call runs synchronously on the caller's thread, and IO failures propagate as
            // exceptions.
            Response response = HttpClient.getInstance().getClient().newCall(request).execute();
            ResponseBody responseBody = response.body();
            // The whole response body is read into a string; a response with no body gives null.
            return responseBody != null ? responseBody.string() : null;
        }

        return null;
    }

    /**
     * The order of checks matters because every named type below is an IOException subclass.
     * Checking IOException first would map them all to -17. For example a
     * java.net.ConnectException, which is a SocketException, gives -15, while an
     * UnknownHostException gives -17. A non-IO error or a null throwable gives -101.
     */
    public static int getErrorCode(Context context, Throwable e) {
        int errorCode;
        if (e instanceof ConnectTimeoutException) {
            errorCode = -13;
        } else if (e instanceof SocketTimeoutException) {
            errorCode = -14;
        } else if (e instanceof SocketException) {
            errorCode = -15;
            Logger.info("NetworkUtils", "api socket exception: " + e);
        } else if (e instanceof SSLPeerUnverifiedException) {
            errorCode = -16;
            Logger.info("NetworkUtils", "api ssl exception: " + e);
        } else if (e instanceof IOException) {
            errorCode = -17;
            Logger.info("NetworkUtils", "api io exception: " + e);
        } else {
            errorCode = -101;
            Logger.debug("NetworkUtils", "api exception: " + e);
        }
        return errorCode;
    }

    /**
     * True exactly for the codes getErrorCode gives to IOException types, from -13 to -17; -101
     * returns false.
     */
    public static boolean isNetworkErrorCode(int errorCode) {
        return errorCode == -13 || errorCode == -14
                || errorCode == -15 || errorCode == -16 || errorCode == -17;
    }

    /**
     * Returns the URL unchanged, so requestGet's null check on its result only catches a null
     * input.
     */
    private static String passThrough(String url) {
        return url;
    }
}
