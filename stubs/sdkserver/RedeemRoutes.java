/*
 * Part of the SDK server's stand-in (see SdkServer): redemption codes. The server holds the codes in `codes` (code to
 * goods; none unless a caller adds them). Inquiring a code tells its goods; confirming it redeems it for the account of
 * the request's token, and a code redeems once: after that both are refused.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RedeemRoutes {
    /** The codes the server holds, each with the goods it gives. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** The open id of the account that redeemed each code. */
    private static final Map<String, String> redeemed = new ConcurrentHashMap<>();

    static void register(SdkServer server) {
        server.route("/gsdk/redeem/inquire", request -> {
            JSONObject refusal = refusal(request);
            return refusal != null ? refusal : success(new JSONObject().put("goods", codes.get(request.param("code"))));
        });
        server.route("/gsdk/redeem/confirm", request -> {
            JSONObject refusal = refusal(request);
            if (refusal != null) {
                return refusal;
            }
            return redeemed.putIfAbsent(request.param("code"), request.param("open_id")) == null
                    ? success(new JSONObject()) : error(3002, "兑换码已被使用");
        });
    }

    /** Why the request's code cannot be redeemed by its account, or null when it can. */
    private static JSONObject refusal(SdkServer.Request request) throws Exception {
        JSONObject account = LoginRoutes.account(request.param("token"));
        if (account == null || !account.getString("open_id").equals(request.param("open_id"))) {
            return error(10001, "登录已过期，请重新登录");
        }
        if (!codes.containsKey(request.param("code"))) {
            return error(3001, "兑换码不存在");
        }
        if (redeemed.containsKey(request.param("code"))) {
            return error(3002, "兑换码已被使用");
        }
        return null;
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
