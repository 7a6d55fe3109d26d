// Stand-in server for the app's HTTP back ends (games host, licence host, VPN host, store look-ups); see the class comment.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's back ends (README): the games host, the licence host, the VPN host and the store look-ups,
 * all on one port of 127.0.0.1 (the clients take base URLs). State lives in memory, seeded from data.json (system
 * property stubserver.data, default stubs/server/data.json). Accounts work for real; the licence host always refuses.
 * Standalone: java -cp <gson jar> stubs/server/StubServer.java [port]
 */
public class StubServer {
    private final HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>(); // by user name, with password
    private final Map<String, String> tokens = new HashMap<>();          // oauth token -> user name
    private final JsonObject history, config, catalogue;
    private final JsonArray servers;
    private final Map<String, String> fcmTokens = new HashMap<>();       // user name -> FCM token
    private final List<String> reports = new ArrayList<>();
    private final List<Map<String, String>> purchases = new ArrayList<>();
    private int nextUserId = 1;

    private StubServer(int port, JsonObject data) throws IOException {
        for (JsonElement u : data.getAsJsonArray("users")) {
            JsonObject user = u.getAsJsonObject();
            users.put(user.get("username").getAsString(), user);
            nextUserId = Math.max(nextUserId, user.get("user_id").getAsInt() + 1);
        }
        history = data.getAsJsonObject("history");
        config = data.getAsJsonObject("config");
        catalogue = data.getAsJsonObject("catalogue");
        servers = data.getAsJsonArray("servers");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; }));
        server.start();
    }

    public static StubServer start(int port) {
        try {
            Path file = Path.of(System.getProperty("stubserver.data", "stubs/server/data.json"));
            return new StubServer(port, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The app config the licence host serves (release/); a test may change it. */
    public JsonObject config() { return config; }

    public synchronized String fcmToken(String username) { return fcmTokens.get(username); }

    public synchronized List<String> reports() { return new ArrayList<>(reports); }

    /** Purchase registrations (check_2/) the licence host refused, with their form fields. */
    public synchronized List<Map<String, String>> purchases() { return new ArrayList<>(purchases); }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        String base = "http://127.0.0.1:" + s.port() + "/";
        System.out.println("Stub server at " + base + " (vpn: " + base + "api/). Run the app with -Dgamebooster.games.url="
                + base + " -Dgamebooster.license.url=" + base + " -Dgamebooster.vpn.url=" + base + "api/ -Dgamebooster.store.url=" + base);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                route(ex, method, path, query, body);
            }
        } catch (RuntimeException e) {
            send(ex, 500, envelope(500, "Server error: " + e, JsonNull.INSTANCE));
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> query, String body) throws IOException {
        String user = userOf(ex);
        boolean post = method.equals("POST");
        if (path.equals("/category") || path.equals("/version")) {
            JsonObject entry = query.containsKey("id") ? catalogue.getAsJsonObject(query.get("id")) : null;
            if (entry == null) text(ex, 404, "unknown package");
            else text(ex, 200, entry.get(path.substring(1)).getAsString());
        } else if (path.equals("/release/")) {
            send(ex, 200, envelope(200, "ok", config));
        } else if (path.equals("/check_2/") && post) {
            Map<String, String> f = form(body);
            purchases.add(f);
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("msg", "Purchase not registered: order " + f.getOrDefault("orderid", "") + " could not be verified");
            send(ex, 200, o);
        } else if (path.equals("/auth_order/")) {
            JsonObject o = new JsonObject();
            o.addProperty("orderId", query.get("orderid"));
            o.addProperty("status", "not_found");
            send(ex, 200, o);
        } else if (path.equals("/api/servers")) {
            JsonObject o = new JsonObject();
            o.add("data", servers);
            send(ex, 200, o);
        } else if (path.equals("/api/log") && post) {
            JsonObject log = JsonParser.parseString(body).getAsJsonObject();
            reports.add(log.get("content").getAsString());
            send(ex, 200, log);
        } else if (path.equals("/oauth_api/index.php") && post && "users".equals(ex.getRequestURI().getQuery())) {
            register(ex, form(body));
        } else if (path.equals("/oauth_api/token/") && post) {
            Map<String, String> f = form(body);
            JsonObject u = users.get(f.getOrDefault("username", ""));
            if (u == null || !u.get("password").getAsString().equals(f.get("password"))) {
                send(ex, 200, envelope(401, "Wrong user name or password", JsonNull.INSTANCE));
            } else {
                String token = UUID.randomUUID().toString();
                tokens.put(token, f.get("username"));
                send(ex, 200, envelope(200, "Logged in", publicUser(u, token)));
            }
        } else if (!path.startsWith("/oauth_api/")) {
            send(ex, 404, envelope(404, "No such path: " + path, JsonNull.INSTANCE));
        } else if (user == null) {
            send(ex, 403, envelope(403, "Session rejected: sign in again", JsonNull.INSTANCE));
        } else if (path.equals("/oauth_api/users/me") || path.equals("/oauth_api/vip/auth/")) {
            JsonObject u = users.get(user);
            send(ex, 200, envelope(200, u.get("is_vip").getAsBoolean() ? "VIP" : "Not a VIP account", publicUser(u, tokenOf(ex))));
        } else if (path.equals("/oauth_api/users/logs")) {
            if (!user.equals(query.get("username"))) {
                send(ex, 403, envelope(403, "History of another user", JsonNull.INSTANCE));
                return;
            }
            JsonArray items = history.has(user) ? history.getAsJsonArray(user) : new JsonArray();
            send(ex, 200, envelope(200, items.size() + " entries", items.size() == 0 ? JsonNull.INSTANCE : items));
        } else if (path.equals("/oauth_api/users/license")) {
            send(ex, 200, envelope(200, "No licence for " + user, new JsonArray()));
        } else if (path.equals("/oauth_api/users/reset_license") && post) {
            send(ex, 200, envelope(400, "Reset refused: " + user + " holds no licence", JsonNull.INSTANCE));
        } else if (path.matches("/oauth_api/users/\\d+/token_fcm") && post) {
            int id = Integer.parseInt(path.split("/")[3]);
            if (users.get(user).get("user_id").getAsInt() != id) {
                send(ex, 403, envelope(403, "Token of another user", JsonNull.INSTANCE));
                return;
            }
            String fcm = JsonParser.parseString(body).getAsJsonObject().get("token_fcm").getAsString();
            fcmTokens.put(user, fcm);
            JsonObject o = new JsonObject();
            o.addProperty("user_id", id);
            o.addProperty("token_fcm", fcm);
            send(ex, 200, envelope(200, "ok", o));
        } else {
            send(ex, 404, envelope(404, "No such path: " + path, JsonNull.INSTANCE));
        }
    }

    private void register(HttpExchange ex, Map<String, String> f) throws IOException {
        String name = f.getOrDefault("username", "").trim(), password = f.getOrDefault("password", "");
        String email = f.getOrDefault("user_email", "").trim();
        JsonObject errors = new JsonObject();
        if (name.isEmpty()) errors.addProperty("username", "Please enter a user name");
        else if (users.containsKey(name)) errors.addProperty("username", "User name " + name + " is taken");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.addProperty("email", "Please enter a valid e-mail address");
        else if (users.values().stream().anyMatch(u -> u.get("user_email").getAsString().equalsIgnoreCase(email)))
            errors.addProperty("email", "E-mail " + email + " is already registered");
        if (password.length() < 6) errors.addProperty("message", "The password needs at least 6 characters");
        int day = 0, month = 0, year = 0;
        try {
            day = Integer.parseInt(f.get("user_dob_day"));
            month = Integer.parseInt(f.get("user_dob_month"));
            year = Integer.parseInt(f.get("user_dob_year"));
            if (LocalDate.of(year, month, day).plusYears(13).isAfter(LocalDate.now()))
                errors.addProperty("dob", "You must be at least 13 years old");
        } catch (NumberFormatException | DateTimeException e) {
            errors.addProperty("dob", "Please enter a valid date of birth");
        }
        JsonObject o = new JsonObject();
        if (errors.size() == 0) {
            JsonObject u = new JsonObject();
            u.addProperty("user_id", nextUserId++);
            u.addProperty("username", name);
            u.addProperty("password", password);
            u.addProperty("user_email", email);
            u.addProperty("user_dob_day", day);
            u.addProperty("user_dob_month", month);
            u.addProperty("user_dob_year", year);
            for (String flag : new String[]{"is_vip", "is_admin", "is_banned", "is_staff"}) u.addProperty(flag, false);
            u.addProperty("license", "");
            u.addProperty("bcoin", 0);
            users.put(name, u);
            o.add("user", publicUser(u, null));
        } else {
            o.add("user", JsonNull.INSTANCE);
        }
        o.add("errors", errors);
        send(ex, 200, o);
    }

    private static JsonObject publicUser(JsonObject stored, String token) {
        JsonObject u = stored.deepCopy();
        u.remove("password");
        if (token != null) u.addProperty("oauth_token", token);
        return u;
    }

    private static String tokenOf(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private String userOf(HttpExchange ex) {
        String token = tokenOf(ex);
        return token == null ? null : tokens.get(token);
    }

    private static JsonObject envelope(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void text(HttpExchange ex, int code, String text) throws IOException {
        write(ex, code, "text/plain; charset=utf-8", text);
    }

    private static void send(HttpExchange ex, int code, JsonElement json) throws IOException {
        write(ex, code, "application/json; charset=utf-8", new Gson().toJson(json));
    }

    private static void write(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
