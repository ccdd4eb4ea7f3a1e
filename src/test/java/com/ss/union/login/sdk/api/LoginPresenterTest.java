package com.ss.union.login.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.gamecommon.LGConfig;
import com.ss.union.gamecommon.model.PrivacyTime;
import com.ss.union.gamecommon.util.AppIdDecoder;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGSdkInitCallback;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

@RunWith(AppProcessRunner.class)
public class LoginPresenterTest {
    private final AppHost host = AppHost.start();
    private final List<Object[]> results = new ArrayList<>();

    @After
    public void release() {
        host.release();
    }

    /**
     * Starts the SDK as a game that uses its accounts does (login mode 1: auto, 2: the SDK's login screens), agrees
     * to the privacy policy and waits for the init's end.
     */
    public static void initSdk(AppHost host, int loginMode) {
        final boolean[] done = {false};
        LGSDK.init(host.activity().getApplicationContext(), new LGConfig.Builder()
                .appID(AppIdDecoder.encode("{\"appID\":\"215017\",\"ad_appID\":\"5104213\"}"))
                .loginMode(loginMode)
                .mChannel("test")
                .appName("Game")
                .appCompanyName("Example Studio Co.")
                .appPrivacyTime(new PrivacyTime(2012, 1, 8), new PrivacyTime(2012, 11, 18))
                .appCompanyRegisterAddress("Example District")
                .build());
        LGSDK.addSdkInitCallback(new LGSdkInitCallback() {
            @Override
            public void onInitSuccess() {
                done[0] = true;
            }
        });
        host.settleUntil(() -> host.findView("lg_privacy_policy_agree") != null, 30000);
        host.call("tap lg_privacy_policy_agree");
        assertTrue("init did not end", host.settleUntil(() -> done[0], 30000));
    }

    /** Starts the SDK in auto mode and logs in as the device's guest: the user the global callback got. */
    public static User loginAsGuest(AppHost host) {
        initSdk(host, 1);
        final User[] user = {null};
        LGSDK.setGlobalLoginCallback(new LGGlobalLoginCallback() {
            @Override
            public void onSuccess(User u, int type) {
                user[0] = u;
            }

            @Override
            public void onFail(LGException e, int type) {
                throw new AssertionError("login failed: " + e);
            }
        });
        LGSDK.loginNormal(host.activity());
        assertTrue("no login", host.settleUntil(() -> user[0] != null, 30000));
        return user[0];
    }

    private void listen() {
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
    }

    @Test
    public void autoLoginIsAGuestThenItsToken() {
        User guest = loginAsGuest(host);
        assertEquals("GUEST", guest.login_type);
        assertTrue(guest.mIsLogin);
        assertTrue(LGSDK.isVisitor());

        // the next login uses the token the first one was given, into the same account
        listen();
        host.settle(1000);
        LGSDK.loginNormal(host.activity());
        host.settleUntil(() -> !results.isEmpty(), 30000);
        assertEquals(1, results.size());
        assertEquals(1, results.get(0)[0]);
        User again = (User) results.get(0)[1];
        assertEquals(guest.open_id, again.open_id);
        assertTrue(!guest.token.equals(again.token));
    }
}
