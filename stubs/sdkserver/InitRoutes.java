/*
 * Part of the SDK server's stand-in (see SdkServer): the requests the SDK sends once it has its device id during init,
 * the cross promotions, the announcements and the game's config. This server holds no promotions and no
 * announcements unless a caller adds them; the config follows what the device says it supports, and gives the float
 * ball's page a placeholder address.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class InitRoutes {
    /** Announcements the server holds, as the SDK reads them (id, type, rate, url, title...). */
    public static final JSONArray announces = new JSONArray();
    /** Cross promotions the server holds (rec_id, app_id, download_url, video_url...). */
    public static final JSONArray promotions = new JSONArray();
    /** How many high-quality video shares a day the game allows. */
    public static int dailyShareCount = 3;
    /** The splash-ad experiment group the server puts devices in (A, B1, B2, B3; empty: no experiment). */
    public static String splashGroup = "";

    static void register(SdkServer server) {
        server.route("/gsdk/cross_promotion", request -> success().put("data", promotions));
        server.route("/gsdk/announce", request -> success().put("data", new JSONObject().put("announces", announces)));
        server.route("/gsdk/config", request -> success()
                .put("status", 0)
                .put("server_timestamp", System.currentTimeMillis())
                .put("data", new JSONObject()
                        .put("record_screen_switch", new JSONObject()
                                .put("status", "1".equals(request.param("sup_record_screen")))
                                .put("code", 0)
                                .put("message", ""))
                        .put("share_videos", new JSONObject()
                                .put("share_count", dailyShareCount)
                                .put("video_list", VideoRoutes.videos))
                        .put("splash_ad", new JSONObject().put("group", splashGroup))
                        .put("vapp_config", new JSONObject().put("click_url", "https://u.sdk-host.example/vapp/index"))
                        .put("anti_addiction_config", new JSONObject()
                                .put("privacy_popup_config", new JSONObject().put("use_privacy_popup", true)))));
    }

    private static JSONObject success() throws Exception {
        return new JSONObject().put("message", "success");
    }
}
