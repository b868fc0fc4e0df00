/*
 * Stand-in for the SDK platform's server (a game's server, not rebuilt here): the user-centre API
 * and the ad SDK's event tracking, in one small HTTP server on 127.0.0.1 that keeps its accounts and
 * events in memory. Each answer is computed from the request (form fields, or the query of a GET)
 * and that state: {"result":true,"data":{…}} or {"result":false,"error":{"id":…,"message":…}};
 * an unknown path is a 404. Plain JDK, so it also runs by hand:
 * java -cp target/classes server.SdkServer [port]   (the manifest's sdk_server_url names 8917).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every request goes through the synchronized handle, which parses the fields, sends /ad/ paths to
 * track and all others to user, then writes the returned map as JSON with status 200, or a 404
 * body when null comes back. A client first calls /user/guestLogin with a deviceId to get a uid,
 * and every other user path finds its account by that uid field.
 */
public class SdkServer {
    public static final int PORT = 8917;

    private final HttpServer http;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> uidByDevice = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();

    private static class Account {
        final String uid;
        final String userName;
        final String cdKey = UUID.randomUUID().toString().replace("-", "").substring(0, 12).toUpperCase();
        String token;
        String password;
        final Map<String, Map<String, Object>> bindings = new LinkedHashMap<>();

        Account(String uid) {
            this.uid = uid;
            this.userName = "Guest" + uid;
        }
    }

    private SdkServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static SdkServer start(int port) throws IOException {
        return new SdkServer(port);
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("SDK server on http://127.0.0.1:" + server.http.getAddress().getPort());
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The ad events received so far, each with its fields and "event".
     */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<>(events);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String form = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = parse(form);
        Object answer = path.startsWith("/ad/") ? track(path.substring(4), fields) : user(path, fields);
        byte[] body = json(answer == null ? failure(404, "no such path: " + path) : answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object track(String event, Map<String, String> fields) {
        fields.put("event", event);
        events.add(fields);
        return success("eventCount", events.size());
    }

    private Object user(String path, Map<String, String> fields) {
        if ("/user/guestLogin".equals(path)) {
            if (!fields.containsKey("deviceId")) {
                return failure(1000, "deviceId is missing");
            }
            // Uids count up from accounts.size(), so the first device gets 100001 and the next
            // gets 100002; a repeated deviceId keeps its uid but gets a fresh token.
            String uid = uidByDevice.computeIfAbsent(fields.get("deviceId"), d -> String.valueOf(100001 + accounts.size()));
            Account account = accounts.computeIfAbsent(uid, Account::new);
            account.token = UUID.randomUUID().toString();
            return success("uid", uid, "token", account.token, "userName", account.userName);
        }
        Account account = accounts.get(fields.get("uid"));
        if (account == null) {
            // Without a known uid, paths outside /user/ return null and so get the 404.
            return path.startsWith("/user/") ? failure(1001, "unknown user") : null;
        }
        String openType = fields.get("openType");
        switch (path) {
            case "/user/info":
                return success("uid", account.uid, "userName", account.userName, "bindings", account.bindings);
            case "/user/bindThird":
                if (account.bindings.containsKey(openType)) {
                    return failure(1002, "this account type is already bound");
                }
                Map<String, Object> binding = new LinkedHashMap<>();
                binding.put("userOpenId", fields.get("userOpenId"));
                binding.put("otherAccountName", fields.get("otherAccountName"));
                account.bindings.put(openType, binding);
                return success("openType", openType, "userOpenId", fields.get("userOpenId"));
            case "/user/unbindThird":
                Map<String, Object> bound = account.bindings.get(openType);
                // Unbinding needs both the openType and the userOpenId that were bound.
                if (bound == null || !bound.get("userOpenId").equals(fields.get("userOpenId"))) {
                    return failure(1003, "this account is not bound");
                }
                account.bindings.remove(openType);
                return success("openType", openType);
            case "/user/modifyPassword":
                // A guest has no password until its first change.
                if (account.password != null && !account.password.equals(fields.get("oldPassword"))) {
                    return failure(1004, "the old password is wrong");
                }
                account.password = fields.get("newPassword");
                return success("uid", account.uid);
            case "/user/cdkey":
                return success("cdKey", account.cdKey);
            default:
                return null;
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, Object> success(Object... data) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Arguments alternate key and value, so success("uid", u) gives
        // {"result":true,"data":{"uid":u}}.
        for (int i = 0; i < data.length; i += 2) {
            values.put((String) data[i], data[i + 1]);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", true);
        answer.put("data", values);
        return answer;
    }

    private static Map<String, Object> failure(int id, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("id", id);
        error.put("message", message);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("result", false);
        answer.put("error", error);
        return answer;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Number || value instanceof Boolean) {
            return String.valueOf(value);
        }
        return "\"" + String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
