/*
 * Keeps one signed-in user's session for the SDK and persists it in a private SharedPreferences
 * file. The file maps each open id to that user's JSON, plus the last open id, the last mobile and
 * an encoded OAID. At construction, the last open id is read and that user is loaded. updateUser
 * merges fresh login results, and saveUser writes them back, then mirrors guest sessions to an
 * encoded file. One instance is published through setInstance and read through getInstance.
 * Listeners are told about device id changes reported through onDidChanged.
 */
package com.ss.union.sdk.article.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.applog.AppLogManager.DidListener;
import com.ss.union.gamecommon.util.FileUtils;
import com.ss.union.gamecommon.util.DensityUtils;
import com.ss.union.gamecommon.util.ListenerList;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.Md5Utils;
import com.ss.union.gamecommon.util.StringCodec;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.game.sdk.JsBridgeHandler;
import com.ss.union.login.sdk.data.LoginConfig.LoginType;
import com.ss.union.login.sdk.model.LoginSession;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.util.AppInstallChecker;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.common.AppInfo;
import com.ss.union.sdk.common.applog.DeviceIdentity;
import com.ss.union.sdk.realname.RealNameManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class AppData implements DidListener {

    /**
     * Process-wide instance; getInstance throws until setInstance has stored a non-null value.
     */
    private static AppData instance;

    public static final AtomicLong idCounter = new AtomicLong();
    private final SdkContext sdkContext;
    protected final Context appContext;
    private final ListenerList<AppDataListener> listeners = new ListenerList<>();

    private boolean initialized = false;
    private boolean showDefaultLogo;
    private boolean showToast;
    private boolean loggedIn;
    private User user;
    private String openId;
    private String mobile;
    private String token;
    private String loginType;
    /**
     * Mode fixed by the constructor and only compared against -1, 1 and 2 by the isMode methods.
     */
    private int mode;
    private boolean identifyValidated;
    private boolean adult;
    /**
     * Starts false and is read by createDialogBuilder and by BaseActivity.checkNightMode.
     */
    private boolean nightMode = false;

    private String pending = null;

    public AppData(SdkContext sdkContext, int mode) {
        loginType = "";
        identifyValidated = true;
        adult = false;
        this.sdkContext = sdkContext;
        appContext = sdkContext.getContext();
        this.mode = mode;

        // The last open id selects the user entry to restore, so a fresh install with no
        // LAST_OPEN_ID starts logged out.
        SharedPreferences preferences = getPrefs();
        openId = preferences.getString("LAST_OPEN_ID", "");
        loadUser(openId);
    }

    public User getUser() {
        return user;
    }

    public String getLastMobile() {
        return getPrefs().getString("LAST_MOBILE", "");
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public boolean isGuest() {
        // True only when a login type is stored and it equals the guest type's value; an empty
        // type is never a guest.
        return !StringUtils.isEmpty(loginType) && loginType.equals(LoginType.LOGIN_TYPE_GUEST.getValue());
    }

    public boolean isIdentifyValidated() {
        return identifyValidated;
    }

    public boolean isModeNone() {
        return mode == -1;
    }

    public boolean isModeOne() {
        return mode == 1;
    }

    public boolean isModeTwo() {
        return mode == 2;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isShowDefaultLogo() {
        return showDefaultLogo;
    }

    void setShowDefaultLogo(boolean showDefaultLogo) {
        this.showDefaultLogo = showDefaultLogo;
    }

    /**
     * Replaces any earlier instance; null is rejected so getInstance never hands out null after
     * this succeeds.
     */
    public static void setInstance(AppData data) {
        if (data == null) {
            throw new IllegalArgumentException("LGAppData can not be null");
        }

        instance = data;
        if (Logger.isDebug()) {
            Logger.debug("Process", " AppData = " + instance.toString() + " pid = " + String.valueOf(android.os.Process.myPid()));
        }
    }

    public static AppData getInstance() {
        if (instance == null) {
            throw new IllegalStateException("LGAppData not init");
        }

        return instance;
    }

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Restores the in-memory session from the JSON stored under the open id key. With an empty id,
     * only loggedIn is cleared and the other fields keep their values. A missing entry yields an
     * empty string, which fails JSON parsing, so the catch leaves every field untouched.
     */
    public void loadUser(String openId) {
        if (TextUtils.isEmpty(openId)) {
            Log.e("LGAppLog", "loadData: no user is login");
            loggedIn = false;
        } else {
            SharedPreferences preferences = getPrefs();
            String userStr = preferences.getString(openId, "");
            try {
                JSONObject userJo = new JSONObject(userStr);
                user = User.parseUser(userJo);
                loggedIn = userJo.optBoolean("is_login", false);
                loginType = user.login_type;
                token = user.token;
                mobile = user.mobile;
                identifyValidated = user.is_identify_validated;
                adult = user.is_adult;
                // A user saved without a mobile falls back to the last mobile seen on the device,
                // and the fallback is also written into the parsed user.
                if (StringUtils.isEmpty(mobile)) {
                    mobile = preferences.getString("LAST_MOBILE", "");
                    user.mobile = mobile;
                }
                // A stored is_login flag is overridden to false when the login type or token is
                // missing, so a half-written entry cannot appear logged in.
                if (StringUtils.isEmpty(loginType) || TextUtils.isEmpty(token)) {
                    loggedIn = false;
                }
                user.mIsLogin = loggedIn;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    void init(Context context) {
        if (Logger.isDebug()) {
            Logger.error("LGAppLog", "" + this);
        }

        // The flag makes repeated init calls no-ops for this instance, so device identity setup
        // runs once.
        if (!initialized) {
            initialized = true;
            initCommon(context);
        }

    }

    private void initCommon(Context context) {
        DeviceIdentity.getInstance(context);
    }

    @Override
    public void onDidChanged(String did) {
        notifyListeners(did);
    }

    public void setOaid(String oaid) {
        // Stored encoded; getOaid reverses this with the same codec and empty key.
        String encode = StringCodec.encode(oaid, "");
        getPrefs().edit().putString("KEY_OAID", encode).apply();
    }

    public String getOaid() {
        String value = getPrefs().getString("KEY_OAID", "");
        String decode = StringCodec.decode(value, "");
        // Turns a null or empty decode result into "", so callers never receive null.
        return orEmpty(decode);
    }

    private String orEmpty(String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return "";
        }
        return oaid;
    }

    public JsBridgeHandler newGameSdk(Context context) {
        return new JsBridgeHandler(this, context);
    }

    public AppInfo getAppInfo() {
        return new AppInfo(appContext);
    }

    public void addListener(AppDataListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners(String did) {
        // Null entries in the listener list are skipped rather than called.
        for (AppDataListener next : listeners) {
            if (next != null) {
                next.onChanged(did);
            }
        }

    }

    public AlertDialog.Builder createDialogBuilder(Context context) {
        // useCustomDialog returns true, so the builder comes from AppInstallChecker and carries
        // the current night flag.
        if (!useCustomDialog()) {
            return new AlertDialog.Builder(context);
        } else {
            return AppInstallChecker.buildDialog(context, nightMode);
        }
    }

    public boolean isNightMode() {
        return nightMode;
    }

    public SdkContext getSdkContext() {
        if (sdkContext == null) {
            Logger.error("AppData", "appContxt not init");
            throw new IllegalStateException("appContxt not init");
        }

        return sdkContext;
    }

    /**
     * Merges a fresh user into the session and persists it only if something differs. An empty
     * token, login type or open id always counts as a change, even when the stored value is also
     * empty. An empty mobile never replaces the stored one. For example, a repeat login with
     * identical token, type, id, mobile and flags leaves changed false, so the user object is kept
     * and nothing is written, though loggedIn still takes the new value.
     */
    public void updateUser(User newUser, boolean isLogin) {
        if (newUser == null) {
            return;
        }

        boolean changed = false;
        String token = newUser.token;
        if (StringUtils.isEmpty(token) || !token.equals(this.token)) {
            this.token = token;
            changed = true;
        }

        String loginType = newUser.login_type;
        if (StringUtils.isEmpty(loginType) || !loginType.equals(this.loginType)) {
            this.loginType = loginType;
            changed = true;
        }

        String openId = newUser.open_id;
        if (StringUtils.isEmpty(openId) || !openId.equals(this.openId)) {
            this.openId = openId;
            changed = true;
        }

        // Runs on the new open id even when it is empty or unchanged.
        SensitiveWordFilter.verify(openId);
        String mobile = newUser.mobile;
        if (!StringUtils.isEmpty(mobile) && !mobile.equals(this.mobile)) {
            this.mobile = mobile;
            changed = true;
        }

        boolean isIdentifyValidated = newUser.is_identify_validated;
        if (identifyValidated != isIdentifyValidated) {
            identifyValidated = isIdentifyValidated;
            changed = true;
        }

        boolean isAdult = newUser.is_adult;
        if (adult != isAdult) {
            adult = isAdult;
            changed = true;
        }

        // The login flag is applied regardless of changed, so logging out with otherwise identical
        // data updates memory but not preferences.
        loggedIn = isLogin;
        newUser.mIsLogin = isLogin;
        if (changed) {
            user = newUser;
            saveUser(newUser);
        }

        // Runs for every non-null user, whether or not anything was saved.
        RealNameManager.getInstance().updateAppLogHeader();
    }

    /**
     * Rewrites the current user's entry under the current open id without touching LAST_OPEN_ID or
     * the token fields; with no loaded user, only the in-memory flags change.
     */
    public void updateAdultStatus(boolean isAdult, boolean isIdentifyValidated) {
        adult = isAdult;
        identifyValidated = isIdentifyValidated;
        if (user != null) {
            user.is_adult = adult;
            user.is_identify_validated = identifyValidated;
            getPrefs().edit().putString(openId, user.toJson().toString()).apply();
        }
    }

    /**
     * Relies on updateUser having already copied the new open id into the field, because both the
     * entry key and LAST_OPEN_ID come from this.openId rather than from the user.
     */
    private void saveUser(User user) {
        if (appContext == null) {
            return;
        }
        SharedPreferences.Editor edit = getPrefs().edit();
        edit.putString(openId, user == null ? "" : user.toJson().toString());
        edit.putString("LAST_OPEN_ID", openId);
        if (user != null && !StringUtils.isEmpty(user.mobile)) {
            edit.putString("LAST_MOBILE", user.mobile);
            // Cloud-phone logins also map the mobile number to its open id, so a later lookup by
            // number can find the account.
            if (user.login_type.equals(LoginType.LOGIN_TYPE_CLOUD_PHONE.getValue())) {
                edit.putString(user.mobile, openId);
            }
        } else if (user == null && !StringUtils.isEmpty(mobile)) {
            edit.putString(mobile, "");
        }

        edit.apply();
        // The session is built with the second argument true and then passed to saveUserToSd,
        // which decides whether anything is written.
        LoginSession session = new LoginSession(user, true);
        saveUserToSd(appContext, session);
    }

    // Only guest sessions are written, encoded, to the app's own files.
    public void saveUserToSd(Context context, LoginSession session) {
        // All four checks must pass: the session has a token and open id, external storage is
        // mounted, write permission is granted, and the login type is guest. Write failures are
        // logged and swallowed.
        if (isValidUser(session) && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && DensityUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && LoginType.LOGIN_TYPE_GUEST.getValue().equals(session.user.login_type)) {
            try {
                String path = getUserFilePath(context);
                FileUtils.writeString(StringCodec.encode(session.toJson().toString(), ""), path);
                Logger.debug("LGAppLog", "saveUserData2SD():filePath" + path + ",user:" + session.user.nick_name);
            } catch (Exception e) {
                Logger.error("LGAppLog", "Exception:" + e);
            }
        }
    }

    /**
     * Returns a stored guest session, or null when storage is not mounted, read permission is
     * missing, the file is empty, decoding gives nothing, the session lacks a token or open id, or
     * any exception occurs.
     */
    public LoginSession readUserFromSd(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && DensityUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Logger.debug("LGAppLog", "readUserDataFromSD()");
            try {
                String content = FileUtils.readString(getUserFilePath(context));
                if (TextUtils.isEmpty(content)) {
                    return null;
                }
                String decode = StringCodec.decode(content, "");
                if (!TextUtils.isEmpty(decode)) {
                    LoginSession session = LoginSession.fromJson(new JSONObject(decode));
                    if (isValidUser(session)) {
                        return session;
                    }
                }
            } catch (Exception e) {
                Logger.error("LGAppLog", "Exception:" + Log.getStackTraceString(e));
            }
            return null;
        }
        return null;
    }

    /**
     * The file name is the MD5 of the package name plus a fixed suffix, so each app reads and
     * writes its own stable path under a hidden folder in its files directory.
     */
    private static String getUserFilePath(Context context) {
        String md5 = Md5Utils.md5(context.getPackageName() + "_visitor_account_info");
        return context.getFilesDir().getAbsolutePath() + File.separator + ".light_game" + File.separator + md5;
    }

    /**
     * A session counts as usable only with a non-null user holding both a non-empty token and a
     * non-empty open id.
     */
    private static boolean isValidUser(LoginSession session) {
        return session != null && session.user != null && !TextUtils.isEmpty(session.user.token) && !TextUtils.isEmpty(session.user.open_id);
    }

    /**
     * Every key this class uses lives in this single private preferences file, including the
     * per-user entries keyed by raw open id.
     */
    public SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("LG_USER_INFO", Context.MODE_PRIVATE);
    }

    private boolean useCustomDialog() {
        return true;
    }

    public boolean useBackIcon() {
        return true;
    }

    public boolean useTintedButton() {
        return true;
    }

    /**
     * Receives the new device id each time onDidChanged fires.
     */
    public interface AppDataListener {
        void onChanged(String did);
    }
}
