/*
 * Drives the phone login end to end against the local server routes. The login test's helper sets
 * up the SDK and a listener that collects login results. A phone number is typed into the phone
 * screen, and the code the server recorded as sent to "+86-" plus that number is read back. A
 * wrong code must keep the screen open and produce no result. The right code must produce one
 * result with the User, and a second login must reuse that user. The other test builds one code
 * cell on its own and checks its digit colour.
 */
package com.ss.union.login.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.base.SdkContext;
import com.ss.union.sdk.views.CodeView;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import sdkserver.LoginRoutes;

@RunWith(AppProcessRunner.class)
public class LGSmsCodeFragmentTest {
    private final AppHost host = AppHost.start();

    @After
    public void release() {
        host.release();
    }

    @Test
    public void thePhoneAndTheCodeItWasSentLogIn() {
        LoginPresenterTest.initSdk(host, 2);
        List<Object[]> results = LoginPresenterTest.listen();
        LGSDK.loginNormal(host.activity());
        LoginPresenterTest.waitFor(host, "lg_et_input_phone");

        host.call("type lg_et_input_phone 13812345678");
        host.call("tap lg_btn_next");
        LoginPresenterTest.waitFor(host, "sms_code_et");
        String sent = LoginRoutes.sentCodes.get("+86-13812345678");

        // a wrong code is refused with the server's message, and the screen stays
        String wrong = sent.equals("0000") ? "1111" : "0000";
        host.call("type sms_code_et " + wrong);
        // The code check answers later, so this polls for a toast at most 40 times 250 ms, ten
        // seconds in all.
        for (int i = 0; i < 40 && ShadowToast.getTextOfLatestToast() == null; i++) {
            host.settle(250);
        }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(0, results.size());
        assertNotNull(host.findView("sms_code_et"));

        host.call("type sms_code_et " + sent);
        LoginPresenterTest.awaitResults(host, results, 1);
        // Each result is an Object array; slot 0 must be 1 and slot 1 holds the User.
        assertEquals(1, results.get(0)[0]);
        User user = (User) results.get(0)[1];
        assertEquals("CLOUD_PHONE", user.login_type);
        assertEquals("13812345678", user.mobile);
        assertFalse(LGSDK.isVisitor());

        // logged in, the next login takes the user's token and shows no screen
        User again = LoginPresenterTest.logIn(host);
        assertEquals(user.open_id, again.open_id);
    }

    /** A code cell in its default look shows the digit typed into it. */
    @Test
    public void aCodeCellShowsItsDigitByDefault() {
        SdkContext.init(host.activity());
        CodeView cell = new CodeView(host.activity());
        cell.initCodeView(new CodeView.Parameters());
        cell.setText("7");

        // The digit is the first child of the cell's first child; an alpha of 255 means fully
        // opaque.
        TextView digit = (TextView) ((ViewGroup) cell.getChildAt(0)).getChildAt(0);
        assertEquals(255, Color.alpha(digit.getCurrentTextColor()));
    }
}
