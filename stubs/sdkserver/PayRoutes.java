/*
 * Part of the SDK server's stand-in (see SdkServer): payments. It takes no money and is no billing service: an order
 * is made from the game's order payload for the account of the token, and stays unpaid (NOTPAY), since no payment
 * ever reaches this server. The cash desk is a plain page that offers WeChat's H5 payment of the order.
 */
package sdkserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayRoutes {
    private static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private static final AtomicLong lastOrder = new AtomicLong();

    static void register(SdkServer server) {
        server.route("/gsdk/pay/support", request -> {
            if (session(request) == null) {
                return error(10001, "登录已过期，请重新登录");
            }
            long amount = Long.parseLong(request.param("total_amount"));
            return success(new JSONObject().put("can_be_paid", amount > 0));
        });
        server.route("/gsdk/pay/create_order", request -> {
            JSONObject account = session(request);
            if (account == null) {
                return error(10001, "登录已过期，请重新登录");
            }
            JSONObject payload = new JSONObject(request.param("external_order_payload"));
            String orderNo = "LG" + lastOrder.incrementAndGet();
            orders.put(orderNo, new JSONObject()
                    .put("open_id", account.getString("open_id"))
                    .put("subject", payload.getString("subject"))
                    .put("total_amount", payload.getLong("total_amount"))
                    .put("trade_status", "NOTPAY"));
            return success(new JSONObject()
                    .put("order_no", orderNo)
                    .put("cash_desk_h5_url", server.url() + "/gsdk/pay/cash_desk?order_no=" + orderNo)
                    .put("wx_refer", "localhost"));
        });
        server.route("/gsdk/pay/cash_desk", request -> {
            JSONObject order = orders.get(request.param("order_no"));
            if (order == null) {
                return null;
            }
            return ("<html><body><p>" + order.getString("subject") + " " + order.getLong("total_amount") / 100.0
                    + "</p><a href=\"weixin://wap/pay?order_no=" + request.param("order_no") + "\">WeChat</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        });
        server.route("/gsdk/pay/query_order", request -> {
            JSONObject account = session(request);
            JSONObject order = orders.get(request.param("order_no"));
            if (account == null || order == null || !order.getString("open_id").equals(account.getString("open_id"))) {
                return error(10004, "订单不存在");
            }
            return success(new JSONObject().put("trade_status", order.getString("trade_status")));
        });
    }

    /** The account of the request's token, when it is the one of its user_id. */
    private static JSONObject session(SdkServer.Request request) throws Exception {
        JSONObject account = LoginRoutes.account(request.param("token"));
        return account != null && account.getString("open_id").equals(request.param("user_id")) ? account : null;
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
