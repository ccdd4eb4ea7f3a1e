/*
 * Part of the SDK server's stand-in (see SdkServer): the float ball's ad vouchers. Each user (open_id) holds `granted`
 * vouchers; the count answers how many are left, and using one takes one off and answers an order id for it, or an
 * error when none is left.
 */
package sdkserver;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VAppRoutes {
    /** How many ad vouchers each user holds before using any. */
    public static int granted = 3;
    private static final Map<String, Integer> used = new HashMap<>();

    static void register(SdkServer server) {
        server.route("/vapp/ad_volume", request -> answer(new JSONObject().put("count", granted - used(request))));
        server.route("/vapp/ad_volume/use", request -> {
            synchronized (used) {
                int count = used(request) + 1;
                if (count > granted) {
                    return new JSONObject().put("message", "error")
                            .put("data", new JSONObject().put("error_code", 4001).put("error_msg", "没有可用的广告券"));
                }
                used.put(request.param("open_id"), count);
                return answer(new JSONObject().put("order_id", request.param("open_id") + "-" + count));
            }
        });
    }

    private static int used(SdkServer.Request request) {
        synchronized (used) {
            Integer count = used.get(request.param("open_id"));
            return count == null ? 0 : count;
        }
    }

    private static JSONObject answer(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }
}
