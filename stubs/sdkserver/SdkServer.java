/*
 * Stand-in for the SDK's server, which is not rebuilt: a small HTTP server on a loopback port that answers each path
 * the SDK requests with the JSON fields its code reads, computed from the request. start() points the SDK's one host
 * setting, HttpClient.baseUrl, at it. The routes of each part of the SDK are in the classes beside this one.
 */
package sdkserver;

import com.ss.union.gamecommon.network.HttpClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

public class SdkServer {

    public interface Route {
        /** Answers a request with a JSON body, or with raw bytes through {@link Request#raw}. */
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, java.util.List<byte[]>> files = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final byte[] body;

        Request(String method, String path, byte[] body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static SdkServer running;

    private final HttpServer server;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    private SdkServer() throws IOException {
        // Unlike the SDK's remote server, this one listens only on loopback and speaks plain HTTP.
        // Port 0 has the system pick a free port afresh each run, and url() reads back the port it
        // took.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    /** Starts the server once per process and points HttpClient.baseUrl at it. */
    public static synchronized SdkServer start() {
        if (running == null) {
            try {
                running = new SdkServer();
                InitRoutes.register(running);
                LoginRoutes.register(running);
                PayRoutes.register(running);
                VideoRoutes.register(running);
                FeedbackRoutes.register(running);
                RealNameRoutes.register(running);
                RedeemRoutes.register(running);
                DownloadRoutes.register(running);
                VAppRoutes.register(running);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        HttpClient.baseUrl = running.url();
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = read(exchange);
        Route route = routes.get(request.path);
        int status = 200;
        byte[] out;
        try {
            Object answer = route == null ? null : route.handle(request);
            if (answer == null) {
                status = 404;
                out = new byte[0];
            } else if (answer instanceof byte[]) {
                out = (byte[]) answer;
            } else {
                out = answer.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        if (body.length > 2 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
            body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
        }
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), body);
        for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.containsKey("content-type") ? request.headers.get("content-type") : "";
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), request);
        } else if (text.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(text);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    request.params.put(key, json.optString(key));
                }
            } catch (Exception ignored) {
                // not JSON after all: the route reads the body itself
            }
        } else {
            parseQuery(text, request.params);
        }
        return request;
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request request) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(head, "filename") != null) {
                request.files.computeIfAbsent(name, key -> new java.util.ArrayList<>()).add(bytes);
            } else {
                request.params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int start = at + name.length() + 3;
        return head.substring(start, head.indexOf('"', start));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
