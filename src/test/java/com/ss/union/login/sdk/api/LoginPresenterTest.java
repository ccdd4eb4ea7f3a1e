package com.ss.union.login.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.AppIdDecoder;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.activity.MobileActivity;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class LoginPresenterTest {
    private final AppHost host = AppHost.start();

    @After
    public void release() {
        host.release();
    }

    /**
     * Starts the SDK as a game that uses its accounts does (login mode 1: auto, 2: the SDK's login screens), agrees
     * to the privacy policy and waits for the init's end.
     */
    public static void initSdk(AppHost host, int loginMode) {
        // The app id is built from a JSON of ids, so the SDK decodes the same ids the test wrote.
        LGSDK.init(host.activity().getApplicationContext(), new LGConfig.Builder()
                .appID(AppIdDecoder.encode("{\"appID\":\"215017\",\"ad_appID\":\"5104213\"}"))
                .loginMode(loginMode)
                .mChannel("test")
                .appName("Game")
                .appCompanyName("Example Studio Co.")
                .appPrivacyTime(new PrivacyTime(2012, 1, 8), new PrivacyTime(2012, 11, 18))
                .appCompanyRegisterAddress("Example District")
                .build());
        agreeAndAwaitInit(host);
    }

    /** Agrees to the privacy policy on its screen and runs the looper until the SDK's init ends. */
    public static void agreeAndAwaitInit(AppHost host) {
        // A one-element array, because the anonymous callback can only write through a final
        // reference.
        final boolean[] done = {false};
        // Registered before the tap so the success cannot be missed.
        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                done[0] = true;
            }
        });
        waitFor(host, "lg_privacy_policy_agree");
        host.call("tap lg_privacy_policy_agree");
        // Fails the test if init has not ended within 30 s.
        assertTrue("init did not end", host.settleUntil(() -> done[0], 30000));
    }

    /** Starts the SDK in auto mode and logs in as the device's guest: the user the global callback got. */
    public static User loginAsGuest(AppHost host) {
        initSdk(host, 1);
        return logIn(host);
    }

    /** Calls loginNormal once the SDK is started in auto mode: the user the global callback got. */
    public static User logIn(AppHost host) {
        // the SDK ignores an account call within a second of the last one
        host.settle(1000);
        List<Object[]> results = listen();
        LGSDK.loginNormal(host.activity());
        awaitResults(host, results, 1);
        // On failure the message shows what came instead of a User.
        assertTrue("no login: " + results.get(0)[1], results.get(0)[1] instanceof User);
        return (User) results.get(0)[1];
    }

    /** Runs the looper until a view with the id name shows (a screen may wait on a timeout or the server). */
    public static void waitFor(AppHost host, String idName) {
        assertTrue(idName + " not shown", host.settleUntil(() -> host.findView(idName) != null, 30000));
    }

    /** Runs the looper until the global login callback has been called the given number of times. */
    public static void awaitResults(AppHost host, List<Object[]> results, int count) {
        // The wait's outcome is not used. assertEquals checks the exact count, so a missing result
        // or an extra one both fail.
        host.settleUntil(() -> results.size() >= count, 30000);
        assertEquals(count, results.size());
    }

    /** Keeps what the global login callback gets: [type, User or LGException]. */
    public static List<Object[]> listen() {
        // Each call makes a new list, so earlier results don't count toward a later await.
        final List<Object[]> results = new ArrayList<>();
        LGSDK.setGlobalLoginCallback(new LGGlobalLoginCallback() {
            @Override
            public void onSuccess(User user, int type) {
                results.add(new Object[]{type, user});
            }

            @Override
            public void onFail(LGException e, int type) {
                results.add(new Object[]{type, e});
            }
        });
        return results;
    }

    @Test
    public void autoLoginIsAGuestThenItsToken() {
        // Shared storage is mounted, so the checks below show the session goes to app files even
        // when shared storage is available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        User guest = loginAsGuest(host);
        assertEquals("GUEST", guest.login_type);
        assertTrue(guest.mIsLogin);
        assertTrue(LGSDK.isVisitor());
        // the guest's session is kept in the app's own files, not on the shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".light_game").exists());
        assertTrue(new File(host.activity().getFilesDir(), ".light_game").isDirectory());

        // the next login uses the token the first one was given, into the same account
        List<Object[]> results = listen();
        host.settle(1000);
        LGSDK.loginNormal(host.activity());
        awaitResults(host, results, 1);
        // Type 1 marks a result of loginNormal.
        assertEquals(1, results.get(0)[0]);
        User again = (User) results.get(0)[1];
        assertEquals(guest.open_id, again.open_id);
        // Same account, but the server handed out a new token.
        assertTrue(!guest.token.equals(again.token));
    }

    @Test
    public void aTokenTheServerRefusesOpensTheLoginScreen() {
        // a user kept from an earlier run, whose token this server never gave
        User kept = new User();
        kept.open_id = "0a1b2c";
        kept.token = "stale";
        kept.login_type = "GUEST";
        kept.mIsLogin = true;
        // LAST_OPEN_ID names the key under which the user's JSON is kept. commit() writes it
        // before init reads it.
        host.activity().getSharedPreferences("LG_USER_INFO", 0).edit()
                .putString("LAST_OPEN_ID", kept.open_id).putString(kept.open_id, kept.toJson().toString()).commit();
        initSdk(host, 1);
        List<Object[]> results = listen();

        LGSDK.loginNormal(host.activity());
        // the phone login screen, once the carrier gave no number
        waitFor(host, "lg_et_input_phone");
        assertTrue(host.top() instanceof MobileActivity);
        // Nothing is reported while the login screen is open.
        assertEquals(0, results.size());

        // closing the login screen fails the login
        host.call("tap lg_btn_close");
        awaitResults(host, results, 1);
        assertEquals(1, results.get(0)[0]);
        // Closing the screen reports type 1 with -1004.
        assertEquals(-1004, ((LGException) results.get(0)[1]).getError_code());
    }

    @Test
    public void theGamesOwnConfigHasNoLogin() {
        // The game's own config sets no login mode, so loginNormal fails with -203.
        host.call(AppHost.INIT_SDK);
        agreeAndAwaitInit(host);
        List<Object[]> results = listen();
        LGSDK.loginNormal(host.activity());
        awaitResults(host, results, 1);
        assertEquals(-203, ((LGException) results.get(0)[1]).getError_code());
    }
}
