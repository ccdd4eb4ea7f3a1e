/*
 * Part of the SDK server's stand-in (see SdkServer): real-name authentication and anti-addiction. A device (the app
 * and device id) or an account (its open id) is real-named once with a name and an id number of the right form: 15
 * digits, or 17 digits and their check digit, holding a birth date that has been; the age comes from that date. The
 * anti-addiction info gives the play time left today: no limit for a verified adult, else the daily minutes less
 * those gone since the identity's first request of the day.
 */
package sdkserver;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RealNameRoutes {
    /** Play minutes a day for anyone who is not a verified adult. */
    static final int DAILY_MINUTES = 90;
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private static final Map<String, JSONObject> identities = new ConcurrentHashMap<>();
    private static final Map<String, Long> firstRequests = new ConcurrentHashMap<>();

    static void register(SdkServer server) {
        server.route("/gsdk/real_name/device_check", request -> request.param("bd_did").isEmpty()
                ? error(4, "参数错误") : success(identity(deviceKey(request))));
        server.route("/gsdk/real_name/device_auth", request -> request.param("bd_did").isEmpty()
                ? error(4, "参数错误") : auth(request, deviceKey(request)));
        server.route("/gsdk/real_name/account_auth", request -> request.param("open_id").isEmpty() || request.param("token").isEmpty()
                ? error(10002, "自动登录token不合法") : auth(request, "account:" + request.param("open_id")));
        server.route("/gsdk/anti_addiction/info", request -> {
            String key = "account".equals(request.param("source_type")) ? "account:" + request.param("open_id") : deviceKey(request);
            JSONObject identity = identity(key);
            long now = System.currentTimeMillis();
            int remaining = -1;
            if (!identity.getBoolean("is_identify_validated") || !identity.getBoolean("is_adult")) {
                long first = firstRequests.computeIfAbsent(key + "@" + LocalDate.now(), day -> now);
                remaining = Math.max(0, DAILY_MINUTES - (int) ((now - first) / 60000));
            }
            return success(new JSONObject()
                    .put("anti_enable", true)
                    .put("remaining_time", remaining)
                    .put("range_anti_addiction", true));
        });
    }

    private static String deviceKey(SdkServer.Request request) {
        return "device:" + request.param("app_id") + ":" + request.param("bd_did");
    }

    static JSONObject identity(String key) throws Exception {
        JSONObject known = identities.get(key);
        return known != null ? known : new JSONObject().put("is_identify_validated", false).put("is_adult", false);
    }

    private static Object auth(SdkServer.Request request, String key) throws Exception {
        if (identities.containsKey(key)) {
            return error(40001, "该帐号已经完成实名认证");
        }
        LocalDate birth = birthDate(request.param("id_number").toUpperCase());
        if (birth == null) {
            return error(40002, "身份证号不合法");
        }
        // Any non-blank name is accepted with a number of the right form. No record is consulted
        // to match the name with the number, unlike a real-name service, which checks the pair
        // against official records.
        if (request.param("real_name").trim().isEmpty()) {
            return error(40003, "实名认证失败");
        }
        JSONObject identity = new JSONObject()
                .put("is_identify_validated", true)
                .put("is_adult", !birth.plusYears(18).isAfter(LocalDate.now()));
        identities.put(key, identity);
        return success(identity);
    }

    /** The birth date an id number holds, or null when the number is not of the right form. */
    private static LocalDate birthDate(String idNumber) {
        String date;
        if (idNumber.matches("\\d{15}")) {
            date = "19" + idNumber.substring(6, 12);
        } else if (idNumber.matches("\\d{17}[\\dX]") && idNumber.charAt(17) == checkDigit(idNumber)) {
            date = idNumber.substring(6, 14);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static char checkDigit(String idNumber) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        return "10X98765432".charAt(sum % 11);
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success")
                .put("server_timestamp", System.currentTimeMillis() / 1000)
                .put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
