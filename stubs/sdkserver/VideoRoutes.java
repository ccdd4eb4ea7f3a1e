/*
 * Part of the SDK server's stand-in (see SdkServer): the video shares. The server holds the game's high-quality videos
 * (none unless a caller adds them; the game's config lists them), takes a share of one of them for the video-app
 * account that the SDK names (open_id and its login token) up to the game's daily count, and takes the upload of a
 * recorded video, keeping the file it was given.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VideoRoutes {
    /** The game's high-quality videos (video_id, video_url, cover_image), as the config lists them. */
    public static final JSONArray videos = new JSONArray();
    /** The last video file each account uploaded, by open_id. */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private static final Map<String, Integer> sharesToday = new ConcurrentHashMap<>();

    static void register(SdkServer server) {
        server.route("/gsdk/video/share", request -> {
            if (request.param("open_id").isEmpty() || request.param("login_token").isEmpty()) {
                return error(10002, "抖音授权已失效，请重新授权");
            }
            if (!holds(request.param("video_id"))) {
                return error(10003, "视频不存在");
            }
            String key = LocalDate.now() + ":" + request.param("app_id") + ":" + request.param("open_id");
            int shared = sharesToday.getOrDefault(key, 0);
            if (shared >= InitRoutes.dailyShareCount) {
                return error(30000, "本日分享次数已经用完");
            }
            sharesToday.put(key, shared + 1);
            return success(new JSONObject().put("video_id", Integer.parseInt(request.param("video_id"))));
        });
        server.route("/gsdk/video/upload", request -> {
            if (request.param("open_id").isEmpty() || request.param("login_token").isEmpty()) {
                return error(10002, "抖音授权已失效，请重新授权");
            }
            List<byte[]> parts = request.files.get("video");
            byte[] video = parts == null ? null : parts.get(0);
            if (video == null || video.length == 0) {
                return error(10003, "视频不存在");
            }
            uploads.put(request.param("open_id"), video);
            return success(new JSONObject().put("size", video.length));
        });
    }

    private static boolean holds(String videoId) {
        for (int i = 0; i < videos.length(); i++) {
            if (String.valueOf(videos.optJSONObject(i).optInt("video_id")).equals(videoId)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject success(JSONObject data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
