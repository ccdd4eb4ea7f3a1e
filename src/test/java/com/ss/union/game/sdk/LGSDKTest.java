/*
 * Checks the order signing and the pay checks in order: not initialised, not logged in, a bad
 * amount, a failing support request, malformed orders, and a server refusing the order. Each
 * callback records "code message" in results, so a single list shows the order and content of
 * answers.
 */
package com.ss.union.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ss.union.login.sdk.LGException;
import com.ss.union.login.sdk.api.LoginPresenterTest;
import com.ss.union.login.sdk.callback.LGGlobalLoginCallback;
import com.ss.union.login.sdk.callback.LGPayCallback;
import com.ss.union.login.sdk.callback.LGPaySupportCallback;
import com.ss.union.login.sdk.model.User;

import org.cocos2dx.javascript.AppHost;
import org.cocos2dx.javascript.AppProcessRunner;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

@RunWith(AppProcessRunner.class)
public class LGSDKTest {
    /**
     * Not capturing: these checks read the callbacks, not the script output.
     */
    private final AppHost host = AppHost.start();
    private final List<String> results = new ArrayList<>();
    private final LGPayCallback payCallback = (code, message) -> results.add(code + " " + message);
    private final LGPaySupportCallback supportCallback = (code, message) -> results.add(code + " " + message);

    @After
    public void release() {
        host.release();
    }

    /**
     * Every field but user, order number, amount and key is fixed, the timestamp included, so
     * equal arguments must give an equal order; a null key gives an order with no sign.
     */
    private static String order(String openId, String orderNo, String amount, String key) {
        return LGSDK.generateSign(openId, orderNo, "60 gems", amount, "https://game.example/notify", "gems_60", null,
                1700000000000L, 0, null, null, key);
    }

    private static String sign(String order) throws Exception {
        return new JSONObject(order).getString("sign");
    }

    @Test
    public void generateSignSignsTheFieldsGiven() throws Exception {
        String order = order("u1", "o1", "600", "merchant-key");
        // Signing is deterministic: the same fields give the same string.
        assertEquals(order, order("u1", "o1", "600", "merchant-key"));
        assertEquals(600, new JSONObject(order).getInt("valid_time"));
        assertEquals("MD5", new JSONObject(order).getString("sign_type"));
        // A change to the amount, the order number or the key each gives a different sign.
        assertNotEquals(sign(order), sign(order("u1", "o1", "601", "merchant-key")));
        assertNotEquals(sign(order), sign(order("u1", "o2", "600", "merchant-key")));
        assertNotEquals(sign(order), sign(order("u1", "o1", "600", "other-key")));
    }

    @Test
    public void payNeedsInitLoginAndAWholeOrder() throws Exception {
        LGSDK.queryPaySupport(host.activity(), 600, supportCallback);
        LGSDK.tryPay(host.activity(), order("u1", "o1", "600", "merchant-key"), payCallback);
        LoginPresenterTest.initSdk(host, 1);
        LGSDK.queryPaySupport(host.activity(), 600, supportCallback);
        LGSDK.tryPay(host.activity(), order("u1", "o1", "600", "merchant-key"), payCallback);
        // Before init both calls answer -204; after init but before login both answer 101, each
        // with its own message.
        assertEquals(Arrays.asList("-204 SDK还未初始化完成", "-204 SDK还未初始化完成",
                "101 当前未登录，不可支付，请先登录.", "101 无法支付，请登录后再调用支付"), results);

        final User[] user = {null};
        LGSDK.setGlobalLoginCallback(new LGGlobalLoginCallback() {
            @Override
            public void onSuccess(User u, int type) {
                user[0] = u;
            }

            @Override
            public void onFail(LGException e, int type) {
            }
        });
        LGSDK.loginNormal(host.activity());
        // The global login callback is the only way to learn the user, so the test waits up to 30
        // s for it.
        assertTrue("no login", host.settleUntil(() -> user[0] != null, 30000));
        results.clear();
        LGSDK.queryPaySupport(host.activity(), 0, supportCallback);
        LGSDK.queryPaySupport(host.activity(), 600, supportCallback);
        assertTrue(host.settleUntil(() -> results.size() == 2, 30000));
        // An amount of 0 is refused locally with 4; 600 is allowed with 0.
        assertEquals(Arrays.asList("4 输入金额必须大于0", "0 当前用户可支付"), results);

        // a pay support request that fails still gets an answer
        results.clear();
        // A route that throws makes the support request fail; the answer is -1.
        SdkServer.start().route("/gsdk/pay/support", request -> {
            throw new IllegalStateException("down");
        });
        LGSDK.queryPaySupport(host.activity(), 600, supportCallback);
        assertTrue(host.settleUntil(() -> !results.isEmpty(), 30000));
        assertEquals("-1 请求失败,请稍后重试", results.get(0));

        // orders without a sign, without an amount, or not JSON at all are refused before any request
        results.clear();
        // The null key leaves the sign out; the second order has amount 0; the third is not JSON;
        // each is refused with 103.
        LGSDK.tryPay(host.activity(), order(user[0].open_id, "o1", "600", null), payCallback);
        LGSDK.tryPay(host.activity(), order(user[0].open_id, "o1", "0", "merchant-key"), payCallback);
        LGSDK.tryPay(host.activity(), "o1", payCallback);
        assertEquals(Arrays.asList("103 支付请求参数检查 sign 不能为空,请稍后重试.",
                "103 支付请求参数检查 支付金额必须大于 0 不能为空,请稍后重试.",
                "103 支付参数 out_order_payload 格式错误导致解析JSON出错"), results);

        // a server that refuses the order without a code of its own: the game gets 106, not 0 (success)
        results.clear();
        // This route stays in place, so both payments below are refused as duplicates.
        SdkServer.start().route("/gsdk/pay/create_order", request -> new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_msg", "订单号重复")));
        LGSDK.tryPay(host.activity(), order(user[0].open_id, "o1", "600", "merchant-key"), payCallback);
        assertTrue(host.settleUntil(() -> !results.isEmpty(), 30000));
        // With no status in the answer, the code is 106 and the message is the server's error_msg.
        assertEquals("106 订单号重复", results.get(0));

        // a callback made in the call, which only the SDK holds, hears back though memory is collected meanwhile
        results.clear();
        LGSDK.tryPay(host.activity(), order(user[0].open_id, "o2", "600", "merchant-key"), (code, message) -> results.add(code + " " + message));
        // The lambda is reachable only through the SDK; collecting here checks that the SDK keeps
        // it until it answers.
        System.gc();
        assertTrue(host.settleUntil(() -> !results.isEmpty(), 30000));
        assertEquals("106 订单号重复", results.get(0));
    }
}
