/*
 * Exercises the SDK's phone screens from guest account flows. Each test inits in auto login mode
 * and sets a fresh global login listener before an account call. It then runs the looper until the
 * expected number of results has arrived. phoneLogin types the number, goes on, and enters the
 * code the fake server recorded for that number. The host is released after each test.
 */
package com.ss.union.login.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import sdkserver.LoginRoutes;

@RunWith(AppProcessRunner.class)
public class MobileActivityTest {
    private final AppHost host = AppHost.start();

    @After
    public void release() {
        host.release();
    }

    /** Enters the number on the phone screen, then the code the server sent it. */
    private void phoneLogin(String phone) {
        // Both screens may show only after a server answer, so each is waited for before typing
        // into it.
        LoginPresenterTest.waitFor(host, "lg_et_input_phone");
        host.call("type lg_et_input_phone " + phone);
        host.call("tap lg_btn_next");
        LoginPresenterTest.waitFor(host, "sms_code_et");
        // sentCodes is keyed by prefix and number, e.g. "+86-13812345678".
        host.call("type sms_code_et " + LoginRoutes.sentCodes.get("+86-" + phone));
    }

    /**
     * Failure entries hold [type, LGException]. This casts the second slot, so it only fits
     * failure entries.
     */
    private static int errorCode(Object[] result) {
        return ((LGException) result[1]).getError_code();
    }

    @Test
    public void aGuestBindsItsAccountToAPhone() {
        // Before any login, bind reports at once, with type 2 and error -4001.
        LoginPresenterTest.initSdk(host, 1);
        List<Object[]> results = LoginPresenterTest.listen();
        LGSDK.visitorBindAccount(host.activity());
        LoginPresenterTest.awaitResults(host, results, 1);
        assertEquals(2, results.get(0)[0]);
        assertEquals(-4001, errorCode(results.get(0)));

        User guest = LoginPresenterTest.logIn(host);
        results = LoginPresenterTest.listen();
        // Waits a second so the bind call is not dropped for following the login too closely.
        host.settle(1000);
        LGSDK.visitorBindAccount(host.activity());
        phoneLogin("13812345678");
        LoginPresenterTest.awaitResults(host, results, 1);
        assertEquals(2, results.get(0)[0]);
        User bound = (User) results.get(0)[1];
        // Binding keeps the guest's open_id and changes its login type to the phone type.
        assertEquals(guest.open_id, bound.open_id);
        assertEquals("CLOUD_PHONE", bound.login_type);
        assertFalse(LGSDK.isVisitor());

        // a bound user is no guest any more
        host.settle(1000);
        LGSDK.visitorBindAccount(host.activity());
        // results is not replaced here, so the third call's failure becomes the second entry.
        LoginPresenterTest.awaitResults(host, results, 2);
        assertEquals(-4002, errorCode(results.get(1)));
    }

    @Test
    public void aGuestIsWarnedThenSwitchesAccount() {
        LoginPresenterTest.initSdk(host, 1);
        List<Object[]> results = LoginPresenterTest.listen();
        LGSDK.switchAccount(host.activity());
        LoginPresenterTest.awaitResults(host, results, 1);
        // Switching before any login still reports once, with type 3.
        assertEquals(3, results.get(0)[0]);

        User guest = LoginPresenterTest.logIn(host);
        results = LoginPresenterTest.listen();
        host.settle(1000);
        LGSDK.switchAccount(host.activity());
        // A logged-in guest is warned first, and btn_switch goes on from that warning to the phone
        // screen.
        LoginPresenterTest.waitFor(host, "btn_switch");
        host.call("tap btn_switch");
        phoneLogin("13900000000");
        LoginPresenterTest.awaitResults(host, results, 1);
        assertEquals(3, results.get(0)[0]);
        User switched = (User) results.get(0)[1];
        // A new number logs into an account other than the guest's.
        assertTrue(!guest.open_id.equals(switched.open_id));
        assertEquals("13900000000", switched.mobile);
        assertFalse(LGSDK.isVisitor());
    }
}
