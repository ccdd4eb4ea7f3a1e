/*
 * Part of the SDK server's stand-in (see SdkServer): the accounts. A guest account is made from the app and the
 * device id, a phone account from the phone number, a video-app account from its authorization code; each login
 * hands out a new token, which a token login trades back for its account. The account SDK's own requests
 * (/passport/...) are answered here as well: sending an SMS code (kept in sentCodes, as the phone would show it),
 * logging in with it and a platform authorization, each of which leaves the device's passport session on an
 * account; the SDK's phone, one-key and platform logins then read that session.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {
    /** The last SMS code sent to each phone number ("area-number"). */
    public static final Map<String, String> sentCodes = new ConcurrentHashMap<>();
    /** Seconds before a code may be sent again to the same number. */
    static final int RETRY_SECONDS = 60;

    private static final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final Map<String, String> passports = new ConcurrentHashMap<>();
    private static final Map<String, Long> sentAt = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(SdkServer server) {
        server.route("/gsdk/account/device_login", request -> {
            if (request.param("bd_did").isEmpty()) {
                return error(10002, "缺少设备标识");
            }
            return login("device:" + request.param("app_id") + ":" + request.param("bd_did"), "GUEST", "");
        });
        server.route("/gsdk/account/token_login", request -> {
            String key = tokens.get(request.param("login_token"));
            return key == null || !accounts.containsKey(key) ? error(10001, "登录已过期，请重新登录") : login(key, null, null);
        });
        server.route("/gsdk/account/sms_login", LoginRoutes::passportLogin);
        server.route("/gsdk/account/one_key_login", LoginRoutes::passportLogin);
        server.route("/gsdk/account/third_party_login", LoginRoutes::passportLogin);
        server.route("/gsdk/account/virtual_sms_login", request -> {
            String phone = request.param("telephone");
            if (!phone.matches("10\\d{9}") || !request.param("code").equals(phone.substring(7))) {
                return error(1202, "验证码错误");
            }
            return bindOrLogin(request, "phone:+86-" + phone, "CLOUD_PHONE", phone);
        });
        server.route("/gsdk/account/captcha", request -> success(new JSONObject()
                .put("captcha", captchaImage(String.format("%04d", random.nextInt(10000))))));
        server.route("/passport/mobile/send_code", request -> {
            String mobile = mobileOf(request);
            if (!mobile.matches("\\+\\d{1,3}-\\d{6,13}")) {
                return error(1101, "手机号格式错误");
            }
            Long last = sentAt.get(mobile);
            if (last != null && System.currentTimeMillis() - last < RETRY_SECONDS * 1000L) {
                return error(1105, "发送过于频繁，请先完成验证");
            }
            String code = String.format("%04d", random.nextInt(10000));
            sentCodes.put(mobile, code);
            sentAt.put(mobile, System.currentTimeMillis());
            // No text message is sent to the phone, unlike with a real SMS service; the code only
            // goes to standard output and sentCodes.
            System.out.println("# SMS to " + mobile + ": " + code);
            return success(new JSONObject().put("retry_time", RETRY_SECONDS));
        });
        server.route("/passport/mobile/sms_login", request -> {
            String mobile = mobileOf(request);
            String code = sentCodes.get(mobile);
            if (code == null || !code.equals(request.param("code"))) {
                return error(1202, "验证码错误");
            }
            sentCodes.remove(mobile);
            passports.put(request.param("device_id"), mobile);
            return success(new JSONObject().put("mobile", mobile));
        });
        server.route("/passport/auth/login", request -> {
            if (request.param("code").isEmpty()) {
                return error(1301, "授权失败");
            }
            passports.put(request.param("device_id"), request.param("platform") + ":" + request.param("code"));
            return success(new JSONObject());
        });
    }

    /** The phone number of an account SDK request as "area-number"; a number given without its area is a mainland one. */
    private static String mobileOf(SdkServer.Request request) {
        String mobile = request.param("mobile");
        return mobile.contains("-") ? mobile : "+86-" + mobile;
    }

    /** The SDK's login with the account the device's passport session is on (a phone or a platform account). */
    private static Object passportLogin(SdkServer.Request request) throws Exception {
        String passport = passports.remove(request.param("device_id"));
        if (passport == null) {
            return error(1003, "未登录");
        }
        boolean phone = passport.startsWith("+");
        String mobile = phone ? passport.substring(passport.indexOf('-') + 1) : "";
        Object answer = bindOrLogin(request, (phone ? "phone:" : "") + passport, request.param("login_type"), mobile);
        JSONObject data = ((JSONObject) answer).optJSONObject("data");
        if (!phone && data != null && data.has("token")) {
            // a video-app account: what the app granted the game, which the SDK keeps for its video shares
            data.put("auto_login_token", data.getString("token"))
                    .put("third_party_scope", new JSONArray().put("user_info").put("video.create"));
        }
        return answer;
    }

    /**
     * A login into the account of the key, or with type BIND the guest account of open_id and token moved onto it:
     * the guest keeps its open id and becomes an account of the login type.
     */
    private static Object bindOrLogin(SdkServer.Request request, String key, String loginType, String mobile) throws Exception {
        if (!"BIND".equals(request.param("type"))) {
            return login(key, loginType, mobile);
        }
        String guestKey = tokens.get(request.param("token"));
        JSONObject guest = guestKey == null ? null : accounts.get(guestKey);
        if (guest == null || !guest.getString("open_id").equals(request.param("open_id"))
                || !"GUEST".equals(guest.getString("login_type"))) {
            return error(10001, "登录已过期，请重新登录");
        }
        if (accounts.containsKey(key)) {
            return error(4003, "该帐号已绑定其他游戏帐号");
        }
        accounts.remove(guestKey);
        accounts.put(key, guest.put("login_type", loginType).put("mobile", mobile));
        return login(key, null, null);
    }

    /** Logs into the account of the key (made on its first login, of the login type) with a new token. */
    private static synchronized Object login(String key, String loginType, String mobile) throws Exception {
        JSONObject account = accounts.get(key);
        boolean first = account == null;
        if (first) {
            String openId = UUID.nameUUIDFromBytes(key.getBytes("UTF-8")).toString().replace("-", "");
            account = new JSONObject()
                    .put("open_id", openId)
                    .put("login_type", loginType)
                    .put("mobile", mobile)
                    .put("nick_name", ("GUEST".equals(loginType) ? "游客" : "玩家") + openId.substring(0, 6));
            accounts.put(key, account);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, key);
        // the account's real-name state, as the real-name routes keep it
        JSONObject identity = RealNameRoutes.identity("account:" + account.getString("open_id"));
        return success(new JSONObject(account.toString())
                .put("is_identify_validated", identity.getBoolean("is_identify_validated"))
                .put("is_adult", identity.getBoolean("is_adult"))
                .put("token", token)
                .put("is_first_login", first)
                .put("is_login", true));
    }

    /** The account that a token was handed out for, or null. */
    static JSONObject account(String token) {
        String key = tokens.get(token);
        return key == null ? null : accounts.get(key);
    }

    /** A PNG of the text in plain block digits (3 by 5 cells each), Base64-encoded as the SDK reads it. */
    private static String captchaImage(String text) throws Exception {
        String[] glyphs = {"7b6f", "2c97", "73e7", "73cf", "5bc9", "79cf", "79ef", "7249", "7bef", "7bcf"};
        int cell = 6;
        BufferedImage image = new BufferedImage((text.length() * 4 + 1) * cell, 7 * cell, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int column = x / cell - 1;
                int row = y / cell - 1;
                boolean on = false;
                if (column >= 0 && column % 4 < 3 && row >= 0 && row < 5) {
                    int bits = Integer.parseInt(glyphs[text.charAt(column / 4) - '0'], 16);
                    on = (bits >> (14 - row * 3 - column % 4) & 1) == 1;
                }
                image.setRGB(x, y, on ? 0x202020 : 0xf0f0f0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
