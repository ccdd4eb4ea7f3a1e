/*
 * Exercises the redemption service's inquire and confirm calls, records each callback as text in
 * results, and waits for answers by their number. aKeptCodeRedeemsOnce seeds the test server with
 * one code, logs in as a guest and redeems it. It then checks the server's refusals of a used code
 * and an unknown code, and takes the network away to get the SDK's own no-network errors.
 * refusedBeforeTheServer checks refusals for a call before init, an empty code and a confirm
 * without login. The same cause can carry different codes per call: no network is 4 for inquire
 * and 1 for confirm.
 */
package com.ss.union.sdk.redeemcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ss.union.game.sdk.LGSDK;
import com.ss.union.login.sdk.api.LoginPresenterTest;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sdkserver.RedeemRoutes;

@RunWith(AppProcessRunner.class)
public class RedemptionManagerTest {
    private final AppHost host = AppHost.start();
    private final List<String> results = new ArrayList<>();

    private void inquire(String code) {
        LGSDK.getRedemptionService().inquireRedeemCode(code, new LGRedemptionCodeInquireCallback() {
            @Override
            public void onSuccess(String goods) {
                results.add("goods " + goods);
            }

            @Override
            public void onFail(int code, String message) {
                results.add(code + " " + message);
            }
        });
    }

    private void confirm(String code) {
        LGSDK.getRedemptionService().confirmRedeemCode(code, new LGRedemptionCodeConfirmCallback() {
            @Override
            public void onSuccess() {
                results.add("redeemed");
            }

            @Override
            public void onFail(int code, String message) {
                results.add(code + " " + message);
            }
        });
    }

    /** Runs the looper until the n-th answer has come, and returns it. */
    private String answer(int n) {
        host.settleUntil(() -> results.size() >= n, 30000);
        // settleUntil's result is not checked; this assert catches both a timeout and an extra
        // answer, and prints results on failure.
        assertEquals(results.toString(), n, results.size());
        // n counts from 1.
        return results.get(n - 1);
    }

    @Test
    public void aKeptCodeRedeemsOnce() {
        // Seeds the server's code table: this code is worth 100 gold.
        RedeemRoutes.codes.put("GIFT-2024", "100 gold");
        LoginPresenterTest.loginAsGuest(host);

        inquire("GIFT-2024");
        assertEquals("goods 100 gold", answer(1));
        confirm("GIFT-2024");
        assertEquals("redeemed", answer(2));
        // the second time the server refuses it
        confirm("GIFT-2024");
        assertEquals("3002 兑换码已被使用", answer(3));
        inquire("GIFT-2024");
        assertEquals("3002 兑换码已被使用", answer(4));
        inquire("NO-SUCH-CODE");
        assertEquals("3001 兑换码不存在", answer(5));

        // with no network nothing is sent
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the SDK answers without sending anything.
        shadowOf(cm).setActiveNetworkInfo(null);
        inquire("GIFT-2024");
        assertEquals("4 无网络访问", answer(6));
        confirm("GIFT-2024");
        assertEquals("1 无网络访问", answer(7));
    }

    @Test
    public void refusedBeforeTheServer() {
        inquire("GIFT-2024");
        assertEquals("-204 SDK还未初始化完成", answer(1));

        // Init but no login, so the confirm below is refused for the user.
        LoginPresenterTest.initSdk(host, 1);
        inquire("");
        assertEquals("3 空的兑换码", answer(2));
        confirm("GIFT-2024");
        assertEquals("2 用户没有登录", answer(3));
    }
}
