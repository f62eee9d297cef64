// Stand-in for the app's API server, which can't be had here: a small HTTP server on this machine
// that keeps users, SMS codes, sessions, upload tokens and stored files in memory.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.regex.Pattern;

public final class ApiServer {
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern TOKEN_PATHS =
            Pattern.compile("/(getUserData|completeData|publicUploadToken|logOut|isEffective|pingCharge)");
    private static final Gson GSON = new Gson();

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> pendingCodes = new HashMap<>(); // phone -> unused code
    private final Map<String, String> lastCodes = new HashMap<>();    // phone -> last code sent
    private final Map<String, Long> sentAt = new HashMap<>();         // phone -> time of last send
    private final Map<String, JsonObject> users = new HashMap<>();    // phone -> user
    private final Map<String, String> sessions = new HashMap<>();     // token -> phone
    private final Set<String> uploadTokens = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    public static ApiServer start(int port) {
        ApiServer api = new ApiServer();
        try {
            InetAddress local = InetAddress.getByName("127.0.0.1");
            api.server = HttpServer.create(new InetSocketAddress(local, port), 0);
            api.server.createContext("/", api::handle);
            api.server.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return api;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public synchronized boolean isUploadToken(String token) {
        return uploadTokens.contains(token);
    }

    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
    }

    public static void main(String[] args) throws InterruptedException {
        ApiServer api = start(Integer.parseInt(System.getProperty("longzmdyw.api.port", "8089")));
        System.out.println("API server: " + api.baseUrl());
        Thread.currentThread().join();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + path + " " + text);
        // Each /h5/ path gets a bare page whose title and heading are the path itself, in place of
        // the web pages that the h5_url links in /getAppConfig point to.
        if (path.startsWith("/h5/")) {
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            send(ex, 200, ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + path
                    + "</title></head><body><h1>" + path + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] file = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
        if (file != null) {
            String type = URLConnection.guessContentTypeFromName(path);
            ex.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            send(ex, 200, file);
            return;
        }
        JsonObject body = new JsonObject();
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                body = parsed.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // logOut and isEffective post "[]", GETs post nothing
        }
        String phone = sessions.get(String.valueOf(ex.getRequestHeaders().getFirst("x-token")));
        JsonObject answer = answer(path, body, phone);
        int code = answer.get("code").getAsInt();
        // pingCharge answers a live session with HTTP 200 whatever its body's code
        int status = path.equals("/pingCharge") && phone != null ? 200 : code;
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, status, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject answer(String path, JsonObject body, String phone) {
        String base = baseUrl();
        if (path.equals("/sendCode")) {
            String to = str(body, "phone");
            Long last = sentAt.get(to);
            JsonObject result;
            if (!PHONE.matcher(to).matches()) {
                result = obj("code", 400, "message", "手机号格式不正确");
            } else if (last != null && System.currentTimeMillis() - last < 60_000) {
                result = obj("code", 400, "message", "请60秒后再试");
            } else {
                String code = String.format("%04d", random.nextInt(10000));
                pendingCodes.put(to, code);
                lastCodes.put(to, code);
                sentAt.put(to, System.currentTimeMillis());
                // No text message is sent: the code is only printed to standard output and kept
                // for lastCode().
                System.out.println("SMS " + to + ": " + code);
                result = obj("code", 200, "message", "验证码已发送");
            }
            return obj("code", 200, "message", "成功", "result", result);
        } else if (path.equals("/loginInfo")) {
            String from = str(body, "phone");
            String code = str(body, "code");
            if (code.isEmpty() || !code.equals(pendingCodes.get(from))) {
                return obj("code", 400, "message", "验证码错误");
            }
            pendingCodes.remove(from);
            users.computeIfAbsent(from, p -> obj("phone", p, "role", body.get("type"), "name", "", "avatar", ""));
            // One session per phone: a new login ends the older ones (the app's 单点登录)
            sessions.values().removeIf(from::equals);
            String token = UUID.randomUUID().toString();
            sessions.put(token, from);
            return obj("code", 200, "message", "登录成功", "token", token, "userInfo", userInfo(from));
        } else if (path.equals("/getAppConfig")) {
            JsonObject h5 = obj("teacherUrl", base + "h5/teacher/index.html",
                    "studentUrl", base + "h5/student/index.html", "userAgreementUrl", base + "h5/agreement.html");
            return obj("code", 200, "message", "成功", "result", obj(
                    "imgPrefixUrl", base + "files",
                    "server_url", obj("apiServer", base.substring(0, base.length() - 1)),
                    "h5_url", h5,
                    "musicTimeout", System.getProperty("longzmdyw.api.musicTimeout", "8"),
                    "xianshengTimeout", System.getProperty("longzmdyw.api.xianshengTimeout", "20")));
        } else if (path.startsWith("/files/")) {
            return obj("code", 404, "message", "文件不存在");
        } else if (!TOKEN_PATHS.matcher(path).matches()) {
            return obj("code", 404, "message", "接口不存在");
        } else if (phone == null) {
            return obj("code", 401, "message", "登录状态已过期，请重新登录");
        }
        JsonObject user = users.get(phone);
        switch (path) {
            case "/getUserData":
                return obj("code", 200, "message", "成功", "userInfo", userInfo(phone));
            case "/completeData":
                if (str(body, "name").isEmpty()) {
                    return obj("code", 400, "message", "姓名不能为空");
                }
                for (String field : new String[]{"name", "grade", "avatar"}) {
                    if (body.has(field) && !body.get(field).isJsonNull()) {
                        user.add(field, body.get(field));
                    }
                }
                return obj("code", 200, "message", "资料已保存");
            case "/publicUploadToken":
                // The storage service's token form, access key:signature:policy (URL-safe Base64),
                // which its SDK parses (the policy needs scope and deadline)
                Base64.Encoder b64 = Base64.getUrlEncoder();
                String policy = b64.encodeToString(obj("scope", "files", "deadline",
                        System.currentTimeMillis() / 1000 + 3600).toString().getBytes(StandardCharsets.UTF_8));
                byte[] sign = new byte[20];
                random.nextBytes(sign);
                String uploadToken = "standin:" + b64.encodeToString(sign) + ":" + policy;
                uploadTokens.add(uploadToken);
                return obj("code", 200, "message", "成功", "uploadToken", uploadToken);
            case "/logOut":
                sessions.values().remove(phone);
                return obj("code", 200, "message", "已退出登录");
            case "/isEffective":
                return obj("code", 200, "message", "登录状态有效");
            default: // pingCharge
                String channel = str(body, "channel");
                if (!channel.equals("wx") && !channel.equals("alipay")) {
                    return obj("code", 400, "message", "不支持的支付渠道");
                }
                JsonObject charge = obj("id", "ch_" + UUID.randomUUID().toString().replace("-", "").substring(0, 24),
                        "object", "charge", "order_no", str(body, "orderNo"), "channel", channel,
                        "livemode", false, "created", System.currentTimeMillis() / 1000);
                return obj("code", 200, "message", "成功", "charge", charge);
        }
    }

    private JsonObject userInfo(String phone) {
        JsonObject user = users.get(phone);
        return obj("phone", user.get("phone"), "role", user.get("role"), "name", user.get("name"),
                "avatar", user.get("avatar"));
    }

    private static String str(JsonObject body, String name) {
        JsonElement e = body.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // A JSON object from name/value pairs (values: text, numbers, booleans or JSON elements)
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
