/*
 * Part of the SDK server's stand-in (see SdkServer): user feedback. It offers the feedback types in `types`, keeps
 * each user's feedback (type, text, phone, pictures) as it was submitted, with the messages the user leaves on it and
 * the user's vote on it, and keeps the uploaded pictures, which it serves back at the urls it gave. Nobody answers
 * feedback here: there are no staff replies, so no feedback has a new reply.
 */
package sdkserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FeedbackRoutes {
    /** The feedback types the server offers. */
    public static final List<String> types = new ArrayList<>(Arrays.asList("游戏异常", "充值问题", "账号问题", "意见建议"));

    private static final Map<String, List<JSONObject>> feedbacks = new ConcurrentHashMap<>();
    private static final List<byte[]> pictures = new ArrayList<>();
    private static long lastId;

    static void register(SdkServer server) {
        server.route("/gsdk/feedback/list", request -> {
            JSONArray data = new JSONArray();
            for (String type : types) {
                data.put(new JSONObject().put("feedback_type_name", type));
            }
            return success(data);
        });
        server.route("/gsdk/feedback/submit", request -> {
            List<JSONObject> own = feedbacksOf(request);
            if (own == null) {
                return expired();
            }
            if (request.param("feedback_type_name").isEmpty() || request.param("content").isEmpty()) {
                return error(1001, "请填写问题类型和问题描述");
            }
            JSONArray images = new JSONArray();
            for (String url : request.param("images").split(",")) {
                if (!url.isEmpty()) {
                    images.put(new JSONObject().put("url", url));
                }
            }
            JSONObject feedback = new JSONObject()
                    .put("id", nextId())
                    .put("feedback_type_name", request.param("feedback_type_name"))
                    .put("content", request.param("content"))
                    .put("mobile_phone", request.param("mobile_phone"))
                    .put("images", images)
                    .put("has_new_reply", false)
                    .put("created_at", System.currentTimeMillis() / 1000);
            own.add(0, feedback);
            return success(new JSONObject().put("feedback_id", feedback.get("id")));
        });
        server.route("/feedback/status", request -> {
            List<JSONObject> own = feedbacksOf(request);
            if (own == null) {
                return expired();
            }
            int unread = 0;
            for (JSONObject feedback : own) {
                unread += feedback.getBoolean("has_new_reply") ? 1 : 0;
            }
            return success(new JSONObject().put("unread_reply_count", unread));
        });
        server.route("/feedback/upload_images", request -> {
            List<byte[]> files = request.files.get("images");
            if (feedbacksOf(request) == null) {
                return expired();
            }
            if (files == null) {
                return error(1002, "没有图片");
            }
            JSONArray data = new JSONArray();
            synchronized (pictures) {
                for (byte[] file : files) {
                    pictures.add(file);
                    data.put(new JSONObject().put("url", server.url() + "/feedback/picture?id=" + pictures.size()));
                }
            }
            return success(data);
        });
        server.route("/feedback/picture", request -> {
            synchronized (pictures) {
                int id = request.param("id").matches("\\d+") ? Integer.parseInt(request.param("id")) : 0;
                return id >= 1 && id <= pictures.size() ? pictures.get(id - 1) : null;
            }
        });
        server.route("/feedback/records", request -> {
            List<JSONObject> own = feedbacksOf(request);
            return own == null ? expired() : success(new JSONArray(own));
        });
        server.route("/feedback/detail", request -> {
            JSONObject feedback = feedbackOf(request);
            if (feedback == null) {
                return error(1003, "反馈不存在");
            }
            feedback.put("has_new_reply", false);
            return success(new JSONObject()
                    .put("feedback", feedback)
                    .put("replies", feedback.optJSONArray("replies") == null ? new JSONArray() : feedback.getJSONArray("replies"))
                    .put("vote_state", feedback.optInt("vote_state")));
        });
        server.route("/feedback/vote", request -> {
            JSONObject feedback = feedbackOf(request);
            if (feedback == null) {
                return error(1003, "反馈不存在");
            }
            if (!request.param("vote_state").matches("[12]")) {
                return error(1004, "评价无效");
            }
            feedback.put("vote_state", Integer.parseInt(request.param("vote_state")));
            return success(new JSONObject());
        });
        server.route("/feedback/message", request -> {
            JSONObject feedback = feedbackOf(request);
            if (feedback == null) {
                return error(1003, "反馈不存在");
            }
            if (request.param("content").isEmpty()) {
                return error(1001, "留言不能为空");
            }
            feedback.append("replies", new JSONObject()
                    .put("content", request.param("content"))
                    .put("created_at", System.currentTimeMillis() / 1000)
                    .put("is_admin_reply", false));
            return success(new JSONObject());
        });
    }

    private static synchronized long nextId() {
        return ++lastId;
    }

    /** The feedback list of the user the request comes from, or null when it names no user. */
    private static List<JSONObject> feedbacksOf(SdkServer.Request request) {
        if (request.param("open_id").isEmpty() || request.param("login_token").isEmpty()) {
            return null;
        }
        return feedbacks.computeIfAbsent(request.param("open_id"), key -> new CopyOnWriteArrayList<>());
    }

    /** The user's own feedback that the request names by feedback_id. */
    private static JSONObject feedbackOf(SdkServer.Request request) {
        List<JSONObject> own = feedbacksOf(request);
        for (int i = 0; own != null && i < own.size(); i++) {
            if (String.valueOf(own.get(i).optLong("id")).equals(request.param("feedback_id"))) {
                return own.get(i);
            }
        }
        return null;
    }

    private static JSONObject success(Object data) throws Exception {
        return new JSONObject().put("message", "success").put("data", data);
    }

    private static JSONObject expired() throws Exception {
        return error(10001, "登录已过期，请重新登录");
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("message", "error")
                .put("data", new JSONObject().put("error_code", code).put("error_msg", message));
    }
}
